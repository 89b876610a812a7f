/*
 * Shows one approved booking's details and starts loading its payment receipt images. onCreate
 * sets fixed labels, hides the edit, pay and cancel controls, wires three navigation buttons, then
 * starts two background tasks. approvedsummary posts the stored booking id to link.OrderSummary
 * and copies the first booking's fields into arr for display. approvedreceipt posts the booking id
 * and token to link.Receipt, collects ModelPayment entries in pay, and starts one
 * DownloadImageTask per entry, each adding its bitmap to array_image. Both tasks read the
 * "Activtiy" preferences file, so the booking id must be stored there before this screen opens.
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
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApprovedSummary extends Activity {

    private Handler handler = new Handler();
    ImageView s_back, s_edit, img_receipt;
    /**
     * Holds the booking fields as strings in a fixed order: booking number, service, package,
     * guard count, date, time, location, price, payment status, then latitude and longitude.
     * onPostExecute reads positions 0 to 8 by index, so the order of the adds must match it.
     */
    ArrayList<String> arr = new ArrayList<>();
    /**
     * Filled by approvedreceipt with one entry per receipt record, then read again when the image
     * downloads start.
     */
    ArrayList<ModelPayment> pay = new ArrayList<>();
    /**
     * Receives bitmaps in the order the downloads finish, not in pay order; a failed download adds
     * null.
     */
    ArrayList<Bitmap> array_image = new ArrayList<>();
    TextView bkStatus, serv, packg, nog, dte, tme, lct, tpr, pst;
    Button mkPayment, vwPayment, viewBg, cancel;
    String no, bk, ser, pack, dt, tm, lc, tp, ps, path, path_id;
    TextView bkNo;
    AlertDialogManager alert = new AlertDialogManager();

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Must match the file name the other screens use, spelling included, or the stored booking id
     * and token are not found.
     */
    private static final String PREF_NAME = "Activtiy";
    private static final String KEY_BOOKING_ID = "bookingid";
    private static final String KEY_TOKEN_ID = "tokenid";
    private static final String KEY_STATUS = "status";
    private static final String KEY_TOTAL_PRICE = "amount";
    private static final String KEY_PATH = "path";
    private static final String KEY_PAYMENT_ID = "paymentid";


    ListView imagelist;
    ArrayAdapter<Bitmap> imageAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.order_summary);

        bkStatus = (TextView) findViewById(R.id.bkStatus);
        bkStatus.setText("Approved");
        bkStatus.setTextColor(ContextCompat.getColor(this, R.color.green));
        bkNo = (TextView) findViewById(R.id.bkNo);
        serv = (TextView) findViewById(R.id.ser);
        packg = (TextView) findViewById(R.id.pack);
        nog = (TextView) findViewById(R.id.no);
        dte = (TextView) findViewById(R.id.dt);
        tme = (TextView) findViewById(R.id.tm);
        lct = (TextView) findViewById(R.id.lc);
        tpr = (TextView) findViewById(R.id.tp);
        pst = (TextView) findViewById(R.id.ps);
        pst.setTextColor(ContextCompat.getColor(this, R.color.green));

        // The order_summary layout is shared, so the edit icon and the payment and cancel buttons
        // are hidden here; only viewing payments and bodyguards stays available.
        s_edit = (ImageView) findViewById(R.id.s_edit);
        s_edit.setVisibility(View.GONE);

        s_back = (ImageView) findViewById(R.id.s_back);
        s_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back goes to ApprovedStatus explicitly, and finish() drops this screen from the
                // stack, so pressing back there does not return here.
                Intent i = new Intent(getApplicationContext(), ApprovedStatus.class);
                startActivity(i);
                finish();
            }
        });

        mkPayment = (Button) findViewById(R.id.mkPayment);
        mkPayment.setVisibility(View.GONE);

        vwPayment = (Button) findViewById(R.id.vwPayment);
        vwPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), ApprovedPayment.class);
                startActivity(i);
                finish();
            }
        });

        viewBg = (Button) findViewById(R.id.viewBg);
        viewBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), ApprovedBodyguard.class);
                startActivity(i);
                finish();
            }
        });

        cancel = (Button) findViewById(R.id.cancel);
        cancel.setVisibility(View.GONE);

        // Started back to back; with AsyncTask's default serial executor the booking request
        // completes before the receipt request begins, and both write fields of this activity.
        new approvedsummary().execute(); //for booking
        new approvedreceipt().execute(); // for payment
    }

    public class approvedsummary extends AsyncTask<Void, Void, String> {

        protected String doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();

            // Reads the booking id stored by an earlier screen; if the key is absent, the literal
            // text "null" is sent as the id.
            sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
            String BookingId = sharedPreferences.getString(KEY_BOOKING_ID, "null");

            HashMap<String, String> data = new HashMap<>();
            data.put("id", BookingId);

            String jsonStr = sh.sendPostRequest(link.OrderSummary, data);

            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                int status = jsonObj.getInt("status");

                // A status of 0 leaves arr empty, and onPostExecute then fills no views; a missing
                // "status" key lands in the catch with the same result.
                if (status == 0) // request failed
                {
                    String message = jsonObj.getString("msg");
                    alert.showAlertDialog(ApprovedSummary.this, "Failed", message, false);
                } else {
                    JSONArray users = jsonObj.getJSONArray("data");

                    // Only the first element of data is used; an empty array throws JSONException,
                    // which is caught and leaves arr empty.
                    JSONObject report = users.getJSONObject(0);
                    bk = report.getString("booking_no");
                    arr.add(bk);
                    ser = report.getString("service");
                    arr.add(ser);
                    pack = report.getString("package");
                    arr.add(pack);
                    // no_of_guard is read as a number and converted, so 3 displays as "3"; a
                    // non-numeric value throws and stops parsing part way, leaving arr short.
                    no = String.valueOf(report.getInt("no_of_guard"));
                    arr.add(no);
                    dt = report.getString("e_date");
                    arr.add(dt);
                    tm = report.getString("e_time");
                    arr.add(tm);
                    lc = report.getString("location");
                    arr.add(lc);
                    // Two decimals are kept, so a total_price of 150 becomes "150.00" and is later
                    // shown as "RM150.00".
                    tp = String.format("%.2f", report.getDouble("total_price"));
                    arr.add(tp);
                    ps = report.getString("payment_status");
                    arr.add(ps);

                    // Latitude and longitude land at positions 9 and 10 and are not displayed by
                    // onPostExecute.
                    String lat = report.getString("latitude");
                    arr.add(lat);
                    String longi = report.getString("longitude");
                    arr.add(longi);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread; any JSON failure leaves arr short of nine entries, and then
            // no view is filled.
            if (arr.size() < 9) return;
            bkNo.setText(arr.get(0));
            serv.setText(arr.get(1));
            packg.setText(arr.get(2));
            nog.setText(arr.get(3));
            dte.setText(arr.get(4));
            tme.setText(arr.get(5));
            lct.setText(arr.get(6));
            tpr.setText("RM" + arr.get(7));
            pst.setText(arr.get(8));
        }
    }

    /**
     * Fetches one image from the URL passed as the first argument and decodes it on a background
     * thread; on any error, including a stream that is not an image, the result is null.
     */
    public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap image = null;

            String Url = urls[0];
            try {
                InputStream in = new URL(Url).openStream();
                image = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                // Log.e needs a non-null message, so the exception's text is logged
                Log.e("Error", e.toString());
                e.printStackTrace();
            }
            return image;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the UI thread, so array_image is only changed from there; null results are
            // kept too.
            array_image.add(result);
        }
    }

    public class approvedreceipt extends AsyncTask<Void, Void, String> {

        protected String doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();

            sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
            // Sends both the booking id and the stored token; a missing key becomes the literal
            // text "null".
            String BookingId = sharedPreferences.getString(KEY_BOOKING_ID, "null");

            sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
            String TokenId = sharedPreferences.getString(KEY_TOKEN_ID, "null");

            HashMap<String, String> data = new HashMap<>();
            data.put("id", BookingId);
            data.put("user_id", TokenId);

            String jsonStr = sh.sendPostRequest(link.Receipt, data);
            // jsonStr is never null: a failed request gives an empty reply, which the parse rejects.
            Log.i("PICTURE:", jsonStr);

            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                int status = jsonObj.getInt("status");

                if (status == 0) // request failed
                {
                    String message = jsonObj.getString("msg");
                    alert.showAlertDialog(ApprovedSummary.this, "Failed", message, false);
                } else {
                    JSONArray users = jsonObj.getJSONArray("data");

                    // Builds one ModelPayment per receipt record, with its numeric id turned into
                    // a string; a record missing a key throws and ends the loop, keeping the
                    // records added before it.
                    for (int i = 0; i < users.length(); i++) {
                        JSONObject report = users.getJSONObject(i);
                        ModelPayment mp = new ModelPayment(String.valueOf(report.getInt("id")),
                                report.getString("receipt"),
                                report.getString("ref_no"));

                        pay.add(mp);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(String s) {
            // Stores path_id and path under KEY_PAYMENT_ID and KEY_PATH using commit(), which
            // writes synchronously on the UI thread.
            sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
            editor = sharedPreferences.edit();
            editor.putString(KEY_PAYMENT_ID, path_id);
            editor.commit();

            sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
            editor = sharedPreferences.edit();
            editor.putString(KEY_PATH, path);
            editor.commit();

            // Starts one download per payment, building the URL by prefixing link.site_url to the
            // stored receipt path; with the default serial executor the downloads run one after
            // another.
            for (int i = 0; i < pay.size(); i++) {
                new DownloadImageTask().execute(link.site_url + pay.get(i).payUrl);
            }

            // array_image grows only as each download's onPostExecute runs, which happens after
            // this method returns.
            Log.i("SIZE", String.valueOf(array_image.size()));

        }
    }


}
