/*
 * Inflates the about-us layout and relabels the title bar, which belongs to the hosting activity's
 * layout rather than to this fragment's view, then hands that title to functions.setTitleSize.
 */
package com.ixlerel.action.mobile.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlerel.action.mobile.R;
import com.ixlerel.action.mobile.utils.functions;

public class AboutUsFragment extends Fragment {
    private Context context;
    private TextView barTitle;

    public AboutUsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getContext();

        View rootView = inflater.inflate(R.layout.fragment_about_us, container, false);

        // The title view is looked up on the activity, so it must already be laid out when this
        // fragment's view is created.
        barTitle = getActivity().findViewById(R.id.barTitle);
        barTitle.setText(getString(R.string.about_us));
        functions.setTitleSize(getActivity(), barTitle);

        return rootView;
    }
}
