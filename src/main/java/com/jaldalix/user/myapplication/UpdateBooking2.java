/*
 * Loads one existing booking from the server, lets the user change its service, guard count,
 * package, date, time and location, and posts the edited booking back. onCreate fills the service
 * and count spinners and starts GetBookingDetails. When that finishes, it fills the fields,
 * remembers the stored package and coordinates, and starts GetServices, which loads the package
 * list and selects the stored package. Any spinner change recomputes the price from that package
 * list through updateTotalPrice. The save button runs UBooking, which sends the stored coordinates
 * unless the location text differs from the one loaded, and on success returns to BookingDetails.
 */
package com.jaldalix.user.myapplication;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateBooking2 extends Activity {

    /**
     * Package name of the loaded booking. It is set in GetBookingDetails.onPostExecute before
     * GetServices starts, so GetServices can select it once the package list arrives.
     */
    String savedPackage;
    /**
     * Coordinates actually sent by UBooking, picked on each save from either the stored or the
     * newly picked values.
     */
    String lat;
    String longi;

    /**
     * Coordinates of the loaded booking, kept as the server's strings so they can be sent back
     * unchanged when the location was not edited.
     */
    String savedLongitude;
    String savedLatitude;

    Spinner spinner_service;
    Spinner spinner_number;
    Spinner spinner_package;

    TextView bk_no;
    TextView bd_price;
    TextView bd_date;
    TextView bd_time;
    TextView bd_location;

    Button bd_save;
    ImageView bd_back;
    ImageView bd_home;

    ArrayAdapter<Model> adapter;
    ArrayAdapter<Model2> adapter2;

    /**
     * Packages with their prices, appended by GetServices in the background. Until that finishes
     * it is empty, and updateTotalPrice falls back to a zero-price package.
     */
    ArrayList<Model> list = new ArrayList<>();
    ArrayList<String> array = new ArrayList<>();
    /**
     * Gets at most one entry per GetBookingDetails run, because only the first element of "data"
     * is read.
     */
    ArrayList<Model2> listItems = new ArrayList<>();

    /**
     * Price per guard, set by updateTotalPrice; it stays null until a recognised service is
     * priced, and String.valueOf then sends the text "null".
     */
    Double unitPrice;
    /**
     * Set only by a successful place-picker result, so these stay null while the location is
     * unchanged.
     */
    Double latitude;
    Double longitude;

    private static final String PREF_NAME = "Activtiy";
    private static final String KEY_TOKEN_ID = "tokenid";
    private static final String KEY_BOOKING_ID = "bookingid";
    private static final String KEY_STATUS = "status";
    private static final String KEY_PATH_ID = "pathid";
    /**
     * Location text as loaded from the server; UBooking compares the current text with it to
     * decide which coordinates to send.
     */
    String previousLocation;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    private Handler handler = new Handler();

    /**
     * Request code used when starting the place picker and matched again in onActivityResult.
     */
    int PLACE_PICKER_REQUEST = 1;
    AlertDialogManager alert = new AlertDialogManager();
    DatePickerDialog datePickerDialog;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_booking);

        spinner_service = (Spinner) findViewById(R.id.spinner_service);
        spinner_number = (Spinner) findViewById(R.id.spinner_number);
        spinner_package = (Spinner) findViewById(R.id.spinner_package);

        bk_no = (TextView) findViewById(R.id.bk_no);
        bd_price= (TextView) findViewById(R.id.bd_price);
        bd_date= (TextView) findViewById(R.id.bd_date);
        bd_time= (TextView) findViewById(R.id.bd_time);
        bd_location = (TextView) findViewById(R.id.bd_location);

        bd_save= (Button) findViewById(R.id.bd_save);
        bd_back= (ImageView) findViewById(R.id.bd_back);
        bd_home= (ImageView) findViewById(R.id.bd_home);

        bd_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Homepage.class);
                startActivity(intent);
                finish();
            }
        });

        bd_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), BookingDetails.class);
                startActivity(intent);
                finish();
            }
        });
        // The listeners are attached before the adapters are set, so the selection events that
        // follow setting each adapter also run updateTotalPrice.
        addListenerOnSpinnerItemSelection();

        // onPostExecute is posted to the main thread, so it cannot run before onCreate returns;
        // the spinner adapters built below therefore exist when it looks up positions in them.
        new GetBookingDetails().execute();

        // Spinner items
        List<String> service = new ArrayList<String>();
        // These exact strings are compared in updateTotalPrice and matched against the server's
        // service value with getPosition, so they must stay identical.
        service.add("Armguard");
        service.add("Bodyguard");

        List<String> number = new ArrayList<String>();
        // Counts are the strings "1" to "20". The server's no_of_guard must equal one of them
        // exactly: "3" selects index 2, while "03" or "25" gives position -1.
        for (int i = 1; i <= 20 ; i++) {
            number.add(String.valueOf(i));
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, service);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_service.setAdapter(dataAdapter);

        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, number);
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_number.setAdapter(dataAdapter2);


        // The date dialog opens on today's date. The chosen date is written as year-month-day
        // without zero padding.
        bd_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get Current Date
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);


                datePickerDialog = new DatePickerDialog(UpdateBooking2.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // monthOfYear is zero-based, so the first month arrives as 0 and
                                // is shown as 1.
                                bd_date.setText(year + "-"
                                        + (monthOfYear + 1) + "-" + dayOfMonth);

                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

        bd_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get Current Time
                final Calendar c1 = Calendar.getInstance();
                int hour = c1.get(Calendar.HOUR_OF_DAY);
                int min = c1.get(Calendar.MINUTE);

                // The false argument makes the picker use a 12-hour display; the result is
                // converted to 12-hour text below.
                TimePickerDialog tpd = new TimePickerDialog(UpdateBooking2.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {


                        String AM_PM ;
                        // Hour mapping traced: 13 becomes 1 PM, 0 becomes 12 AM, 12 stays 12 PM,
                        // and 9 stays 9 AM.
                        if(hourOfDay > 12) {
                            hourOfDay -= 12;
                            AM_PM = "PM";
                        } else if(hourOfDay == 0) {
                            hourOfDay += 12;
                            AM_PM = "AM";
                        } else if(hourOfDay == 12){
                            AM_PM = "PM";
                        } else {
                            AM_PM = "AM";
                        }

                        String mm_precede = "";
                        // Only the minute is padded, so 9:05 gives "9:05 AM" rather than "9:5 AM";
                        // the hour is never padded.
                        if(minute < 10) {
                            mm_precede = "0";
                        }
                        String CT = hourOfDay + ":" + mm_precede + minute + " " + AM_PM;
                        bd_time.setText(CT);
                    }
                },hour,min,false);

                tpd.show();
            }
        });

        // The chosen place comes back through onActivityResult. If Play services cannot build the
        // intent, the error is only printed and no picker opens.
        bd_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
                try {
                    Intent intent = builder.build(getApplicationContext());
                    startActivityForResult(intent, PLACE_PICKER_REQUEST);
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
            }
        });

        // Each tap starts a new request; nothing here blocks repeated taps.
        bd_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new UBooking().execute();
            }
        });

    }

    private void addListenerOnSpinnerItemSelection() {
        spinner_service.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                updateTotalPrice();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        spinner_number.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                updateTotalPrice();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or any other request code leaves the location text and coordinates as
        // they were.
        if (requestCode == PLACE_PICKER_REQUEST) {
            if (resultCode == RESULT_OK) {
                Place place = PlacePicker.getPlace(data, this);
                String placeName = place.getName().toString();
                latitude = place.getLatLng().latitude;
                longitude = place.getLatLng().longitude;
                String address = place.getAddress().toString();
                // The new text has the form "name : address", so it no longer equals
                // previousLocation, and UBooking will send the picked coordinates.
                bd_location.setText(placeName  +" : "+ address);
            }
        }
    }

    /**
     * Finds the Model whose packageName equals the selected package, picks its armguard or
     * bodyguard price by service, and multiplies it by the count. For example, a price of 50.0
     * with 3 guards shows 150.00. It overwrites the total loaded from the server as soon as a
     * selection event fires.
     */
    public void updateTotalPrice() {
        String service = String.valueOf(spinner_service.getSelectedItem());
        String pack = String.valueOf(spinner_package.getSelectedItem());
        // Assumes the count spinner has a selection, which holds because its adapter is set in
        // onCreate.
        String myString = spinner_number.getSelectedItem().toString();
        // The count text is always one of "1" to "20", so Double.valueOf parses it.
        Double count = Double.valueOf(myString);

        Double total = 0.0;

        // The placeholder with zero prices is used when the list is still empty or no name
        // matches, which yields 0.00 and a unit price of 0.0.
        Model model = new Model(0, "", 0.0, 0.0);
        for(int i=0; i<list.size(); i++){
            if(list.get(i).packageName.equals(pack)){
                model = list.get(i);
                break;
            }
        }

        // Any service other than these two leaves total at 0.0 and unitPrice at its previous
        // value.
        if(service.equals("Armguard")){
            unitPrice = model.armguardPrice;
            total = model.armguardPrice * count;
        }else if (service.equals("Bodyguard")){
            unitPrice =  model.bodyguardPrice;
            total = model.bodyguardPrice * count;
        }

        // Locale.US keeps a dot as the decimal separator whatever the device locale. This text is
        // later sent as total_price.
        bd_price.setText(String.format(Locale.US, "%.2f",total));
    }

    /**
     * Sends the edited booking to the update endpoint and, on a non-zero status, returns to the
     * booking list screen.
     */
    private class UBooking extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... strings) {
            HttpHandler sh = new HttpHandler();

            // A missing token or booking id arrives as the literal string "null" rather than as a
            // Java null.
            sharedPreferences = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            String tokenID = sharedPreferences.getString(KEY_TOKEN_ID, "null");

            sharedPreferences = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            String bookID = sharedPreferences.getString(KEY_BOOKING_ID, "null");

            // Every value is taken from what is on screen at send time, so the total is whatever
            // updateTotalPrice or the loaded booking last wrote.
            String service = String.valueOf(spinner_service.getSelectedItem());
            String noOfGuard = String.valueOf(spinner_number.getSelectedItem());
            String packageName = String.valueOf(spinner_package.getSelectedItem());
            String totalPrice = bd_price.getText().toString();
            String unitPrice1= String.valueOf(unitPrice);
            String date = bd_date.getText().toString();
            String time = bd_time.getText().toString();
            String location= bd_location.getText().toString();
            // keep the stored coordinates unless a new place was picked
            if(location.equals(previousLocation)){
                lat = savedLatitude;
                longi = savedLongitude;
            }else {
                // If the text changed but no place was picked, these become the string "null"
                // because latitude and longitude are still null.
                lat = String.valueOf(latitude);
                longi = String.valueOf(longitude);
            }


            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", tokenID);
            params.put("id", bookID);
            params.put("service", service);
            params.put("no_of_guard", noOfGuard);
            params.put("package", packageName);
            params.put("total_price", totalPrice);
            params.put("unit_price", unitPrice1);
            params.put("e_date", date);
            params.put("e_time", time);
            params.put("latitude", lat);
            params.put("longitude", longi);
            params.put("location", location);


            // The raw response body is handed to onPostExecute for parsing.
            String jsonStr = sh.sendPostRequest(link.UpdateBooking, params);

            return jsonStr;
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                // A reply that is not JSON, or that lacks status or msg, goes to the catch and
                // shows the generic failure dialog.
                JSONObject json = new JSONObject(response);

                // Status 0 means failure and shows the server's msg; any other status is treated
                // as success.
                if(json.getInt(KEY_STATUS) == 0){

                    alert.showAlertDialog(UpdateBooking2.this, "Failed",
                            json.getString("msg"), false);
                }else {
                    Intent intent = new Intent(getApplicationContext(), BookingDetails.class);
                    startActivity(intent);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                alert.showAlertDialog(UpdateBooking2.this, "Failed", "No valid reply from the server", false);
            }

        }
    }

    /**
     * Fetches every package with its prices into list, then binds them to the package spinner and
     * selects the booking's package.
     */
    public class GetServices extends AsyncTask<Void, Void, String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {

            HttpHandler httpHandler = new HttpHandler();

            String jsonStr = httpHandler.sendGetRequest(link.Packages);
            Log.d("All Services: ", jsonStr);

            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                // Only status 1 fills the list; any other status leaves it as it was.
                if (jsonObject.getInt(KEY_STATUS) == 1) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject c = jsonArray.getJSONObject(i);
                        int id = c.getInt("id");
                        String pack = c.getString("package");
                        Double price1= c.getDouble("bodyguard_price");
                        Double price2= c.getDouble("armguard_price");

                        // The constructor receives id, name, bodyguard_price and armguard_price in
                        // that order, matching the four values in the placeholder in
                        // updateTotalPrice.
                        Model model = new Model( id, pack, price1, price2);
                        // Entries are appended, so a second run of this task would add every
                        // package again.
                        list.add(model);

                    }
                }
            } catch (final JSONException e) {
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            // ArrayAdapter shows each Model by its toString text.
            adapter = new ArrayAdapter<Model>(UpdateBooking2.this, android.R.layout.simple_spinner_item, list);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_package.setAdapter(adapter);
            // Package changes reprice the booking just as service and count changes do.
            spinner_package.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    updateTotalPrice();

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // select the booking's package
            int position1 = -1;
            // position1 stays -1 when no package name equals savedPackage.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).packageName.equals(savedPackage)) {
                    position1 = i;
                    break;
                }
            }
            spinner_package.setSelection(position1);

        }
    }

    /**
     * Fetches the booking whose id is stored in shared preferences and fills the screen with it.
     */
    public class GetBookingDetails extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            HttpHandler httpHandler = new HttpHandler();

            sharedPreferences = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            String bookID = sharedPreferences.getString(KEY_BOOKING_ID, "null");

            HashMap<String, String> params = new HashMap<>();
            params.put("id", bookID);


            String jsonStr = httpHandler.sendPostRequest(link.OrderSummary, params);

            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                // Status 0 means the booking could not be loaded; otherwise only the first element
                // of data is read.
                if (jsonObject.getInt(KEY_STATUS) == 0) {
                    alert.showAlertDialog(UpdateBooking2.this, "Failed",
                            jsonObject.getString("msg"), false);
                }else{
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    JSONObject c = jsonArray.getJSONObject(0);

                    String ID = String.valueOf(c.getInt("id"));
                    String TokenID = c.getString("userID");
                    String Serv = c.getString("service");
                    String Pack = c.getString("package");
                    String GNumber = c.getString("no_of_guard");
                    String Date = c.getString("e_date");
                    String Time = c.getString("e_time");
                    String Loc = c.getString("location");
                    // The total is formatted with two decimals and a dot, in the same way
                    // updateTotalPrice formats it.
                    String Total = String.format(Locale.US, "%.2f",c.getDouble("total_price"));
                    String Status = c.getString("payment_status");
                    String BkName = c.getString("booking_no");
                    String Longi = c.getString("longitude");
                    String Lati = c.getString("latitude");

                    Model2 listItem =  new Model2(ID,TokenID, Serv, Pack, GNumber, Date, Time, Loc, Total, Status, BkName, Longi, Lati);
                    listItems.add(listItem);

                }
            } catch (final JSONException e) {
                e.printStackTrace();

            }
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            // Normally runs once. If loading failed, listItems is empty, so no fields are filled
            // and GetServices never starts, which leaves the package spinner empty.
            for (int i = 0; i < listItems.size(); i++) {
                bk_no.setText(listItems.get(i).bk1);
                bd_price.setText(listItems.get(i).tp1);
                bd_date.setText(listItems.get(i).dt1);
                bd_time.setText(listItems.get(i).tm1);
                bd_location.setText(listItems.get(i).lc1);

                // Stores the exact displayed text so UBooking can detect whether the location was
                // changed.
                previousLocation= listItems.get(i).lc1;
                ArrayAdapter myAdap = (ArrayAdapter) spinner_service.getAdapter();
                // getPosition matches with equals and returns -1 when the server's service is not
                // one of the two listed names.
                int spinnerPosition = myAdap.getPosition(listItems.get(i).serv1);
                spinner_service.setSelection(spinnerPosition);

                ArrayAdapter myAdap2 = (ArrayAdapter) spinner_number.getAdapter();
                int spinnerPosition2 = myAdap2.getPosition(listItems.get(i).no1);
                spinner_number.setSelection(spinnerPosition2);

                // These must be stored before GetServices starts, because its onPostExecute reads
                // savedPackage to select the package.
                savedPackage= listItems.get(i).pack1;
                savedLongitude= listItems.get(i).longi;
                savedLatitude = listItems.get(i).lati;
                // Starting the package load here, after the booking is known, is what lets the
                // saved package be selected once the list arrives.
                new GetServices().execute();

            }
        }
    }
}
