/*
 * Reuses ImageAdapter's row, then gives the row's image a click handler that records the chosen
 * receipt in shared preferences and switches screens.
 */
package com.jaldalix.user.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * ViewPayment's receipt list: ImageAdapter's rows, and a tap on a receipt's image stores its path
 * (relative to link.site_url) under "path" and its id under "paymentid", then opens ViewReceipt.
 */
public class CustomAdapter extends ImageAdapter {
    private static final String PREF_NAME = "Activtiy";
    private static final String KEY_PAYMENT_ID = "paymentid";
    private static final String KEY_PATH = "path";

    public CustomAdapter(Context context, ArrayList<CreateList> pay) {
        super(context, pay);
    }

    @Override
    public View getView(final int pos, View child, ViewGroup parent) {
        // The parent fills the reference, image and delete button, so only the image's listener is
        // added here.
        child = super.getView(pos, child, parent);
        child.findViewById(R.id.il_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
                // Strips the site_url prefix by its length, e.g. site_url followed by
                // uploads/r.jpg leaves uploads/r.jpg.
                editor.putString(KEY_PATH, pay.get(pos).getImage_Url().substring(link.site_url.length()));
                editor.putString(KEY_PAYMENT_ID, pay.get(pos).getImage_ID());
                // commit writes synchronously, so both values are saved before ViewReceipt starts.
                editor.commit();

                context.startActivity(new Intent(context, ViewReceipt.class));
                ((Activity) context).finish();
            }
        });
        return child;
    }
}
