/*
 * Shows the booking number saved in the "Activtiy" preferences under "bookingnum", which
 * BookingDetails writes after loading a booking, and lets the user return to Homepage.
 */
package com.jaldalix.user.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class BookingSuccess extends Activity {

    ImageView hp;
    TextView bkid;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    private static final String PREF_NAME = "Activtiy";
    private static final String KEY_BOOKING_ID = "bookingid";
    private static final String KEY_STATUS = "status";
    private static final String KEY_BOOKING_NUM = "bookingnum";
    private static final String KEY_TOKEN_ID = "tokenid";
    private static final String KEY_PATH_ID = "pathid";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.booking_success);

        bkid = (TextView) findViewById(R.id.bkid);

        sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        // If the key is absent, the literal text "null" is shown as the booking number.
        String BookingNum = sharedPreferences.getString(KEY_BOOKING_NUM, "null");

        bkid.setText(BookingNum);

        hp = (ImageView) findViewById(R.id.hp);
        hp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() removes this screen, so going back from Homepage does not reopen it.
                Intent i = new Intent(getApplicationContext(), Homepage.class);
                startActivity(i);
                finish();
            }
        });


    }
}
