/*
 * Posts the entered email and password to the login endpoint on a background task; the id kept in
 * the shared Activtiy preferences is what EditDetails, Homepage and PendingStatus later send as
 * user_id, and a rejected login shows the server's msg in a dialog.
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

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user login screen: a successful log-in stores the user's id under "tokenid" and opens
 * Homepage.
 */
public class MainActivity extends Activity {
    EditText inputEmail, inputPword;
    Button btnLogin, btnSignup;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    AlertDialogManager alert = new AlertDialogManager();
    private static final String PREF_NAME = "Activtiy";
    private static final String KEY_TOKEN_ID = "tokenid";
    private static final String KEY_STATUS = "status";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        inputEmail = (EditText) findViewById(R.id.et_email);
        inputPword = (EditText) findViewById(R.id.et_password);
        btnLogin = (Button) findViewById(R.id.btn_login);
        btnSignup = (Button) findViewById(R.id.btn_signup);

        // Each tap starts a new LoginUser task, so repeated taps send repeated requests.
        btnLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new LoginUser().execute();
            }
        });

        btnSignup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // finish removes the login screen, so back from signup does not return here.
                Intent i = new Intent(getApplicationContext(), signup.class);
                startActivity(i);
                finish();
            }
        });
    }

    // Async Task to log the user in
    private class LoginUser extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... args) {
            HttpHandler sh = new HttpHandler();

            HashMap<String, String> map = new HashMap<String, String>();
            // Field text is read inside doInBackground, off the main thread, when the request is
            // built.
            map.put("useremail", inputEmail.getText().toString());
            map.put("userpword", inputPword.getText().toString());

            return sh.sendPostRequest(link.Login, map);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // An empty reply from a failed request makes this constructor throw, so the error
                // is only logged and no dialog appears.
                JSONObject jObj = new JSONObject(result);
                if (jObj.getInt(KEY_STATUS) == 1) {
                    sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
                    editor = sharedPreferences.edit();
                    editor.putString(KEY_TOKEN_ID, jObj.getJSONObject("data").getString("userID"));
                    // commit writes synchronously, so the id is stored before Homepage starts and
                    // reads it.
                    editor.commit();

                    Intent i = new Intent(getApplicationContext(), Homepage.class);
                    startActivity(i);
                    finish();
                } else {
                    // Any status other than 1 shows the server's msg; a reply without msg throws
                    // and is only logged.
                    alert.showAlertDialog(MainActivity.this, "Login Failed", jObj.getString("msg"), false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
