/*
 * Registers a new account from a five-field form. The submit button starts CreateNewUser, which
 * shows a spinner and reads name, email, password, repeated password and contact in the
 * background. It posts them to the register endpoint through HttpHandler. onPostExecute parses the
 * reply: status 1 returns to MainActivity and closes this screen, and anything else shows the
 * server's msg as a toast. The back image also returns to MainActivity.
 */
package com.jaldalix.user.myapplication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class signup extends Activity {
    // Variable declaration
    EditText inputName, inputEmail, inputPword, inputRPword,inputContact;
    ImageView btn_bck;
    /**
     * Created in onPreExecute and dismissed in onPostExecute, so each instance lives across one
     * request.
     */
    private ProgressDialog pDialog;

    // Key of the response status
    private static final String TAG_SUCCESS = "status";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup);

        inputName = (EditText) findViewById(R.id.et_signupname);
        inputEmail= (EditText) findViewById(R.id.et_signupemail);
        inputPword = (EditText) findViewById(R.id.et_signuppassword);
        inputRPword = (EditText) findViewById(R.id.et_signuprpassword);
        inputContact = (EditText) findViewById(R.id.et_signupcontact);
        btn_bck = (ImageView) findViewById(R.id.btn_bck);

        btn_bck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // switching to user login screen
                Intent move = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(move);
                finish();
            }
        });

        // Submit button click event
        Button btnsubmit = (Button) findViewById(R.id.bt_signupsubmit);
        // Each click starts a new task. The spinner shown in onPreExecute covers the screen while
        // a request runs.
        btnsubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // calling async task to post data to server
                new CreateNewUser().execute();
            }
        });
    }

    // Async Task to register user
    private class CreateNewUser extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            // Progress Dialog begin
            pDialog = new ProgressDialog(signup.this, R.style.AppCompatAlertDialogStyle);
            pDialog.setMessage("Verifying Details...");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.show();
            // Non-cancelable, so the back key cannot close the spinner while the request is
            // pending.
            pDialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(Void... args) {
            HttpHandler sh = new HttpHandler();

            String uname = inputName.getText().toString();
            String uemail = inputEmail.getText().toString();
            String upword = inputPword.getText().toString();
            String urpword = inputRPword.getText().toString();
            String ucontact = inputContact.getText().toString();

            // Both password fields are sent under separate keys, and all five values go exactly as
            // typed.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("username", uname);
            map.put("useremail", uemail);
            map.put("userpword", upword);
            map.put("confirm_password", urpword);
            map.put("usercontact", ucontact);

            // Making a request to url and getting response
            String jsonStr = sh.sendPostRequest(link.Register, map);
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismiss the progress dialog after sending request
            new Thread(new Runnable() {
                // Sleeps three seconds on its own thread, then calls dismiss a second time, well
                // after the direct dismiss at the end of onPostExecute has run.
                public void run() {
                    try {
                        Thread.sleep(3000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    pDialog.dismiss();
                }
            }).start();

            try {
                JSONObject jObj = new JSONObject(result);
                int success = jObj.getInt(TAG_SUCCESS);

                // Only a status of exactly 1 counts as success, and 0 or any other number shows
                // the server's msg.
                if (success == 1) {
                    // Switching to MainActivity screen
                    Intent main = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(main);
                    // finish drops the signup screen, so back from the login screen does not
                    // return to the form.
                    finish();
                }
                else {
                    Toast.makeText(getApplicationContext(), jObj.getString("msg"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // Reached when the reply is not JSON, or lacks status or, on failure, msg.
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "No valid reply from the server", Toast.LENGTH_LONG).show();
            }
            // Dismisses the spinner immediately, whether registration worked or not.
            pDialog.dismiss();
        }
    }
}
