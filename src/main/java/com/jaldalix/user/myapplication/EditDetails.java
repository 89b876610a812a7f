/*
 * Runs two background tasks against the account endpoints: UserDetails starts in onCreate and
 * copies the server's name, email and contact into the fields, and UpdateDetails, started by each
 * save tap, posts whatever the fields hold. Both identify the user by the id login stored under
 * tokenid. The back button and a successful save both open ViewDetails and finish this screen.
 */
package com.jaldalix.user.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the account into editable fields and saves the changes; success returns to ViewDetails.
 */
public class EditDetails extends Activity {
    SharedPreferences sharedPreferences;
    EditText ed_name, ed_email, ed_contact;
    ImageView ed_back;
    Button ed_save;
    AlertDialogManager alert = new AlertDialogManager();
    private static final String PREF_NAME = "Activtiy";
    private static final String KEY_TOKEN_ID = "tokenid";
    private static final String KEY_STATUS = "status";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_account);

        ed_name = (EditText) findViewById(R.id.ed_name);
        ed_email = (EditText) findViewById(R.id.ed_email);
        ed_contact = (EditText) findViewById(R.id.ed_contact);
        ed_back = (ImageView) findViewById(R.id.ed_back);
        ed_save = (Button) findViewById(R.id.ed_save);

        // The fields stay empty until the reply arrives; a save before then posts them as they
        // are.
        new UserDetails().execute();

        ed_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent i = new Intent(getApplicationContext(), ViewDetails.class);
                startActivity(i);
                // finish keeps this screen off the back stack.
                finish();
            }
        });

        ed_save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                new UpdateDetails().execute();
            }
        });
    }

    /**
     * Reads the stored id on each call; when none is stored the literal string null is sent.
     */
    private String tokenId() {
        sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return sharedPreferences.getString(KEY_TOKEN_ID, "null");
    }

    // Fills the fields with the account as the server holds it
    public class UserDetails extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... arg0) {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("user_id", tokenId());
            return new HttpHandler().sendPostRequest(link.GetAccount, param);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Only status 1 fills the fields; any other status leaves them unchanged with no
                // message.
                if (jsonObject.getInt(KEY_STATUS) == 1) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    ed_name.setText(data.getString("username"));
                    ed_email.setText(data.getString("useremail"));
                    ed_contact.setText(data.getString("usercontact"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public class UpdateDetails extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... arg0) {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("user_id", tokenId());
            // Field text is read on the background thread when the request is built.
            param.put("username", ed_name.getText().toString());
            param.put("useremail", ed_email.getText().toString());
            param.put("usercontact", ed_contact.getText().toString());
            // The reply string is passed unparsed to onPostExecute.
            return new HttpHandler().sendPostRequest(link.UpdateAccount, param);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Status 0 shows the server's msg and stays on this screen; every other status
                // counts as success.
                if (jsonObject.getInt(KEY_STATUS) == 0) {
                    alert.showAlertDialog(EditDetails.this, "Failed", jsonObject.getString("msg"), false);
                } else {
                    Intent i = new Intent(getApplicationContext(), ViewDetails.class);
                    startActivity(i);
                    finish();
                }
            } catch (JSONException e) {
                // A reply that is not JSON, such as the empty string after a failed request, lands
                // here, so the user sees neither a dialog nor a screen change.
                e.printStackTrace();
            }
        }
    }
}
