/*
 * Lets the user edit an existing booking. On creation it loads the booking whose ID is kept in
 * shared preferences, fills the date, time, location, price and the service and guard-count
 * spinners, and then fetches the package list and selects the booking's saved package. Any change
 * to the service, count or package recomputes the shown total from the loaded package prices. The
 * date, time and place pickers rewrite their text fields, and the save button posts every current
 * value to the update endpoint, returning to the order summary on success. The previousLocation,
 * savedLatitude, savedLongitude and savedPackage fields carry values from the loaded booking into
 * these later steps.
 */
package com.jaldalix.user.myapplication;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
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
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateBooking extends Activity {
    TextView bd_price,bk_no,bd_date,bd_time,bd_location;
    Spinner spinner_service,spinner_number,spinner_package;
    Button bd_save;
    /**
     * latitude and longitude are set only by a successful place-picker result. unitPrice is set by
     * updateTotalPrice and sent as unit_price when saving.
     */
    Double latitude,longitude,unitPrice;
    /**
     * lat and longi hold the coordinates chosen at save time. previousLocation and the saved
     * values come from the loaded booking.
     */
    String lat,longi,previousLocation,savedLatitude,savedLongitude,savedPackage;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * This preference file holds the token and booking ID that both network tasks read, so the
     * name must match the file these values were written to.
     */
    private static final String PREF_NAME = "Activtiy";
    private static final String KEY_PATH_ID = "pathid";
    private static final String KEY_STATUS = "status";
    private static final String KEY_TOKEN_ID = "tokenid";
    private static final String KEY_BOOKING_ID = "bookingid";
    private Handler handler = new Handler();
    /**
     * This request code is matched in onActivityResult to recognise the place picker's reply.
     */
    int  PLACE_PICKER_REQUEST = 1;
    AlertDialogManager alert = new AlertDialogManager();
    ArrayAdapter<Model> adapter;
    /**
     * This holds the packages loaded by GetServices, and updateTotalPrice searches it for prices.
     */
    ArrayList<Model> list = new ArrayList<Model>();
    ArrayList<String> array = new ArrayList<String>();
    /**
     * GetBookingDetails adds at most one booking here per run.
     */
    ArrayList<Model2> listItems = new ArrayList<Model2>();
    ArrayAdapter<Model2> adapter2;
    DatePickerDialog datePickerDialog;
    ImageView bd_back,bd_home;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_booking);
        spinner_service = (Spinner) findViewById(R.id.spinner_service);
        spinner_number = (Spinner) findViewById(R.id.spinner_number);
        spinner_package = (Spinner) findViewById(R.id.spinner_package);
        bk_no = (TextView) findViewById(R.id.bk_no);
        bd_price = (TextView)findViewById(R.id.bd_price);
        bd_date = (TextView)findViewById(R.id.bd_date);
        bd_time = (TextView)findViewById(R.id.bd_time);
        bd_location = (TextView)findViewById(R.id.bd_location);
        bd_save = (Button)findViewById(R.id.bd_save);
        bd_back = (ImageView) findViewById(R.id.bd_back);
        bd_home = (ImageView) findViewById(R.id.bd_home);

        bd_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), Homepage.class);
                startActivity(i);
                // finish() removes this screen, so going back from the home page does not return
                // to the edit form.
                finish();
            }
        });
        bd_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), orderSummary.class);
                startActivity(i);
                finish();
            }
        });
        // The service and count listeners are attached before the adapters. Setting an adapter
        // later fires a selection, which recomputes the price.
        addListenerOnSpinnerItemSelection();
        // The task's onPostExecute runs on the main thread only after onCreate returns. By then
        // both spinner adapters below are set, so its getAdapter lookups find them.
        new GetBookingDetails().execute();

        ArrayList<String> service = new ArrayList<String>();
        service.add("Armguard");
        service.add("Bodyguard");
        ArrayList<String> number = new ArrayList<String>();
        // The counts are stored as strings so that getPosition can match the booking's no_of_guard
        // string. A value outside 1 to 20 is not found.
        for (int ii = 1; ii <= 20; ii++) {
             number.add(String.valueOf(ii));
        }
        ArrayAdapter<String> serviceAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, service);
        serviceAdapter .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_service.setAdapter(serviceAdapter);
        ArrayAdapter<String> numberAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, number);
        numberAdapter .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_number.setAdapter(numberAdapter);
        bd_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                datePickerDialog = new DatePickerDialog(UpdateBooking.this,new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // The picker's month is zero-based, hence the +1. No padding is added, so
                        // month index 2 and day 5 give year-3-5.
                        bd_date.setText(year + "-" + (month + 1) + "-" + day);
                    }
                }, year, month, day);
                // The minimum is one second before now, so today stays selectable while earlier
                // days are blocked.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                datePickerDialog.show();
            }
        });
        bd_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final Calendar c = Calendar.getInstance();
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int minute = c.get(Calendar.MINUTE);
                TimePickerDialog timePickerDialog = new TimePickerDialog(UpdateBooking.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        String am_pm = "";
                        // Converts the 24-hour time to 12-hour form. For example, 13 becomes 1 PM,
                        // 0 becomes 12 AM, 12 stays 12 PM, and 1 to 11 are AM.
                        if (hourOfDay > 12) {
                            hourOfDay -= 12;
                            am_pm = "PM";
                        } else if (hourOfDay == 0) {
                            hourOfDay += 12;
                            am_pm = "AM";
                        } else if (hourOfDay == 12)
                            am_pm = "PM";
                        else
                            am_pm = "AM";
                        String min = "";
                        // Pads single-digit minutes, so 14:07 shows as 2:07 PM.
                        if (minute < 10)
                            min = "0" + minute;
                        else
                            min = String.valueOf(minute);
                        String amPm = hourOfDay + ":" + min + " " + am_pm;
                        bd_time.setText(amPm);
                    }
                }, hour, minute, false);
                timePickerDialog.show();
            }
        });
        bd_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                PlacePicker.IntentBuilder intentBuilder = new PlacePicker.IntentBuilder();
                // If Play services are missing or need repair, build throws, the exception is only
                // logged, and no picker opens.
                try {
                    Intent intent = intentBuilder.build(getApplicationContext());
                    startActivityForResult(intent, PLACE_PICKER_REQUEST);
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
            }
        });
        bd_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
            // A new task is created on each click because an AsyncTask instance can be executed
            // only once.
            new UBooking().execute();
            }
        });
    }
    private void addListenerOnSpinnerItemSelection() {
        spinner_service.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                updateTotalPrice();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });
        spinner_number.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                updateTotalPrice();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful place-picker reply changes anything. A cancel leaves the location text
        // and the coordinates as they were.
        if(requestCode == PLACE_PICKER_REQUEST && resultCode == RESULT_OK){
            Place place = PlacePicker.getPlace(data, this);
            String name = place.getName().toString();
            latitude = place.getLatLng().latitude;
            longitude = place.getLatLng().longitude;
            String address = place.getAddress().toString();
            // The save task compares this name : address text with previousLocation to decide
            // which coordinates to send.
            bd_location.setText(name + " : " + address);
        }
    }
    /**
     * Looks up the selected package by comparing the string form of its spinner item with each
     * packageName, then multiplies the chosen service's price by the guard count. For example,
     * Armguard at 50.0 with 3 guards gives 150.00. While the package spinner has no adapter, its
     * item becomes "null" and no package matches, so the zero-price default yields 0.00. If
     * neither service matches, the price stays 0 and unitPrice keeps its old value.
     */
    public void updateTotalPrice(){
        String sService = String.valueOf(spinner_service.getSelectedItem());
        String sPackage = String.valueOf(spinner_package.getSelectedItem());
        // The count spinner holds only the numeric strings 1 to 20, so parsing succeeds once it
        // has an adapter.
        Double number = Double.valueOf(spinner_number.getSelectedItem().toString());
        Double price=0.0;
        Model p = new Model(0,"",0.0,0.0);
        for(int i=0;i<list.size();i++){
            if(list.get(i).packageName.equals(sPackage)){
                p = list.get(i);
                break;
            }
        }
        if(sService.equals("Armguard")){
            unitPrice = p.armguardPrice;
            price = p.armguardPrice * number;
        }
        else if(sService.equals("Bodyguard")){
            unitPrice = p.bodyguardPrice;
            price = p.bodyguardPrice * number;
        }
        // Locale.US keeps a dot as the decimal separator on every device locale. This text is
        // later posted as total_price.
        bd_price.setText(String.format(Locale.US, "%.2f",price));
    }
    private class UBooking extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(Void... voids) {
            HttpHandler sh = new HttpHandler();
            // A missing token or booking ID is sent as the literal string "null".
            sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
            String tokenID = sharedPreferences.getString(KEY_TOKEN_ID, "null");
            sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
            String bookingID = sharedPreferences.getString(KEY_BOOKING_ID, "null");
            String services = String.valueOf(spinner_service.getSelectedItem());
            String number = String.valueOf(spinner_number.getSelectedItem());
            String packages = String.valueOf(spinner_package.getSelectedItem());
            String price = bd_price.getText().toString();
            // If updateTotalPrice has not yet run, unitPrice is null and String.valueOf turns it
            // into "null".
            String uprice = String.valueOf(unitPrice);
            String date = bd_date.getText().toString();
            String time = bd_time.getText().toString();
            String loc = bd_location.getText().toString();
            // an unchanged location keeps the coordinates stored with the booking
            if(loc.equals(previousLocation)){
                lat = savedLatitude;
                longi = savedLongitude;
            }
            else{
                // The location text changes only through onActivityResult, which also sets
                // latitude and longitude, so a differing text means these fields hold the picked
                // place.
                lat = String.valueOf(latitude);
                longi = String.valueOf(longitude);
            }
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_id", tokenID);
            params.put("id", bookingID);
            params.put("service", services);
            params.put("no_of_guard", number);
            params.put("package", packages);
            params.put("total_price", price);
            params.put("unit_price", uprice);
            params.put("e_date", date);
            params.put("e_time", time);
            params.put("latitude", lat);
            params.put("longitude", longi);
            params.put("location", loc);
            // The raw response goes to onPostExecute for parsing on the main thread.
            String jsonStr = sh.sendPostRequest(link.UpdateBooking, params);
            return jsonStr;
        }
        @Override
        protected void onPostExecute(String result) {
            try {
                // A status of 0 shows the server's msg and keeps the form open. Any other status
                // returns to the order summary. A reply that is not JSON shows the generic failure
                // message instead.
                JSONObject jsonObj = new JSONObject(result);
                int status = jsonObj.getInt("status");
                if(status == 0) {
                    alert.showAlertDialog(UpdateBooking.this, "Failed",
                            jsonObj.getString("msg"), false);
                }
                else{
                    // Clears this screen after a successful update so that back navigation skips
                    // the stale form.
                    Intent i = new Intent(getApplicationContext(), orderSummary.class);
                    startActivity(i);
                    finish();
                }
            }catch (JSONException e) {
                e.printStackTrace();
                alert.showAlertDialog(UpdateBooking.this, "Failed", "No valid reply from the server", false);
            }
        }
    }
    public class GetServices extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();
            // Fetches the package list with a plain GET. No token or booking ID is needed.
            String jsonStr = sh.sendGetRequest(link.Packages);
            Log.d("All Services: ", jsonStr);
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                int status = jsonObj.getInt("status");
                // The shared list is filled only when the status is 1. Any other status leaves it
                // empty, so every price computes to 0.00.
                if (status == 1) {
                    // Getting JSON Array node
                    JSONArray contacts = jsonObj.getJSONArray("data");
                    // looping through all packages
                    for (int i = 0; i < contacts.length(); i++) {
                        JSONObject c = contacts.getJSONObject(i);

                        // The constructor receives the bodyguard price before the armguard price,
                        // matching the fields updateTotalPrice reads for each service.
                        list.add(new Model(c.getInt("id"), c.getString("package"), c.getDouble("bodyguard_price"), c.getDouble("armguard_price")));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                alert.showAlertDialog(UpdateBooking.this, "Failed", "No valid reply from the server", false);
            }
            // The result is unused. The filled list is the output, and onPostExecute reads it
            // after this method finishes.
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            // The adapter is built here on the main thread, after the background loop has finished
            // adding to the list.
            adapter = new ArrayAdapter<Model>(UpdateBooking.this, android.R.layout.simple_spinner_item, list);
            adapter .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // attaching data adapter to spinner
            spinner_package.setAdapter(adapter);
            // The package listener is attached here instead of in
            // addListenerOnSpinnerItemSelection because only now does the spinner have an adapter.
            spinner_package.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    updateTotalPrice();
                }
                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
            // Finds the index of the booking's saved package, starting from -1 when no name
            // matches.
            int ii = -1;
            for(int i=0;i<list.size();i++){
                if(list.get(i).packageName.equals(savedPackage)) {
                    ii = i;
                    break;
                }
            }
            spinner_package.setSelection(ii);
        }
    }
    public class GetBookingDetails extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();
            sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
            // Reads the same booking ID that the save task later sends as id.
            String bookingID = sharedPreferences.getString(KEY_BOOKING_ID, "null");
            // Making a request to url and getting response
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("id", bookingID);
            String jsonStr = sh.sendPostRequest(link.OrderSummary,params);
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                int status = jsonObj.getInt("status");
                if (status == 0) {
                    alert.showAlertDialog(UpdateBooking.this, "Failed",
                            jsonObj.getString("msg"), false);
                } else {
                    // only the first entry of the data array is used
                    JSONObject b = jsonObj.getJSONArray("data").getJSONObject(0);
                    // The ID is converted to a string and total_price is formatted to two
                    // decimals, so the price field shows, for example, 150.00 instead of 150.0.
                    // Longitude is passed before latitude.
                    listItems.add(new Model2(String.valueOf(b.getInt("id")),b.getString("userID"),b.getString("service"),b.getString("package"),b.getString("no_of_guard"),b.getString("e_date"),b.getString("e_time"),b.getString("location"),
                            String.format(Locale.US, "%.2f",b.getDouble("total_price")),b.getString("payment_status"),b.getString("booking_no"),b.getString("longitude"),b.getString("latitude")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                alert.showAlertDialog(UpdateBooking.this, "Failed", "No valid reply from the server", false);
            } return null;
        }
        @Override
        protected void onPostExecute(String result) {
            // This runs at most once, since each run adds one entry at most. When loading failed,
            // the list is empty, so no field is filled and GetServices never starts.
            for(int i = 0; i<listItems.size(); i++){
                bk_no.setText(listItems.get(i).bk1);
                bd_price.setText(listItems.get(i).tp1);
                bd_date.setText(listItems.get(i).dt1);
                bd_time.setText(listItems.get(i).tm1);
                bd_location.setText(listItems.get(i).lc1);
                // Remembers the loaded location text so the save task can tell whether the user
                // picked a new place.
                previousLocation = listItems.get(i).lc1;
                ArrayAdapter myService = (ArrayAdapter) spinner_service.getAdapter();
                // getPosition returns -1 when the booking's service is not one of the two spinner
                // entries.
                int servicePosition = myService.getPosition(listItems.get(i).serv1);
                spinner_service.setSelection(servicePosition);
                ArrayAdapter myNumber = (ArrayAdapter) spinner_number.getAdapter();
                int numberPosition = myNumber.getPosition(listItems.get(i).no1);
                spinner_number.setSelection(numberPosition);
                // savedPackage must be set before GetServices runs, because its onPostExecute
                // selects the package by this name.
                savedPackage = listItems.get(i).pack1;
                savedLongitude = listItems.get(i).longi;
                savedLatitude = listItems.get(i).lati;
                // Packages are fetched only after the booking details arrive, which guarantees
                // savedPackage is filled when the package spinner selection is made.
                new GetServices().execute();
            }
        }
    }
}
