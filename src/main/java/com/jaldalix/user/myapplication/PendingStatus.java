/*
 * A LoadPendingStatus task posts the stored tokenid to the pending-status endpoint, parses each
 * returned booking into a Model2 in listItems, and on completion binds listItems to the list view.
 * The item click handler, attached only then, commits the tapped booking's id under bookingid
 * before opening orderSummary. Back opens BookingStatus and home opens Homepage, each finishing
 * this screen.
 */
package com.jaldalix.user.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's bookings not yet approved; tapping one saves its id and opens orderSummary.
 */
public class PendingStatus extends Activity {

    /**
     * Filled on the background thread, then read by the adapter and by the click handler by
     * position.
     */
    ArrayList<Model2> listItems = new ArrayList<Model2>();
    ArrayAdapter<Model2> adapter;
    ListView items;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    private static final String PREF_NAME = "Activtiy";
    private static final String KEY_TOKEN_ID = "tokenid";
    private static final String KEY_BOOKING_ID = "bookingid";
    private static final String KEY_STATUS = "status";
    ImageView as_home, as_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approved_status);

        items = (ListView) findViewById(R.id.listview_as);

        // Started before the buttons are wired; the list stays empty until the task completes.
        new LoadPendingStatus().execute();

        as_back = (ImageView) findViewById(R.id.as_back);
        as_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing keeps this screen off the back stack.
                Intent intent = new Intent(getApplicationContext(), BookingStatus.class);
                startActivity(intent);
                finish();
            }
        });
        as_home = (ImageView) findViewById(R.id.as_home);
        as_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Homepage.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private class LoadPendingStatus extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... arg0) {
            sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
            HashMap<String, String> params = new HashMap<>();
            // The literal null is sent when no id is stored.
            params.put("user_id", sharedPreferences.getString(KEY_TOKEN_ID, "null"));
            String jsonStr = new HttpHandler().sendPostRequest(link.PendingStatus, params);
            try {
                // An empty reply from a failed request throws here, leaving listItems empty.
                JSONObject jsonObj = new JSONObject(jsonStr);
                // Any status other than 1 also leaves the list empty.
                if (jsonObj.getInt(KEY_STATUS) == 1) {
                    JSONArray list = jsonObj.getJSONArray("data");
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject datas = list.getJSONObject(i);
                        // The numeric id is read as an int and turned back into a string, and
                        // total_price is formatted to two decimals in the device's default locale,
                        // e.g. 1500 becomes 1500.00; a missing key in any booking throws and stops
                        // parsing, keeping only the bookings already added.
                        listItems.add(new Model2(String.valueOf(datas.getInt("id")),
                                datas.getString("userID"),
                                datas.getString("service"),
                                datas.getString("package"),
                                datas.getString("no_of_guard"),
                                datas.getString("e_date"),
                                datas.getString("e_time"),
                                datas.getString("location"),
                                String.format("%.2f", datas.getDouble("total_price")),
                                datas.getString("payment_status"),
                                datas.getString("booking_no"),
                                datas.getString("longitude"),
                                datas.getString("latitude")));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Results reach the UI through listItems, so the return value is unused.
            return null;
        }

        @Override
        protected void onPostExecute(String aString) {
            // Each row inflates activity_listview and writes Model2.toString, the booking number,
            // into its bk_text view.
            adapter = new ArrayAdapter<Model2>(PendingStatus.this, R.layout.activity_listview, R.id.bk_text, listItems);
            items.setAdapter(adapter);
            items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
                    editor = sharedPreferences.edit();
                    // position indexes listItems directly, matching the adapter's order.
                    editor.putString(KEY_BOOKING_ID, listItems.get(position).getIds());
                    // commit writes synchronously, so the id is saved before orderSummary starts.
                    editor.commit();

                    Intent intent = new Intent(getApplicationContext(), orderSummary.class);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }
}
