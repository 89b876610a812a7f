/*
 * Replaces a stored payment receipt. It reuses the screen, image picker and fields that
 * UploadImage sets up, rewires the back and save controls, and posts the picked image with the
 * typed reference to the update endpoint on a background thread. The receipt to replace is read
 * from the shared preferences under the payment id key, which ViewPayment stores when a receipt is
 * tapped. The server's JSON reply decides between an alert with its message and a move to
 * ViewReceipt.
 */
package com.jaldalix.user.myapplication;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * UploadImage's screen and picker, saving a new image and reference for the receipt stored under
 * "paymentid" instead of adding one; success and back open ViewReceipt.
 */
public class UpdatePayment extends UploadImage {
    /**
     * Must match the preference file name used by the other screens and by the tests, spelling
     * included, or the stored ids are not found.
     */
    private static final String PREF_NAME = "Activtiy";
    private static final String KEY_PAYMENT_ID = "paymentid";
    private static final String KEY_STATUS = "status";
    AlertDialogManager alert = new AlertDialogManager();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate builds the layout and the uiback and uisave views, so these listeners can
        // only replace UploadImage's after it returns.
        super.onCreate(savedInstanceState);

        uiback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent i = new Intent(getApplicationContext(), ViewReceipt.class);
                startActivity(i);
                finish();
            }
        });

        uisave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                new SubmitUpdate().execute();
            }
        });
    }

    private class SubmitUpdate extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... arg0) {
            SharedPreferences sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
            // An unset id is sent as an empty string, and the server's reply then decides the
            // outcome.
            String paymentId = sharedPreferences.getString(KEY_PAYMENT_ID, "");
            try {
                RequestBody body = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("id", paymentId)
                        .addFormDataPart("ref_no", refID.getText().toString())
                        .addFormDataPart("file", "image.png", RequestBody.create(MediaType.parse("image/*"), picturePath))
                        .build();
                Request request = new Request.Builder().url(link.UpdatePayment).post(body).build();
                Response response = new OkHttpClient().newCall(request).execute();
                String result = response.body().string();
                response.body().close();
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Status 0 shows the server's msg in a Failed alert and keeps this screen open;
                // any other status counts as success. A null or non-JSON reply makes the parse
                // throw and ends in the toast below.
                if (jsonObject.getInt(KEY_STATUS) == 0) {
                    alert.showAlertDialog(UpdatePayment.this, "Failed", jsonObject.getString("msg"), false);
                } else {
                    Intent i = new Intent(getApplicationContext(), ViewReceipt.class);
                    startActivity(i);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(UpdatePayment.this, "Payment Failed", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
