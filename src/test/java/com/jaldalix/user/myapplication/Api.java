/*
 * Test helpers shared by the Robolectric tests. They run one stub API server whose address is
 * published through system properties, and make direct form and multipart calls to it that set up
 * users, bookings and receipts without the screens. They also give access to the app's preference
 * file and provide a polling wait that runs the main looper. Helpers that create records store
 * their ids in the preferences, so a screen built afterwards acts on them.
 */
package com.jaldalix.user.myapplication;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import apistub.ApiServer;

import java.io.ByteArrayOutputStream;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Test helper: the stub API server (one per JVM, as link reads its address once), calls to it, and waits. */
class Api {
    /**
     * Counts the users made by newUser in this JVM; together with nanoTime it keeps their emails
     * unique.
     */
    private static int users;

    /**
     * Starts the server only while link.site_url is unset, then publishes its address as
     * link.site_url and link.domain_api. It is synchronized so two callers cannot both start one,
     * and later calls only return the stored address.
     */
    static synchronized String site() throws Exception {
        if (System.getProperty("link.site_url") == null) {
            String url = new ApiServer(0, Paths.get("stubs/host/apistub")).siteUrl();
            System.setProperty("link.site_url", url);
            System.setProperty("link.domain_api", url + "/api/");
        }
        return System.getProperty("link.site_url");
    }

    static JSONObject call(String endpoint, String... kv) throws Exception {
        HashMap<String, String> form = new HashMap<>();
        // kv holds key and value pairs in order; an odd count throws on the last kv[i + 1], and a
        // repeated key keeps its last value.
        for (int i = 0; i < kv.length; i += 2) form.put(kv[i], kv[i + 1]);
        return new JSONObject(new HttpHandler().sendPostRequest(site() + "/api/" + endpoint + "?", form));
    }

    static SharedPreferences prefs() {
        // Uses the same file name as the app, so values written here are the ones its screens
        // read.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Activtiy", Context.MODE_PRIVATE);
    }

    /** Registers a new user, stores its id under "tokenid" as a log-in does, and returns it. */
    static String newUser() throws Exception {
        String email = "user" + (++users) + "." + System.nanoTime() + "@example.com";
        call("register", "username", "Aina", "useremail", email, "userpword", "pw", "confirm_password", "pw", "usercontact", "0123");
        String id = call("login", "useremail", email, "userpword", "pw").getJSONObject("data").getString("userID");
        prefs().edit().putString("tokenid", id).commit();
        return id;
    }

    /** Books 2 Basic armguards (150.00 each) for the user, stores the id under "bookingid" and returns it. */
    static String newBooking(String userId) throws Exception {
        String id = call("booking", "user_id", userId, "service", "Armguard", "no_of_guard", "2", "package", "Basic",
                "total_price", "300.00", "unit_price", "150.0", "e_date", "2026-12-20", "e_time", "1:00 PM",
                "location", "KLCC : Kuala Lumpur", "latitude", "3.15", "longitude", "101.71").getJSONObject("data").getString("id");
        prefs().edit().putString("bookingid", id).commit();
        return id;
    }

    /** Uploads a receipt for the booking as UploadImage does, and returns the booking's receipts. */
    static JSONArray receipt(String bookingId, String ref) throws Exception {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("ref_no", ref).addFormDataPart("booking_id", bookingId)
                .addFormDataPart("file", "image.png", RequestBody.create(MediaType.parse("image/*"), png()))
                .build();
        new OkHttpClient().newCall(new Request.Builder().url(site() + "/api/payment?").post(body).build()).execute().close();
        return call("get-payment", "id", bookingId).getJSONArray("data");
    }

    static byte[] png() {
        // Makes a 40×30 image; FollowTest checks for a loaded receipt width of 40 to know this
        // picture arrived.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static JSONObject booking(String id) throws Exception {
        return call("get-orderSummary", "id", id).getJSONArray("data").getJSONObject(0);
    }

    /** Runs the main looper until the condition holds, while AsyncTasks work on their own threads. */
    static void waitFor(BooleanSupplier condition) throws Exception {
        // Polls every 20 ms for at most 10 s. Idling the main looper lets replies posted back from
        // background threads run before each check, and on timeout the test fails.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
        }
        fail("timed out");
    }

    static String next(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so a second call sees the
        // following start; if nothing was started this throws.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}
