/*
 * Builds a booking from three spinners (service, guard count 1 to 20, package), date and time
 * dialogs and a place picker, and posts it in a NewBooking task. Package names and unit prices
 * come from a GET in GetServices, which fills list; updateTotalPrice then looks up the selected
 * package in list and writes unit price times count into bd_price and unitPrice, which NewBooking
 * sends as they stand. The date, time and location texts are sent as shown, and latitude and
 * longitude only after a place is picked.
 */
package com.jaldalix.user.myapplication;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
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

/**
 * The home screen: the new-booking form (as on UpdateBooking), and the ways to BookingStatus and
 * Setting. A booking made here is stored under "bookingid" and shown on BookingDetails.
 */
public class Homepage extends Activity {
    TextView bd_price, bd_date, bd_time, bd_location;
    Spinner spinner_service, spinner_number, spinner_package;
    Button hp_book, hp_status, hp_setting;
    /**
     * latitude and longitude stay null until a place is picked; unitPrice is null until
     * updateTotalPrice first runs.
     */
    Double latitude, longitude, unitPrice;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    private static final String PREF_NAME = "Activtiy";
    private static final String KEY_TOKEN_ID = "tokenid";
    private static final String KEY_BOOKING_ID = "bookingid";
    private static final String KEY_STATUS = "status";
    /**
     * Request code that onActivityResult matches to recognise the place picker's result.
     */
    int PLACE_PICKER_REQUEST = 1;
    AlertDialogManager alert = new AlertDialogManager();
    /**
     * Filled by GetServices; read by the package spinner's adapter and by updateTotalPrice.
     */
    ArrayList<Model> list = new ArrayList<Model>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homepage);
        spinner_service = (Spinner) findViewById(R.id.spinner_service);
        spinner_number = (Spinner) findViewById(R.id.spinner_number);
        spinner_package = (Spinner) findViewById(R.id.spinner_package);
        bd_price = (TextView) findViewById(R.id.bd_price);
        bd_date = (TextView) findViewById(R.id.bd_date);
        bd_time = (TextView) findViewById(R.id.bd_time);
        bd_location = (TextView) findViewById(R.id.bd_location);
        hp_book = (Button) findViewById(R.id.hp_book);
        hp_status = (Button) findViewById(R.id.hp_status);
        hp_setting = (Button) findViewById(R.id.hp_setting);

        // The navigation buttons finish this screen, so back from the next one does not return
        // here.
        hp_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), BookingStatus.class));
                finish();
            }
        });
        hp_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), Setting.class));
                finish();
            }
        });

        ArrayList<String> service = new ArrayList<String>();
        // These two strings must match the comparisons in updateTotalPrice, or the price stays
        // 0.00.
        service.add("Armguard");
        service.add("Bodyguard");
        ArrayList<String> number = new ArrayList<String>();
        for (int ii = 1; ii <= 20; ii++) {
            number.add(String.valueOf(ii));
        }
        spinner_service.setAdapter(spinnerAdapter(service));
        spinner_number.setAdapter(spinnerAdapter(number));
        // One listener serves all three spinners, so changing any of them recomputes the total.
        AdapterView.OnItemSelectedListener priceListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                updateTotalPrice();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        };
        spinner_service.setOnItemSelectedListener(priceListener);
        spinner_number.setOnItemSelectedListener(priceListener);
        spinner_package.setOnItemSelectedListener(priceListener);
        // spinner_package has no adapter until this task finishes, so a price computed before then
        // is 0.00.
        new GetServices().execute();

        bd_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final Calendar c = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog(Homepage.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // DatePicker months are zero-based, hence +1; parts are not zero-padded,
                        // so month 0 and day 7 end the text in -1-7.
                        bd_date.setText(year + "-" + (month + 1) + "-" + day);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                // The minimum is now minus one second, so today stays selectable while earlier
                // days are disabled.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                datePickerDialog.show();
            }
        });
        bd_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final Calendar c = Calendar.getInstance();
                new TimePickerDialog(Homepage.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Converts the 24-hour value to 12-hour text: 0 gives 12 AM, 12 gives 12
                        // PM, and 13:05 gives 1:05 PM, the minute padded to two digits.
                        String am_pm = (hourOfDay >= 12) ? "PM" : "AM";
                        int hour = (hourOfDay % 12 == 0) ? 12 : hourOfDay % 12;
                        bd_time.setText(hour + ":" + (minute < 10 ? "0" : "") + minute + " " + am_pm);
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false).show();
            }
        });
        bd_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // When Google Play services is missing or needs repair the exception is only
                // logged, so the tap opens nothing.
                try {
                    Intent intent = new PlacePicker.IntentBuilder().build(getApplicationContext());
                    startActivityForResult(intent, PLACE_PICKER_REQUEST);
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
            }
        });
        hp_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                new NewBooking().execute();
            }
        });
    }

    private ArrayAdapter<String> spinnerAdapter(ArrayList<String> items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, or any other request code, leaves the earlier location and coordinates
        // in place.
        if (requestCode == PLACE_PICKER_REQUEST && resultCode == RESULT_OK) {
            Place place = PlacePicker.getPlace(data, this);
            latitude = place.getLatLng().latitude;
            longitude = place.getLatLng().longitude;
            // This name and address text is what NewBooking sends as location.
            bd_location.setText(place.getName() + " : " + place.getAddress());
        }
    }

    // The same rule as UpdateBooking: the package's armguard or bodyguard price times the number.
    public void updateTotalPrice() {
        // String.valueOf turns a missing selection into the text null, which matches no package.
        String sService = String.valueOf(spinner_service.getSelectedItem());
        String sPackage = String.valueOf(spinner_package.getSelectedItem());
        Double number = Double.valueOf(spinner_number.getSelectedItem().toString());
        Double price = 0.0;
        // A zero-priced fallback, so an unmatched package gives a price and unitPrice of 0.0
        // instead of failing.
        Model p = new Model(0, "", 0.0, 0.0);
        for (int i = 0; i < list.size(); i++) {
            // Matches on the package name, the first equal entry winning; with an armguard price
            // of 150.0 and 3 guards the total is 450.00.
            if (list.get(i).packageName.equals(sPackage)) {
                p = list.get(i);
                break;
            }
        }
        if (sService.equals("Armguard")) {
            unitPrice = p.armguardPrice;
            price = p.armguardPrice * number;
        } else if (sService.equals("Bodyguard")) {
            unitPrice = p.bodyguardPrice;
            price = p.bodyguardPrice * number;
        }
        // Locale.US keeps the decimal point a dot, since this text is posted as total_price.
        bd_price.setText(String.format(Locale.US, "%.2f", price));
    }

    private class NewBooking extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
            HashMap<String, String> params = new HashMap<String, String>();
            // The id stored at login, or the literal null when absent.
            params.put("user_id", sharedPreferences.getString(KEY_TOKEN_ID, "null"));
            params.put("service", String.valueOf(spinner_service.getSelectedItem()));
            params.put("no_of_guard", String.valueOf(spinner_number.getSelectedItem()));
            params.put("package", String.valueOf(spinner_package.getSelectedItem()));
            // total_price is the displayed text, so it reflects the last updateTotalPrice run.
            params.put("total_price", bd_price.getText().toString());
            // A Double converts through String.valueOf, e.g. 150.0, or null before any price is
            // computed; latitude and longitude likewise.
            params.put("unit_price", String.valueOf(unitPrice));
            params.put("e_date", bd_date.getText().toString());
            params.put("e_time", bd_time.getText().toString());
            params.put("latitude", String.valueOf(latitude));
            params.put("longitude", String.valueOf(longitude));
            params.put("location", bd_location.getText().toString());
            return new HttpHandler().sendPostRequest(link.Booking, params);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jsonObj = new JSONObject(result);
                // Status 0 shows the server's msg and keeps the form; any other status counts as a
                // new booking.
                if (jsonObj.getInt(KEY_STATUS) == 0) {
                    alert.showAlertDialog(Homepage.this, "Failed", jsonObj.getString("msg"), false);
                } else {
                    sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
                    editor = sharedPreferences.edit();
                    // The new booking's id from data.id is committed synchronously before
                    // BookingDetails starts.
                    editor.putString(KEY_BOOKING_ID, jsonObj.getJSONObject("data").getString("id"));
                    editor.commit();
                    startActivity(new Intent(getApplicationContext(), BookingDetails.class));
                    finish();
                }
            } catch (JSONException e) {
                // An unparsable reply, such as the empty one from a failed request, is only
                // logged, so nothing visible happens.
                e.printStackTrace();
            }
        }
    }

    public class GetServices extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... arg0) {
            String jsonStr = new HttpHandler().sendGetRequest(link.Packages);
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                // Only status 1 adds packages; otherwise list stays empty and every price is 0.00.
                if (jsonObj.getInt(KEY_STATUS) == 1) {
                    JSONArray packages = jsonObj.getJSONArray("data");
                    for (int i = 0; i < packages.length(); i++) {
                        JSONObject c = packages.getJSONObject(i);
                        // Model takes the bodyguard price before the armguard price, so swapping
                        // these keys would swap the two services' prices.
                        list.add(new Model(c.getInt("id"), c.getString("package"), c.getDouble("bodyguard_price"), c.getDouble("armguard_price")));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The parsed packages travel through list, so the task's result is unused.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // ArrayAdapter shows each Model through toString, that is its package name.
            ArrayAdapter<Model> adapter = new ArrayAdapter<Model>(Homepage.this, android.R.layout.simple_spinner_item, list);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_package.setAdapter(adapter);
            // Recomputes so the price reflects the first package once packages are available.
            updateTotalPrice();
        }
    }
}
