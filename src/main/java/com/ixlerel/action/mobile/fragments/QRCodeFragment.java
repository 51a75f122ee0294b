/*
 * Inflates the promo-code layout and retitles the host activity's bar. It wires the save button so
 * that a tap stores the trimmed text and refreshes the label at once. showSavedCode reads the kept
 * code back on every view creation and turns the no-code answer into an empty label.
 */
package com.ixlerel.action.mobile.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlerel.action.mobile.R;
import com.ixlerel.action.mobile.utils.functions;

/**
 * The promo-code screen: a code typed here is kept with functions.savePromoCode, and the kept one
 * is shown whenever the screen opens.
 */
public class QRCodeFragment extends Fragment {
    private EditText promoCodeEt;
    private TextView savedPromoTxt;

    public QRCodeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_qr_code, container, false);

        // The title view lives in the activity's layout, not this fragment's, so the host activity
        // must have a barTitle view.
        TextView barTitle = getActivity().findViewById(R.id.barTitle);
        barTitle.setText(getString(R.string.enter_promo_code));
        functions.setTitleSize(getActivity(), barTitle);

        promoCodeEt = rootView.findViewById(R.id.promoCodeEt);
        savedPromoTxt = rootView.findViewById(R.id.savedPromoTxt);
        Button savePromoBtn = rootView.findViewById(R.id.savePromoBtn);
        savePromoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are trimmed before saving; an empty field is passed on as an
                // empty string.
                functions.savePromoCode(getActivity(), promoCodeEt.getText().toString().trim());
                showSavedCode();
            }
        });
        // Runs after savedPromoTxt is bound, because showSavedCode writes to it.
        showSavedCode();
        return rootView;
    }

    // "0" is what getPromoCode answers when no code was kept.
    private void showSavedCode() {
        String code = functions.getPromoCode(getActivity());
        savedPromoTxt.setText(code.equals("0") ? "" : code);
    }
}
