/*
 * Shows the details of the booking whose id is stored in preferences, and lets the user edit, pay,
 * view payment or cancel it. The summary task posts that id to the order summary endpoint and
 * parses the first booking from data into arr and a set of String fields. Its onPostExecute then
 * copies arr into the TextViews. The edit button forwards arr to UpdateBooking as the array_list
 * extra, so the order of arr is what that screen receives. Cancel opens a confirmation dialog
 * whose Yes starts cancelBooking, which deletes the booking and returns to PendingStatus on
 * success. Every navigation button finishes this activity after starting the next.
 */
package com.jaldalix.user.myapplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class orderSummary extends Activity  {

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    // Sharedpreferences file name
    private static final String PREF_NAME = "Activtiy";
    private Handler handler = new Handler();
    /**
     * Shared by both tasks for their failure dialogs.
     */
    AlertDialogManager alert = new AlertDialogManager();

    // Variable declaration
    ArrayList<String> arr = new ArrayList<String>();
    ArrayList<ModelPayment> pay = new ArrayList<ModelPayment>();
    ModelPayment mp = new ModelPayment("","","");
    RecyclerView recyclerView;
    TextView bkStatus, bkNo, serv, packg, nog, dte, tme, lct, tpr, pst, bodyg;
    Button cancel, vwPayment, mkPayment, viewBg;
    ImageView s_edit, s_back;
    String bk, ser, pack, no, dt, tm, lc, tp, ps;

    // Variable declaration for retrieve value from Sharedpreferences
    String path, path_id;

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
        setContentView(R.layout.order_summary);

        bkStatus = (TextView) findViewById(R.id.bkStatus);
        // Fixed text: the reply's payment_status goes to pst, not here.
        bkStatus.setText("Pending");
        bkNo = (TextView) findViewById(R.id.bkNo);
        serv = (TextView) findViewById(R.id.ser);
        packg = (TextView) findViewById(R.id.pack);
        nog = (TextView) findViewById(R.id.no);
        dte = (TextView) findViewById(R.id.dt);
        tme = (TextView) findViewById(R.id.tm);
        lct = (TextView) findViewById(R.id.lc);
        tpr = (TextView) findViewById(R.id.tp);
        pst = (TextView) findViewById(R.id.ps);
        s_edit = (ImageView) findViewById(R.id.s_edit);
        s_back = (ImageView) findViewById(R.id.s_back);
        mkPayment = (Button) findViewById(R.id.mkPayment);
        vwPayment = (Button) findViewById(R.id.vwPayment);
        bodyg = (TextView) findViewById(R.id.bodyg);
        // Both bodyguard views start hidden, and nothing in this class makes them visible.
        bodyg.setVisibility(View.GONE);
        viewBg = (Button) findViewById(R.id.viewBg);
        viewBg.setVisibility(View.GONE);

        // AsyncTask for retrieve the details
        new summary().execute();

        // click on edit image
        s_edit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Switching to UpdateBooking screen
                Intent edit = new Intent(getApplicationContext(), UpdateBooking.class);
                // arr holds the booking values only once summary has filled it, so an edit click
                // before then forwards a shorter or empty list.
                edit.putExtra("array_list", arr);
                startActivity(edit);
                finish();
            }
        });

        // click on back button
        s_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Switching to PendingStatus screen
                Intent back = new Intent(getApplicationContext(), PendingStatus.class);
                startActivity(back);
                finish();
            }
        });

        // click on make payment button
        mkPayment.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Switching to payment screen
                Intent payment = new Intent(getApplicationContext(), payment.class);
                startActivity(payment);
                finish();
            }
        });

        // click on view payment button
        vwPayment.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Switching to ViewPayment screen
                Intent view = new Intent(getApplicationContext(), ViewPayment.class);
                startActivity(view);
                finish();
            }
        });

        // click on cancel booking button
        cancel = (Button) findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(orderSummary.this);
                alertDialogBuilder.setTitle("Confirm Delete..!!!");
                alertDialogBuilder.setIcon(R.drawable.fail);
                // setCancelable(false) keeps the back key and outside touches from closing the
                // dialog, so only Yes or Cancel ends it.
                alertDialogBuilder.setMessage("Do you want to delete your booking").setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            // Nothing is deleted until the user confirms with Yes, which starts
                            // cancelBooking.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Calling async task to cancel the booking
                                new cancelBooking().execute();
                            }
                        });
                alertDialogBuilder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only shows a toast, and the booking and this screen stay as they
                        // are.
                        Toast.makeText(orderSummary.this, "You clicked on Cancel", Toast.LENGTH_SHORT).show();
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });
    }

    // AsyncTask to get the booking details
    public class summary extends AsyncTask<Void, Void, String> {
        /**
         * Requests the stored booking and copies its fields into arr and the String fields on a
         * background thread, leaving onPostExecute to touch the views.
         */
        @Override
        protected String doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();
            // Retrieve value from Sharedpreferences
            sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
            // When no booking id is stored, the text "null" is sent as the id.
            String bookingId = sharedPreferences.getString(KEY_BOOKING_ID, "null");

            // Making a request to url and getting response
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("id", bookingId);

            String jsonStr = sh.sendPostRequest(link.OrderSummary, map);

            try {
                JSONObject jObj = new JSONObject(jsonStr);
                // getInt throws JSONException when status is absent, which skips to the catch with
                // arr still empty.
                int status = jObj.getInt(KEY_STATUS);
                // if request failed
                if (status == 0) {
                    // Show alert message
                    alert.showAlertDialog(orderSummary.this, "Failed", jObj.getString("msg"), false);
                }
                // if request succeeded
                else {
                    // Only the first element of data is used, and any further bookings in the
                    // array are ignored.
                    JSONObject json = jObj.getJSONArray("data").getJSONObject(0);
                    bk = json.getString("booking_no");
                    // arr is filled in a fixed order: booking_no, service, package, no_of_guard,
                    // e_date, e_time, location, formatted total_price, payment_status, latitude,
                    // longitude. onPostExecute reads indices 0 to 8.
                    arr.add(bk);
                    ser = json.getString("service");
                    arr.add(ser);
                    pack = json.getString("package");
                    arr.add(pack);
                    // no_of_guard is read as a number and turned back into text, so 3 becomes "3".
                    no = String.valueOf(json.getInt("no_of_guard"));
                    arr.add(no);
                    dt = json.getString("e_date");
                    arr.add(dt);
                    tm = json.getString("e_time");
                    arr.add(tm);
                    lc = json.getString("location");
                    arr.add(lc);
                    // Formatted to two decimals in the default locale, so 150.5 becomes 150.50 and
                    // is shown later as RM150.50.
                    tp = String.format("%.2f", json.getDouble("total_price"));
                    arr.add(tp);
                    ps = json.getString("payment_status");
                    arr.add(ps);
                    // Latitude and longitude sit at indices 9 and 10. They are not displayed here
                    // and only travel to UpdateBooking through arr.
                    arr.add(json.getString("latitude"));
                    arr.add(json.getString("longitude"));
                }
            } catch (JSONException e) {
                // A missing key stops the adds midway. If that happens after payment_status, arr
                // already has at least 9 entries and the views are still filled.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // A failed request leaves arr short, and then no view is filled
            if (arr.size() < 9) return;
            bkNo.setText(arr.get(0));
            serv.setText(arr.get(1));
            packg.setText(arr.get(2));
            nog.setText(arr.get(3));
            dte.setText(arr.get(4));
            tme.setText(arr.get(5));
            lct.setText(arr.get(6));
            tpr.setText("RM"+arr.get(7));
            pst.setText(arr.get(8));
        }
    }

    // AsyncTask to cancel the booking
    public class cancelBooking extends AsyncTask<Void, Void, String> {
        /**
         * Unlike summary, this returns the raw reply, so parsing, the failure dialog and the
         * screen switch all happen in onPostExecute on the main thread.
         */
        @Override
        protected String doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();
            // Retrieve value from Sharedpreferences
            sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
            String bookingId = sharedPreferences.getString(KEY_BOOKING_ID, "null");
            // The user's identity comes from the token key in the same preferences file.
            String userId = sharedPreferences.getString(KEY_TOKEN_ID, "null");

            // Making a request to url and getting response
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("id", bookingId);
            map.put("user_id", userId);

            String jsonStr = sh.sendPostRequest(link.DeleteBooking, map);
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jObj = new JSONObject(result);
                // A reply that is not JSON or lacks status ends in the catch below, with no
                // message to the user.
                int status = jObj.getInt(KEY_STATUS);
                // if request failed
                if (status == 0) {
                    // Show alert message
                    alert.showAlertDialog(orderSummary.this, "Failed", jObj.getString("msg"), false);
                }
                // if request succeeded
                else {
                    // Switching to PendingStatus screen
                    Intent main = new Intent(getApplicationContext(), PendingStatus.class);
                    // Any status other than 0, such as 1 or 2, counts as success and returns to
                    // the pending list, finishing this screen.
                    startActivity(main);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
