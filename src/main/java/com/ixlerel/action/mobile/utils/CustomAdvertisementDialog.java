/*
 * Shows an untitled dialog holding one image that Glide loads from a URL, and reports a tap on the
 * dialog's item view to a callback after closing the dialog. The constructor inflates the layout
 * and wires the click, and loadImage both shows the dialog and starts the load.
 */
package com.ixlerel.action.mobile.utils;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.Window;

import com.bumptech.glide.Glide;
import com.ixlerel.action.mobile.R;

public class CustomAdvertisementDialog implements View.OnClickListener {

    private Dialog dialog;
    private Context cnx;
    private AppCompatImageView advImage;
    private CustomAdvertisementDialogCallback customAdvertisementDialogCallback;

    public CustomAdvertisementDialog(Context context, CustomAdvertisementDialogCallback callback) {
        dialog = new Dialog(context);
        cnx = context;
        customAdvertisementDialogCallback = callback;
        // requestWindowFeature has to run before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_advertisement_dialog);
        advImage = dialog.findViewById(R.id.advImage);

        dialog.findViewById(R.id.customAdvItem).setOnClickListener(this);
    }


    public void loadImage(String imageUrl) {
        // The dialog appears at once, and the image fills in when Glide finishes loading.
        dialog.show();
        Glide.with(cnx).load(imageUrl).into(advImage);
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        dialog.cancel();
        customAdvertisementDialogCallback.callback();
    }
}
