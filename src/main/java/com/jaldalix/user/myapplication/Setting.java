/*
 * Shows the settings screen and routes its two controls: the back image opens Homepage and the
 * account button opens ViewDetails, each by starting the target and then finishing this activity.
 */
package com.jaldalix.user.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

/**
 * The settings menu: the account entry opens ViewDetails; back returns to Homepage.
 */
public class Setting extends Activity {
    ImageView st_back;
    Button st_account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);

        st_back = (ImageView) findViewById(R.id.st_back);
        st_account = (Button) findViewById(R.id.st_account);

        st_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Starting the next screen before finish() takes Setting off the back stack, so
                // Back from Homepage does not return here; the account button below does the same.
                Intent i = new Intent(getApplicationContext(), Homepage.class);
                startActivity(i);
                finish();
            }
        });

        st_account.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), ViewDetails.class);
                startActivity(i);
                finish();
            }
        });
    }
}
