/*
 * Shows, as an image list, the bodyguards of the booking whose id is stored in shared preferences.
 * On create it starts a background task that posts that booking id and the user token to the
 * bodyguards endpoint. The task parses each returned entry into a ModelPayment in the shared pay
 * list, and on completion those entries become CreateList rows for ApprovedAdapter. Server
 * refusals and unreadable replies are reported through AlertDialogManager. The back arrow returns
 * to ApprovedSummary and closes this screen.
 */
package com.jaldalix.user.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApprovedBodyguard extends Activity {
    TextView title;
    ApprovedAdapter adapter;
    ListView lv;
    ImageView viBack;
    AlertDialogManager alert = new AlertDialogManager();
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Filled only by the background task and read in onPostExecute, which AsyncTask runs on the
     * main thread after doInBackground returns.
     */
    ArrayList<ModelPayment> pay = new ArrayList<>();
    ModelPayment mp = new ModelPayment("", "","");
    private static final String PREF_NAME = "Activtiy";
    private static final String KEY_TOKEN_ID = "tokenid";
    private static final String KEY_BOOKING_ID = "bookingid";
    private static final String KEY_PAYMENT_ID = "paymentid";
    private static final String KEY_TOTAL_PRICE = "amount";
    private static final String KEY_STATUS = "status";
    private static final String KEY_PATH = "path";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_image);

        lv = (ListView)findViewById(R.id.imgList);

        title = (TextView)findViewById(R.id.a);
        title.setText("Bodyguard");

        // lv is found before the task starts, so onPostExecute can attach the adapter to it.
        new bodyguard().execute();

        viBack = (ImageView)findViewById(R.id.viBack);
        viBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ApprovedSummary.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Copies each ModelPayment into a CreateList: payRef becomes the row text, payUrl the image
     * URL and payID the image id. An empty pay list gives an empty ListView.
     */
    private ArrayList<CreateList> prepareData(){
        ArrayList<CreateList> theimage = new ArrayList<>();
        for(int i=0;i<pay.size();i++){
            CreateList Img = new CreateList();
            Img.setImage_ref(pay.get(i).payRef);
            Img.setImage_ID(pay.get(i).payID);
            Img.setImage_Url(pay.get(i).payUrl);
            theimage.add(Img);
        }
        return theimage;
    }

    public class bodyguard extends AsyncTask<Void,Void,String> {
        @Override
        protected String doInBackground(Void... voids) {
            HttpHandler sh = new HttpHandler();
            sharedPreferences = getSharedPreferences(PREF_NAME,MODE_PRIVATE);
            // If no booking id or token was saved, the literal string "null" is sent in its place.
            String bookingId = sharedPreferences.getString(KEY_BOOKING_ID, "null");
            sharedPreferences = getSharedPreferences(PREF_NAME,MODE_PRIVATE);
            String tokenId = sharedPreferences.getString(KEY_TOKEN_ID, "null");

            HashMap<String,String> params = new HashMap<>();
            params.put("id", bookingId);
            params.put("user_id", tokenId);
            String jsonStr =sh.sendPostRequest(link.Bodyguards, params);
            Log.i("PICTURE:", jsonStr);
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                // A missing or non-integer status throws JSONException and lands in the catch
                // block below.
                int stat = jsonObj.getInt(KEY_STATUS);

                // Status 0 is the only refusal; any other value is taken as success and the data
                // array is read.
                if(stat == 0){
                    String msg = jsonObj.getString("msg");
                    alert.showAlertDialog(ApprovedBodyguard.this, "Failed", msg, false);
                }else {
                    JSONArray list = jsonObj.getJSONArray("data");
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject step = list.getJSONObject(i);
                        // The integer id becomes text, e.g. 42 becomes "42". The image path is
                        // appended to site_url as is, with no separator added.
                        String id = String.valueOf(step.getInt("id"));
                        String url = link.site_url + step.getString("profile_img");
                        String ref = step.getString("bdygrd_name");

                        pay.add(new ModelPayment(id, url, ref));
                    }
                }
            } catch (JSONException e) {
                // Entries parsed before a malformed one stay in pay, so a partial list can appear
                // behind the failure dialog.
                e.printStackTrace();
                alert.showAlertDialog(ApprovedBodyguard.this, "Failed", "No valid reply from the server", false);
            }


            return null;
        }

        @Override
        protected void onPostExecute(String aString) {
            // Runs after doInBackground returns, even after a refusal or a parse failure, so the
            // list is rebuilt from whatever pay holds, possibly nothing.
            ArrayList<CreateList> list1 = prepareData();
            adapter = new ApprovedAdapter(ApprovedBodyguard.this, list1);
            lv.setAdapter(adapter);
        }
    }
}
