/*
 * Lists the payment receipt images for the stored booking and can delete one of them. onCreate
 * always starts receipt, which posts the booking id and token to the receipt endpoint and fills
 * pay from the JSON data array. Its onPostExecute turns pay into CreateList rows for an
 * ImageAdapter. When the intent carries extras, cancelPayment also posts the "ImgID" value for
 * deletion. On success it starts a fresh ViewImage without extras, so the list reloads and no
 * second delete is sent.
 */
package com.jaldalix.user.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewImage extends Activity {
    private Handler handler = new Handler();
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    private static final String PREF_NAME = "Activtiy";
    private static final String KEY_PAYMENT_ID = "paymentid";
    private static final String KEY_STATUS = "status";
    private static final String KEY_BOOKING_ID = "bookingid";
    private static final String KEY_PATH = "path";
    private static final String KEY_TOKEN_ID = "tokenid";
    private static final String KEY_TOTAL_PRICE = "amount";
    AlertDialogManager alert = new AlertDialogManager();
    /**
     * Receipts in reply order. Only receipt appends to it and only prepareData reads it; each new
     * instance starts with it empty.
     */
    ArrayList<ModelPayment> pay = new ArrayList<ModelPayment>();
    ImageAdapter adapter;
    ModelPayment mp = new ModelPayment("", "", "");
    ListView lv;
    ImageView viBack;
    /**
     * Set only when the intent has extras; getString yields null if "ImgID" is absent.
     */
    String paymentid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_image);

        lv = (ListView) findViewById(R.id.imgList);

        // Under AsyncTask's default serial executor, this work runs before cancelPayment's. The
        // list first shows the state before the delete, and the restart after a successful delete
        // reloads it.
        new receipt().execute();

        viBack = (ImageView) findViewById(R.id.viBack);
        viBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent i = new Intent(getApplicationContext(), payment.class);
                startActivity(i);
                finish();
            }
        });

        // Delete the payment whose id was passed in
        Bundle extras = getIntent().getExtras();
        // Any extras start the delete; paymentid is whatever the "ImgID" key holds.
        if (extras != null) {
            paymentid = extras.getString("ImgID");

            new cancelPayment().execute();
        }
    }

    //List View
    private ArrayList<CreateList> prepareData() {
        // Makes one CreateList per ModelPayment in the same order, copying reference, id and URL.
        // An empty pay gives an empty list view.
        ArrayList<CreateList> listViewModel = new ArrayList<>();
        for (int i = 0; i < pay.size(); i++) {
            CreateList createList = new CreateList();
            createList.setImage_ref(pay.get(i).payRef);
            createList.setImage_ID(pay.get(i).payID);
            createList.setImage_Url(pay.get(i).payUrl);
            listViewModel.add(createList);
        }
        return listViewModel;
    }

    public class cancelPayment extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();

            sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
            String t_id = sharedPreferences.getString(KEY_TOKEN_ID, "null");

            HashMap<String, String> param = new HashMap<String, String>();
            // id names the payment to delete; user_id is the token, or the string "null" when none
            // is stored.
            param.put("id", paymentid);
            param.put("user_id", t_id);

            String result = sh.sendPostRequest(link.DeletePayment, param);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Status 0 shows the server's msg and keeps the current list; any other status
                // restarts the screen.
                JSONObject jsonObject = new JSONObject(result);
                int status = jsonObject.getInt(KEY_STATUS);
                if (status == 0) {
                    alert.showAlertDialog(ViewImage.this, "Failed", jsonObject.getString("msg"), false);
                } else {
                    // The new intent has no extras, so the fresh instance only reloads the list
                    // and skips the delete branch.
                    Intent i = new Intent(getApplicationContext(), ViewImage.class);
                    startActivity(i);
                    finish();
                }
            } catch (final JSONException e) {
                e.printStackTrace();
                alert.showAlertDialog(ViewImage.this, "Failed", "No valid reply from the server", false);
            }
        }
    }

    //Picture
    public class receipt extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();

            sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
            // Both reads fall back to the literal string "null" when no value is stored.
            String b_id = sharedPreferences.getString(KEY_BOOKING_ID, "null");

            sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
            String t_id = sharedPreferences.getString(KEY_TOKEN_ID, "null");

            HashMap<String, String> param = new HashMap<String, String>();
            param.put("id", b_id);
            param.put("user_id", t_id);

            String jsonStr = sh.sendPostRequest(link.Receipt, param);
            Log.i("PICTURE:", jsonStr);

            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                int status = jsonObject.getInt(KEY_STATUS);
                if (status == 0) {
                    alert.showAlertDialog(ViewImage.this, "Failed", jsonObject.getString("msg"), false);
                } else {
                    // Each element needs an integer id, a receipt path and ref_no. For example, id
                    // 12 with receipt "r/12.jpg" becomes "12" and link.site_url + "r/12.jpg". A
                    // JSONException partway through keeps the rows added before it.
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject object = dataArray.getJSONObject(i);
                        pay.add(new ModelPayment(String.valueOf(object.getInt("id")), link.site_url + object.getString("receipt"), object.getString("ref_no")));
                    }
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }
            // Returns null; the results reach onPostExecute through pay.
            return null;
        }

        @Override
        protected void onPostExecute(String strFromDoInBg) {
            // onPostExecute runs on the main thread once pay is complete, and only then is the
            // adapter built and attached.
            final ArrayList<CreateList> data = prepareData();
            adapter = new ImageAdapter(ViewImage.this, data);
            lv.setAdapter(adapter);
        }
    }
}
