/*
 * Shows the signed-in account's name, email and contact number. onCreate starts UserDetails, which
 * posts the stored token as user_id to the account endpoint through HttpHandler on a background
 * thread and parses the reply into three fields. Its onPostExecute then copies those fields into
 * the text views. The back and edit icons open the settings or edit screen and finish this one.
 */
package com.jaldalix.user.myapplication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewDetails extends Activity {
    private Handler handler = new Handler();
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    TextView tv_name, tv_email, tv_contact;
    ImageView tv_back, tv_edit;
    ArrayList<User> users = new ArrayList<User>();
    private static final String PREF_NAME = "Activtiy";
    private static final String KEY_TOKEN_ID = "tokenid";
    private static final String KEY_STATUS = "status";
    private static final String KEY_BOOKING_ID = "bookingid";
    private static final String KEY_TOTAL_PRICE = "amount";
    /**
     * Written in UserDetails.doInBackground and read in its onPostExecute. They stay null unless
     * the reply has status 1.
     */
    String nm, em, ct;
    private ProgressDialog pDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_account);

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_email = (TextView) findViewById(R.id.tv_email);
        tv_contact = (TextView) findViewById(R.id.tv_contact);

        tv_back = (ImageView) findViewById(R.id.tv_back);
        tv_edit = (ImageView) findViewById(R.id.tv_edit);

        //Get User Details
        new UserDetails().execute();

        // Both icons finish this activity after starting the next one, so it does not stay on the
        // back stack.
        tv_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent i = new Intent(getApplicationContext(), Setting.class);
                startActivity(i);
                finish();
            }
        });

        tv_edit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent i = new Intent(getApplicationContext(), EditDetails.class);
                startActivity(i);
                finish();
            }
        });
    }

    public class UserDetails extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();

            sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
            // When no token is stored, the literal string "null" is sent as user_id.
            String t_id = sharedPreferences.getString(KEY_TOKEN_ID, "null");

            HashMap<String, String> param = new HashMap<String, String>();
            param.put("user_id", t_id);

            String jsonStr = sh.sendPostRequest(link.GetAccount, param);
            // A failed request gives an empty reply, which the parse below rejects.
            Log.i("RESULT", jsonStr);

            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                // Expects {"status":1,"data":{"username":...,"useremail":...,"usercontact":...}}.
                // Any other status leaves all three fields unchanged.
                int status = jsonObject.getInt(KEY_STATUS);
                if (status == 1) {
                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                    nm = jsonObject1.getString("username");
                    em = jsonObject1.getString("useremail");
                    ct = jsonObject1.getString("usercontact");
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }
            // The return value is unused; results travel through the nm, em and ct fields.
            return null;
        }

        @Override
        protected void onPostExecute(String strFromDoInBg) {
            // Runs on the main thread after doInBackground, so the three field writes are visible
            // here.
            tv_name.setText(nm);
            tv_email.setText(em);
            tv_contact.setText(ct);
        }
    }
}
