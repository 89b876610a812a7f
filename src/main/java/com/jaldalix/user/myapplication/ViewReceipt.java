/*
 * Shows one payment receipt image. onCreate wires the edit and back buttons to open UpdatePayment
 * or orderSummary and finish this screen. It then reads the stored receipt path and hands site_url
 * plus that path to DownloadImageTask. The task fetches and decodes the image on a background
 * thread, then sets the bitmap on image_receipt back on the main thread.
 */
package com.jaldalix.user.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class ViewReceipt extends Activity {

    /**
     * Opened in onCreate on the preferences file named by PREF_NAME, the same file name that
     * orderSummary and payment read.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    // Sharedpreferences file name
    private static final String PREF_NAME = "Activtiy";
    private Handler handler = new Handler();
    // Variable declaration
    String paymentID, path;
    ImageView image_receipt, receipt_back;
    Button img_delete, img_edit;

    // Key to store preference
    private static final String KEY_TOKEN_ID = "tokenid";
    private static final String KEY_PAYMENT_ID = "paymentid";
    private static final String KEY_BOOKING_ID = "bookingid";
    private static final String KEY_TOTAL_PRICE = "amount";
    private static final String KEY_STATUS = "status";
    private static final String KEY_PATH = "path";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_receipt);

        img_delete = (Button) findViewById(R.id.img_delete);
        img_edit = (Button) findViewById(R.id.img_edit);

        receipt_back = (ImageView) findViewById(R.id.receipt_back);
        image_receipt = (ImageView) findViewById(R.id.image_receipt);

        // click on edit image
        img_edit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Switching to UpdatePayment screen
                Intent edit = new Intent(getApplicationContext(), UpdatePayment.class);
                startActivity(edit);
                finish();
            }
        });

        // click on back button
        receipt_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Switching to orderSummary screen
                Intent back = new Intent(getApplicationContext(), orderSummary.class);
                startActivity(back);
                finish();
            }
        });

        //Retrieve value from Sharedpreferences
        sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        // A missing key yields the literal text "null". The path is later appended to
        // link.site_url with no separator added, so a stored /r/1.jpg gives site_url directly
        // followed by /r/1.jpg.
        path = sharedPreferences.getString(KEY_PATH, "null");
        paymentID = sharedPreferences.getString(KEY_PAYMENT_ID, "null");

        // Display the payment receipt
        new DownloadImageTask(image_receipt)
                .execute(link.site_url + path);
    }

    // AsyncTask to load the payment receipt
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            // Only the first URL is read, and the single execute call in onCreate passes exactly
            // one.
            String url = urls[0];
            Bitmap image = null;
            try {
                InputStream in = new URL(url).openStream();
                image = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                // Any failure, from a malformed URL to a dropped connection, is logged here and
                // leaves image null.
                Log.e("Error", e.toString());
                e.printStackTrace();
            }
            return image;
        }

        protected void onPostExecute(Bitmap result) {
            // Runs on the main thread, and a null result clears the ImageView rather than showing
            // an error.
            bmImage.setImageBitmap(result);
        }
    }
}
