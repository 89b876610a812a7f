/*
 * Lets the user pick which booking list to view. The pending icon or label opens PendingStatus,
 * the approved icon or label opens ApprovedStatus, and the home icon opens Homepage. Each click
 * finishes this screen after starting the next, so it does not stay on the back stack.
 */
package com.jaldalix.user.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class BookingStatus extends Activity {

    ImageView imageView_home, img_approved, img_pending;
    TextView pending, approved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.select_status);

        img_approved = (ImageView)findViewById(R.id.img_approved);
        img_pending = (ImageView)findViewById(R.id.img_pending);

        imageView_home = (ImageView)findViewById(R.id.imageView_home);

        pending = (TextView) findViewById(R.id.pending);
        approved = (TextView) findViewById(R.id.approved);

        imageView_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(),Homepage.class);
                startActivity(i);
                finish();
            }
        });

        // Each icon and its text label have separate listeners that do the same thing, so a change
        // to one route must be made in both.
        img_pending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(),PendingStatus.class);
                startActivity(i);
                finish();
            }
        });

        pending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(),PendingStatus.class);
                startActivity(i);
                finish();
            }
        });

        img_approved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(),ApprovedStatus.class);
                startActivity(i);
                finish();
            }
        });

        approved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(),ApprovedStatus.class);
                startActivity(i);
                finish();
            }
        });

    }
}
