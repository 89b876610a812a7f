/*
 * Feeds a ListView with one row per CreateList entry, each showing its reference text and its
 * image loaded from a URL. Tapping a row's image opens that same URL in a full-screen popup.
 */
package com.jaldalix.user.myapplication;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ceylonlabs.imageviewpopup.ImagePopup;

import java.util.ArrayList;

public class ApprovedAdapter extends BaseAdapter{
    Context context;
    LayoutInflater inflater;
    ArrayList<CreateList> pay;
    /**
     * The list is kept by reference, so later changes to it show up on the next redraw.
     */
    public ApprovedAdapter(Context context, ArrayList<CreateList> pay) {
        this.context=context;
        this.pay = pay;
    }

    @Override
    public int getCount() {
        return pay.size();
    }

    @Override
    public Object getItem(int position) {
        return pay.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id refers to a different entry once the list changes.
        return position;
    }

    @Override
    public View getView(final int pos, View child, ViewGroup parent) {
        // The inflater is fetched from the context on the first call and reused for every later
        // row.
        if(inflater==null)
        {
            inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // A recycled row view is reused as is and only a missing one is inflated; either way its
        // text, image and click handler are overwritten below for this position.
        if(child==null)
        {
            child=inflater.inflate(R.layout.approved_imagelist, parent, false);
        }
            MyHolder holder=new MyHolder(child);

            holder.a_name.setText(pay.get(pos).getImage_ref());
            PicassoClient.downloadImage(context, pay.get(pos).getImage_Url(), holder.a_image);

        // A new popup is built for each bound row and preloaded with the row's URL. A tap shows it
        // at 800 by 800 with full screen set and no close icon, and tapping the image closes it.
        ImagePopup imagePopup = new ImagePopup(context);
        imagePopup.setWindowHeight(800);
        imagePopup.setWindowWidth(800);
        imagePopup.setBackgroundColor(Color.BLACK);  // Optional
        imagePopup.setFullScreen(true); // Optional
        imagePopup.setHideCloseIcon(true);
        imagePopup.setImageOnClickClose(true);
        ImageView a_image = holder.a_image;
        imagePopup.initiatePopupWithPicasso(pay.get(pos).getImage_Url());
        a_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagePopup.viewPopup();
            }
        });


        return child;
    }

}
