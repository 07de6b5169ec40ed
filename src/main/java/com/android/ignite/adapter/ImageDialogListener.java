/*
 * When the dialog button is pressed, it dismisses the dialog and then asks the adapter to
 * unfollow, passing the follow icon so it can be updated.
 */
package com.android.ignite.adapter;

import android.content.DialogInterface;
import android.widget.ImageView;

class ImageDialogListener implements DialogInterface.OnClickListener {
    final PostDetailAdapter adapter;
    final ImageView imageView;

    ImageDialogListener(PostDetailAdapter adapter, ImageView imageView) {
        this.adapter = adapter;
        this.imageView = imageView;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        // The dialog is dismissed before confirmUnfollow runs.
        dialogInterface.dismiss();
        adapter.confirmUnfollow(this.imageView);
    }
}
