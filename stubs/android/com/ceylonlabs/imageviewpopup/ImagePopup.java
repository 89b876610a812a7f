/*
 * Stand-in for the ImagePopup library (com.ceylonlabs.imageviewpopup), which no package registry
 * serves: only the members that ApprovedAdapter calls. A full-screen dialog shows the image that
 * Picasso loads from the given url; with setImageOnClickClose(true) a tap on the image closes it.
 */
package com.ceylonlabs.imageviewpopup;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class ImagePopup {
    private final Context context;
    private int windowWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private int windowHeight = ViewGroup.LayoutParams.MATCH_PARENT;
    private int backgroundColor;
    private boolean fullScreen, imageOnClickClose;
    private Dialog dialog;

    public ImagePopup(Context context) {
        this.context = context;
    }

    public void setWindowWidth(int windowWidth) {
        this.windowWidth = windowWidth;
    }

    public void setWindowHeight(int windowHeight) {
        this.windowHeight = windowHeight;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    // This stand-in draws no close icon, so there is nothing to hide.
    public void setHideCloseIcon(boolean hideCloseIcon) {
    }

    public void setImageOnClickClose(boolean imageOnClickClose) {
        this.imageOnClickClose = imageOnClickClose;
    }

    public void initiatePopupWithPicasso(String url) {
        ImageView image = new ImageView(context);
        image.setBackgroundColor(backgroundColor);
        Picasso.with(context).load(url).into(image);
        dialog = new Dialog(context, fullScreen
                ? android.R.style.Theme_Black_NoTitleBar_Fullscreen : android.R.style.Theme_Dialog);
        if (fullScreen) {
            dialog.setContentView(image);
        } else {
            dialog.setContentView(image, new ViewGroup.LayoutParams(windowWidth, windowHeight));
        }
        if (imageOnClickClose) {
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    public void viewPopup() {
        dialog.show();
    }
}
