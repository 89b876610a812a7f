/*
 * Loads one booking by its stored id, shows its fields, and offers editing or payment. GetDetails
 * posts the booking id to link.OrderSummary, builds a Model2 from the first record of the reply
 * and adds it to listItems on the background thread. Its onPostExecute then copies the fields into
 * the text views and saves the booking number under KEY_BOOKING_NUM in the "Activtiy" preferences,
 * where BookingSuccess reads it. Both buttons replace this screen with another and finish it.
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
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingDetails extends Activity {

    private Handler handler = new Handler();
    TextView serv, pack, noOf, prc, dte, tme, lctn, book_no;
    Button btn_mkChng, btn_mkPymnt;
    AlertDialogManager alert = new AlertDialogManager();
    /**
     * Filled only in doInBackground and read in onPostExecute, which AsyncTask runs afterwards; it
     * holds at most one entry because only the first record is parsed.
     */
    ArrayList<Model2> listItems = new ArrayList<>();

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    private static final String PREF_NAME = "Activtiy";
    private static final String KEY_BOOKING_ID = "bookingid";
    private static final String KEY_STATUS = "status";
    private static final String KEY_BOOKING_NUM = "bookingnum";
    private static final String KEY_TOKEN_ID = "tokenid";
    private static final String KEY_PAYMENT_ID = "paymentid";
    private static final String KEY_PATH = "path";

    /**
     * Set from the last shown item; stays null if the reply could not be parsed.
     */
    String bookingNum;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.booking_details);
        btn_mkChng = (Button) findViewById(R.id.btn_mkChng);
        btn_mkPymnt = (Button) findViewById(R.id.btn_mkPymnt);

        serv = (TextView) findViewById(R.id.serv);
        pack = (TextView) findViewById(R.id.pack);
        noOf = (TextView) findViewById(R.id.noOf);
        prc = (TextView) findViewById(R.id.prc);
        dte = (TextView) findViewById(R.id.dte);
        tme = (TextView) findViewById(R.id.tme);
        lctn = (TextView) findViewById(R.id.lctn);
        book_no = (TextView) findViewById(R.id.book_no);

        // The request starts before the button listeners are set, but its results are applied only
        // in onPostExecute on the UI thread, after onCreate returns.
        new GetDetails().execute();

        btn_mkChng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons call finish(), so going back from the next screen does not return
                // here.
                Intent i = new Intent(getApplicationContext(), UpdateBooking2.class);
                startActivity(i);
                finish();

            }
        });

        btn_mkPymnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), payment.class);
                startActivity(i);
                finish();
            }
        });

    }

    public class GetDetails extends AsyncTask<Void, Void, String> {

        protected String doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();

            sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
            // If no booking id was stored, the literal text "null" is sent.
            String BookingId = sharedPreferences.getString(KEY_BOOKING_ID, "null");

            HashMap<String, String> data = new HashMap<>();
            data.put("id", BookingId);

            String jsonStr = sh.sendPostRequest(link.OrderSummary, data);

            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                int status = jsonObj.getInt("status");

                if (status == 0) // request failed
                {
                    String message = jsonObj.getString("msg");
                    alert.showAlertDialog(BookingDetails.this, "Failed", message, false);
                } else {
                    JSONArray users = jsonObj.getJSONArray("data");

                    // Only the first record is read; an empty data array or a missing key throws
                    // JSONException, which is caught and leaves listItems empty.
                    JSONObject report = users.getJSONObject(0);
                    // The values passed here must follow the order of Model2's constructor.
                    // no_of_guard is read as a string here, and total_price is kept to two
                    // decimals, so 99.5 becomes "99.50".
                    Model2 model = new Model2(String.valueOf(report.getInt("id")),
                            report.getString("userID"),
                            report.getString("service"),
                            report.getString("package"),
                            report.getString("no_of_guard"),
                            report.getString("e_date"),
                            report.getString("e_time"),
                            report.getString("location"),
                            String.format("%.2f", report.getDouble("total_price")),
                            report.getString("payment_status"),
                            report.getString("booking_no"),
                            report.getString("longitude"),
                            report.getString("latitude"));
                    listItems.add(model);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // With one item the loop runs once; with none, the views keep their layout text and
            // bookingNum stays null.
            for (int i = 0; i < listItems.size(); i++) {
                book_no.setText(listItems.get(i).bk1);
                serv.setText(listItems.get(i).serv1);
                pack.setText(listItems.get(i).pack1);
                noOf.setText(listItems.get(i).no1);
                prc.setText(listItems.get(i).tp1);
                dte.setText(listItems.get(i).dt1);
                tme.setText(listItems.get(i).tm1);
                lctn.setText(listItems.get(i).lc1);

                bookingNum = listItems.get(i).bk1;
            }

            // Written with commit(), so the value is on disk before a later screen reads it;
            // putting null, which happens when nothing loaded, removes the key instead of storing
            // a value.
            sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
            editor = sharedPreferences.edit();
            editor.putString(KEY_BOOKING_NUM, bookingNum);
            editor.commit();

        }
    }
}
