/*
 * Looks up a row's a_name text and a_image picture by id once, when constructed, keeping them in
 * package-visible fields.
 */
package com.jaldalix.user.myapplication;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one approved_imagelist row.
 */
public class MyHolder {
    TextView a_name;
    ImageView a_image;

    public MyHolder(View itemView) {
        a_name = (TextView) itemView.findViewById(R.id.a_name);
        a_image = (ImageView) itemView.findViewById(R.id.a_image);
    }
}
