/*
 * Shows the amount owed for the stored booking and routes the user to the payment proof screens.
 * onCreate binds five controls: upload opens UploadImage, view image opens ViewImage, cancel and
 * submit both open BookingSuccess, and back opens BookingDetails, each finishing this activity.
 * Last, it starts GetPrice. GetPrice posts the stored booking id in the background and keeps
 * total_price as two-decimal text in the totalPrice field. It then writes that value with a MYR
 * prefix into totalAmount on the main thread.
 */
package com.jaldalix.user.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class payment extends Activity {

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    // Sharedpreferences file name
    private static final String PREF_NAME = "Activtiy";
    private Handler handler = new Handler();
    AlertDialogManager alert = new AlertDialogManager();

    // Variable declaration
    ImageView p_back;
    Button upload, viewImage, submit, cancel;
    TextView totalAmount;
    public static ImageView showImg;

    // Variable declaration for the total price
    String totalPrice;

    // Variable declaration to select image
    EditText refID;
    TextView capture, gallery;
    private static final int MY_CAMERA_PERMISSION_CODE = 100;
    private static final int GALLERY = 1, CAMERA_REQUEST = 1888, WRITE_REQUEST_CODE = 1000;
    File picturePath;
    String responseString;

    // Key to store preference
    private static final String KEY_BOOKING_ID = "bookingid";
    private static final String KEY_BOOKING_NUM= "bookingnum";
    private static final String KEY_PATH_ID = "pathid";
    private static final String KEY_TOKEN_ID = "tokenid";
    private static final String KEY_STATUS = "status";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment);

        upload = (Button) findViewById(R.id.upload);
        totalAmount = (TextView) findViewById(R.id.totalAmount);
        submit = (Button) findViewById(R.id.submit);
        cancel = (Button) findViewById(R.id.cancel);
        p_back = (ImageView) findViewById(R.id.p_back);
        viewImage = (Button) findViewById(R.id.viewImg);

        // click on cancel button
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Switching to BookingSuccess screen
                Intent viewImage = new Intent(getApplicationContext(), BookingSuccess.class);
                startActivity(viewImage);
                finish();
            }
        });

        // click on upload button
        upload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Switching to UploadImage screen
                Intent viewImage = new Intent(getApplicationContext(), UploadImage.class);
                // finish removes this screen from the back stack, so pressing back on UploadImage
                // does not return here.
                startActivity(viewImage);
                finish();
            }
        });

        // click on view image button
        viewImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Switching to ViewImage screen
                Intent view = new Intent(getApplicationContext(), ViewImage.class);
                startActivity(view);
                finish();
            }
        });

        // click on submit button
        submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Switching to BookingSuccess screen
                Intent viewImage = new Intent(getApplicationContext(), BookingSuccess.class);
                // Submit does the same as cancel: it only opens BookingSuccess and sends no
                // request of its own.
                startActivity(viewImage);
                finish();
            }
        });

        // click on back button
        p_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Switching to BookingDetails screen
                Intent back = new Intent(getApplicationContext(), BookingDetails.class);
                startActivity(back);
                finish();
            }
        });

        // Calling async task get total payment amount
        new GetPrice().execute();
    }

    // AsyncTask to get total payment amount from order summary
    public class GetPrice extends AsyncTask<Void, Void, String> {
        /**
         * Network and parsing run off the main thread, and the result is kept in the totalPrice
         * field because the task itself returns null.
         */
        @Override
        protected String doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();
            // Retrieve value from Sharedpreferences
            sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
            // Defaults to the text "null" when no booking id is stored.
            String bookingId = sharedPreferences.getString(KEY_BOOKING_ID, "null");

            // Making a request to url and getting response
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("id", bookingId);

            // Reuses link.OrderSummary, the endpoint orderSummary queries, and keeps only
            // total_price from the reply.
            String jsonStr = sh.sendPostRequest(link.OrderSummary, map);

            try {
                JSONObject jObj = new JSONObject(jsonStr);
                // Status 0 shows the server's msg, and any other value is read as success.
                int status = jObj.getInt(KEY_STATUS);
                // if request failed
                if (status == 0) {
                    // Show alert message
                    alert.showAlertDialog(payment.this, "Failed", jObj.getString("msg"), false);
                }
                // if request succeeded
                else {
                    // First booking in data only. A missing data array or total_price throws into
                    // the catch.
                    JSONObject json = jObj.getJSONArray("data").getJSONObject(0);
                    // Two decimals in the default locale, e.g. 89.9 becomes 89.90.
                    totalPrice = String.format("%.2f", json.getDouble("total_price"));
                }
            } catch (JSONException e) {
                // Covers a non-JSON reply or a missing key. totalPrice keeps its previous value,
                // which is null on a first run.
                e.printStackTrace();
                alert.showAlertDialog(payment.this, "Failed", "No valid reply from the server", false);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Concatenation turns a null totalPrice into the text null, so a failed request shows
            // MYR null.
            totalAmount.setText("MYR "+totalPrice);
        }
    }
}
