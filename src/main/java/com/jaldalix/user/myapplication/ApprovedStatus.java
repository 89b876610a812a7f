/*
 * Lists the user's approved bookings and lets the user pick one. A background task posts the
 * stored user token to the approved-status endpoint and turns each returned entry into a Model2.
 * onPostExecute shows these entries through an ArrayAdapter. A tap saves the chosen booking's id
 * under bookingid, in the same preferences file that the approved bodyguard and payment screens
 * read, then opens ApprovedSummary. The back arrow goes to BookingStatus and the home icon to
 * Homepage, each finishing this screen.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApprovedStatus extends Activity {

    /**
     * Written by the background task and read on the main thread only after it finishes. Row taps
     * index into it by ListView position.
     */
    ArrayList<Model2> listItems = new ArrayList<Model2>();
    ArrayAdapter<Model2> adapter;
    ListView items;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    private Handler handler = new Handler();
    /**
     * The booking id is handed to the other approved screens through this file, so the name must
     * match theirs exactly.
     */
    private static final String PREF_NAME = "Activtiy";
    private static final String KEY_TOKEN_ID = "tokenid";
    private static final String KEY_BOOKING_ID = "bookingid";
    private static final String KEY_TOTAL_PRICE = "amount";
    private static final String KEY_PATH_ID = "pathid";
    private static final String KEY_STATUS = "status";
    ImageView as_home, as_back;


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approved_status);

        items=(ListView)findViewById(R.id.listview_as);

        new LoadApprovedStatus().execute();


        as_back = (ImageView)findViewById(R.id.as_back);
        as_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), BookingStatus.class);
                startActivity(intent);
                finish();
            }
        });
        as_home = (ImageView)findViewById(R.id.as_home);
        as_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Homepage.class);
                startActivity(intent);
                finish();
            }
        });

    }
    private class LoadApprovedStatus extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();

            sharedPreferences = getSharedPreferences(PREF_NAME,MODE_PRIVATE);
            // Without a saved token the literal string "null" is posted as user_id.
            String userID = sharedPreferences.getString(KEY_TOKEN_ID, "null");

            HashMap<String,String> params = new HashMap<>();
            params.put("user_id", userID);
            String jsonStr =sh.sendPostRequest(link.ApprovedStatus, params);
            Log.d("All Services: ", jsonStr);
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                int status = jsonObj.getInt(KEY_STATUS);

                // Only status 1 fills the list; any other value, or a reply that fails to parse,
                // leaves it empty and shows no message.
                if(status == 1){
                    JSONArray list = jsonObj.getJSONArray("data");
                    for (int i=0; i<list.length(); i++){
                        JSONObject datas = list.getJSONObject(i);
                        // The total price is formatted with two decimals in the default locale,
                        // e.g. 150.5 becomes "150.50", or "150,50" where a comma is the decimal
                        // mark. The id is read as an integer and every other field as a string.
                        listItems.add(new Model2(

                                String.valueOf(datas.getInt("id")),
                                datas.getString("userID"),
                                datas.getString("service"),
                                datas.getString("package"),
                                datas.getString("no_of_guard"),
                                datas.getString("e_date"),
                                datas.getString("e_time"),
                                datas.getString("location"),
                                String.format("%.2f",datas.getDouble("total_price")),
                                datas.getString("payment_status"),
                                datas.getString("booking_no"),
                                datas.getString("booking_no"),
                                datas.getString("booking_no")));
                    }


                }
            } catch (JSONException e) {
                // Entries added before the failing one remain, so a partial list can be shown.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String aString) {
            // ArrayAdapter puts each item's toString() text into the bk_text view of an
            // activity_listview row.
            adapter = new ArrayAdapter<Model2>(ApprovedStatus.this,R.layout.activity_listview,R.id.bk_text,listItems);
            items.setAdapter(adapter);
            items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position equals the index in listItems because the adapter was built
                    // directly on that list.
                    String bookingId = listItems.get(position).getIds();

                    sharedPreferences = getSharedPreferences(PREF_NAME,MODE_PRIVATE);
                    editor = sharedPreferences.edit();
                    editor.putString(KEY_BOOKING_ID, bookingId);
                    // commit writes synchronously, so the booking id is saved before
                    // ApprovedSummary starts and the detail screens read it.
                    editor.commit();


                    Intent intent = new Intent(getApplicationContext(), ApprovedSummary.class);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }
}
