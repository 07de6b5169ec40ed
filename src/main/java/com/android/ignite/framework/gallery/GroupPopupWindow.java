/*
 * Popup that starts the activity's arrow animation on showAsDropDown and on dismiss, so the arrow
 * flips when the popup opens and flips back however it is closed.
 */
package com.android.ignite.framework.gallery;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

class GroupPopupWindow extends PopupWindow {
    final GalleryActivity activity;

    GroupPopupWindow(GalleryActivity activity, Context context) {
        super(context); this.activity = activity;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        activity.arrowView.startAnimation(activity.arrowAnimation);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        activity.arrowView.startAnimation(activity.arrowAnimation);
    }
}
