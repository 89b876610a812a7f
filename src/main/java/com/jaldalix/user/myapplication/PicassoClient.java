package com.jaldalix.user.myapplication;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class PicassoClient {
    // Loads the image at url into img, with the placeholder shown until it arrives.
    public static void downloadImage(Context c, String url, ImageView img) {
        // Picasso ties the request to img, so a later load into the same view replaces this one.
        Picasso.with(c).load(url).placeholder(R.drawable.placeholder).into(img);
    }
}
