/*
 * Shows, as an image list, the payment receipts of the booking whose id is stored in shared
 * preferences. A background task started on create posts that booking id and the user token to the
 * receipt endpoint and parses each entry into a ModelPayment in pay. When the task finishes, those
 * entries become CreateList rows shown through ApprovedAdapter. Refusals and unparsable replies
 * raise a dialog through AlertDialogManager. The back arrow returns to ApprovedSummary and closes
 * this screen.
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApprovedPayment extends Activity {
    ApprovedAdapter adapter;
    ListView lv;
    ImageView viBack;
    AlertDialogManager alert = new AlertDialogManager();
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Written by the background task and only read once onPostExecute runs on the main thread.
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

        // lv has already been found, which onPostExecute relies on when it sets the adapter.
        new receipt().execute();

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
     * Maps each ModelPayment to a CreateList, with payRef as the row text, payID as the image id
     * and payUrl as the image URL. No entries means an empty list.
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

    public class receipt extends AsyncTask<Void,Void,String> {
        @Override
        protected String doInBackground(Void... voids) {
            HttpHandler sh = new HttpHandler();
            sharedPreferences = getSharedPreferences(PREF_NAME,MODE_PRIVATE);
            // A missing booking id or token is sent as the literal text "null".
            String bookingId = sharedPreferences.getString(KEY_BOOKING_ID, "null");
            sharedPreferences = getSharedPreferences(PREF_NAME,MODE_PRIVATE);
            String tokenId = sharedPreferences.getString(KEY_TOKEN_ID, "null");

            HashMap<String,String> params = new HashMap<>();
            params.put("id", bookingId);
            params.put("user_id", tokenId);
            String jsonStr =sh.sendPostRequest(link.Receipt, params);
            Log.i("PICTURE:", jsonStr);
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                // A reply without an integer status throws JSONException and goes to the catch
                // block.
                int stat = jsonObj.getInt(KEY_STATUS);

                // Only 0 counts as refusal and shows the server's msg; any other status reads the
                // data array.
                if(stat == 0){
                    String msg = jsonObj.getString("msg");
                    alert.showAlertDialog(ApprovedPayment.this, "Failed", msg, false);
                }else {
                    JSONArray list = jsonObj.getJSONArray("data");
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject step = list.getJSONObject(i);
                        // The receipt path is joined straight onto site_url, and the integer id is
                        // turned into text, e.g. 7 becomes "7"; ref_no becomes the row label.
                        String id = String.valueOf(step.getInt("id"));
                        String url = link.site_url + step.getString("receipt");
                        String ref = step.getString("ref_no");

                        pay.add(new ModelPayment(id, url, ref));
                    }
                }
            } catch (JSONException e) {
                // Receipts parsed before the bad entry remain in pay and are still listed.
                e.printStackTrace();
                alert.showAlertDialog(ApprovedPayment.this, "Failed", "No valid reply from the server", false);
            }


            return null;
        }

        @Override
        protected void onPostExecute(String aString) {
            // Also runs after a refusal or a parse error, so the ListView gets an adapter even
            // when pay is empty.
            ArrayList<CreateList> list1 = prepareData();
            adapter = new ApprovedAdapter(ApprovedPayment.this, list1);
            lv.setAdapter(adapter);
        }
    }


}
