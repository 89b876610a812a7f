package com.jaldalix.user.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * ApprovedAdapter's list of the booking's receipts, each row with its reference, its image and a
 * delete control. Delete reopens the screen the list is on with the receipt's id as the extra "ImgID", which
 * that screen's cancelPayment deletes.
 */
public class ImageAdapter extends ApprovedAdapter {

    public ImageAdapter(Context context, ArrayList<CreateList> pay) {
        super(context, pay);
    }

    @Override
    public View getView(final int pos, View child, ViewGroup parent) {
        // The inflater is created on first use from the row's context.
        if (inflater == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // A recycled row is reused, and its text, image and delete action are all set again for
        // this position.
        if (child == null) {
            child = inflater.inflate(R.layout.image_list, parent, false);
        }
        ((TextView) child.findViewById(R.id.il_ref)).setText(pay.get(pos).getImage_ref());
        PicassoClient.downloadImage(context, pay.get(pos).getImage_Url(), (ImageView) child.findViewById(R.id.il_image));

        Button delete = (Button) child.findViewById(R.id.il_delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // context must be an Activity: its own class is started again and the current copy
                // is finished.
                Intent i = new Intent(context, context.getClass());
                i.putExtra("ImgID", pay.get(pos).getImage_ID());
                context.startActivity(i);
                ((Activity) context).finish();
            }
        });
        return child;
    }
}
