/*
 * Robolectric tests of booking, updating a booking, payment and receipt upload against the stub
 * API server. Api creates users and bookings and stores their ids in the preferences. Each screen
 * is then built and driven through its spinners, pickers and buttons, and the test waits for the
 * asynchronous reply. Results are checked both in the views and in the server's records through
 * Api.call, so a test fails whether the wrong value is shown or the wrong value is sent. Several
 * helpers here are reused by FollowTest.
 */
package com.jaldalix.user.myapplication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    @BeforeClass
    public static void server() throws Exception {
        Api.site();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The package spinner fills in only after a server reply, so callers wait for it before
     * selecting anything.
     */
    static Homepage homepage() throws Exception {
        Homepage home = Robolectric.buildActivity(Homepage.class).setup().get();
        Api.waitFor(() -> ((Spinner) home.findViewById(R.id.spinner_package)).getCount() > 0);
        return home;
    }

    static void select(Activity activity, int spinner, int position) throws Exception {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        // Idling for 100 ms lets the spinner's posted selection callback run and update the price
        // before the caller reads it.
        shadowOf(activity.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    static String alertMessage() throws Exception {
        // The wait needs a non-empty message, not just a dialog.
        Api.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().length() > 0);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void homepageBooksAndBookingDetailsShowsIt() throws Exception {
        String user = Api.newUser();
        Homepage home = homepage();
        select(home, R.id.spinner_service, 1);
        select(home, R.id.spinner_number, 2);
        select(home, R.id.spinner_package, 1);
        // Service position 1, number position 2 and package position 1 are stored below as
        // Bodyguard, 3 guards and Premium, priced at 540.00.
        assertEquals("540.00", text(home, R.id.bd_price));

        home.findViewById(R.id.bd_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 2027, 0, 15 is stored as 2027-1-15, with the month
        // one-based and unpadded.
        date.updateDate(2027, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(home.getMainLooper()).idle();
        home.findViewById(R.id.bd_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 14:05 in 24-hour form is stored as 2:05 PM.
        time.updateTime(14, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        home.findViewById(R.id.bd_location).performClick();
        Intent picker = shadowOf(home).getNextStartedActivity();
        // Returns a place as the location picker does; the booking stores it as name : address and
        // keeps the latitude.
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("name", "Menara KL")
                .putExtra("address", "Jalan Punchak").putExtra("latitude", 3.1528).putExtra("longitude", 101.7038));
        home.findViewById(R.id.hp_book).performClick();

        Api.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(BookingDetails.class.getName(), Api.next(home));
        // Homepage stores the new booking's id under bookingid, and it must match the server's
        // only pending booking for this user.
        String id = Api.prefs().getString("bookingid", null);
        JSONObject booking = Api.call("get-pendingStatus", "user_id", user).getJSONArray("data").getJSONObject(0);
        assertEquals(id, booking.getString("id"));
        assertEquals("Bodyguard", booking.getString("service"));
        assertEquals("Premium", booking.getString("package"));
        assertEquals(3, booking.getInt("no_of_guard"));
        assertEquals(540.0, booking.getDouble("total_price"), 0.001);
        assertEquals("2027-1-15", booking.getString("e_date"));
        assertEquals("2:05 PM", booking.getString("e_time"));
        assertEquals("Menara KL : Jalan Punchak", booking.getString("location"));
        assertEquals("3.1528", booking.getString("latitude"));

        // BookingDetails reads that stored id, so it shows the same booking's number, package and
        // price.
        BookingDetails details = Robolectric.buildActivity(BookingDetails.class).setup().get();
        Api.waitFor(() -> text(details, R.id.book_no).length() > 0);
        assertEquals(booking.getString("booking_no"), text(details, R.id.book_no));
        assertEquals("Premium", text(details, R.id.pack));
        assertEquals("540.00", text(details, R.id.prc));
    }

    @Test
    public void homepageWithoutDateOrPlaceIsRefused() throws Exception {
        String user = Api.newUser();
        // The refusal must leave the server with no pending booking for the user.
        homepage().findViewById(R.id.hp_book).performClick();
        assertEquals("Please fill in the date", alertMessage());
        assertEquals(0, Api.call("get-pendingStatus", "user_id", user).getJSONArray("data").length());
    }

    @Test
    public void updateBooking2SavesTheNumberAndTheNewPrice() throws Exception {
        String id = Api.newBooking(Api.newUser());
        UpdateBooking2 update = Robolectric.buildActivity(UpdateBooking2.class).setup().get();
        Api.waitFor(() -> ((Spinner) update.findViewById(R.id.spinner_package)).getCount() > 0);
        // Position 3 means 4 guards; at the Basic 150.00 each that newBooking uses, 4 × 150.00 =
        // 600.00.
        select(update, R.id.spinner_number, 3);
        assertEquals("600.00", text(update, R.id.bd_price));
        update.findViewById(R.id.bd_save).performClick();
        Api.waitFor(() -> shadowOf(update).peekNextStartedActivity() != null);
        assertEquals(BookingDetails.class.getName(), Api.next(update));
        assertEquals(4, Api.booking(id).getInt("no_of_guard"));
        assertEquals(600.0, Api.booking(id).getDouble("total_price"), 0.001);
        // The latitude is unchanged, so saving the guard count keeps the stored location.
        assertEquals("3.15", Api.booking(id).getString("latitude"));
    }

    @Test
    public void paymentShowsTheTotal() throws Exception {
        Api.newBooking(Api.newUser());
        payment pay = Robolectric.buildActivity(payment.class).setup().get();
        Api.waitFor(() -> text(pay, R.id.totalAmount).equals("MYR 300.00"));

        // link.OrderSummary is a static field shared by every later test in the JVM, so the
        // finally block must restore it.
        String summary = link.OrderSummary;
        // Points the order summary request at an address where it fails, to reach the screen's
        // alert for a missing reply.
        link.OrderSummary = "http://127.0.0.1:1/api/get-orderSummary?";
        try {
            Robolectric.buildActivity(payment.class).setup();
            assertEquals("No valid reply from the server", alertMessage());
        } finally {
            link.OrderSummary = summary;
        }
    }

    @Test
    public void bookingSuccessShowsTheNumberThatBookingDetailsStored() throws Exception {
        String id = Api.newBooking(Api.newUser());
        BookingDetails details = Robolectric.buildActivity(BookingDetails.class).setup().get();
        // BookingSuccess is built only after BookingDetails has stored bookingnum, the value it
        // shows.
        Api.waitFor(() -> Api.prefs().getString("bookingnum", null) != null);
        BookingSuccess success = Robolectric.buildActivity(BookingSuccess.class).setup().get();
        assertEquals(Api.booking(id).getString("booking_no"), text(success, R.id.bkid));
    }

    /** Opens the screen, picks a gallery image in its dialog as a user does, and waits for the compressed copy. */
    static <T extends UploadImage> T pickImage(Class<T> screen) throws Exception {
        T upload = Robolectric.buildActivity(screen).setup().get();
        // Item 0 of the screen's opening dialog must start an ACTION_PICK, which is checked next.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(upload).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Clearing the pick intent leaves peekNextStartedActivity seeing only the screen's later
        // navigation.
        shadowOf(upload).clearNextStartedActivities();
        File image = File.createTempFile("receipt", ".png");
        Files.write(image.toPath(), Api.png());
        // Delivers the written PNG's file Uri as the pick result; picturePath becomes non-null
        // once the compressed copy exists.
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        Api.waitFor(() -> upload.picturePath != null);
        return upload;
    }

    @Test
    public void uploadImageSendsThePickedImageWithItsReference() throws Exception {
        String id = Api.newBooking(Api.newUser());
        UploadImage upload = pickImage(UploadImage.class);
        ((TextView) upload.findViewById(R.id.refID)).setText("TXN-2231");
        upload.findViewById(R.id.uisave).performClick();
        Api.waitFor(() -> shadowOf(upload).peekNextStartedActivity() != null);
        assertEquals(payment.class.getName(), Api.next(upload));

        JSONObject receipt = Api.call("get-payment", "id", id).getJSONArray("data").getJSONObject(0);
        assertEquals("TXN-2231", receipt.getString("ref_no"));
        byte[] stored = readUrl(Api.site() + receipt.getString("receipt"));
        // The stored file must equal the compressed copy byte for byte, and the booking then reads
        // Paid.
        assertArrayEquals(Files.readAllBytes(upload.picturePath.toPath()), stored);
        assertEquals("Paid", Api.booking(id).getString("payment_status"));
    }

    @Test
    public void uploadImageWithoutAReferenceShowsTheRefusal() throws Exception {
        String id = Api.newBooking(Api.newUser());
        UploadImage upload = pickImage(UploadImage.class);
        upload.findViewById(R.id.uisave).performClick();
        // The refusal appears as a dialog whose view is a TextView, so the wait checks for both
        // before reading its text.
        Api.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof TextView);
        assertEquals("Payment Failed: Please fill in the reference number",
                ((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
        assertEquals(0, Api.call("get-payment", "id", id).getJSONArray("data").length());

        // Without a picked image, a filled reference still fails with the Payment Failed toast and
        // stores nothing.
        UploadImage noImage = Robolectric.buildActivity(UploadImage.class).setup().get();
        ((TextView) noImage.findViewById(R.id.refID)).setText("TXN-2231");
        noImage.findViewById(R.id.uisave).performClick();
        Api.waitFor(() -> "Payment Failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, Api.call("get-payment", "id", id).getJSONArray("data").length());
    }

    static byte[] readUrl(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void viewImageListsTwoReceiptsAndDeletesOne() throws Exception {
        String id = Api.newBooking(Api.newUser());
        Api.receipt(id, "REF-A");
        // Receipts come back in upload order, so index 1 holds REF-B's id.
        String second = Api.receipt(id, "REF-B").getJSONObject(1).getString("id");
        ViewImage list = Robolectric.buildActivity(ViewImage.class).setup().get();
        ListView rows = list.findViewById(R.id.imgList);
        Api.waitFor(() -> rows.getAdapter() != null);
        assertEquals(2, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("REF-B", ((TextView) row.findViewById(R.id.il_ref)).getText().toString());

        row.findViewById(R.id.il_delete).performClick();
        // The delete control starts ViewImage again with the receipt id as ImgID. Building a
        // screen from that intent carries out the delete and then reopens the list.
        Intent delete = shadowOf(list).getNextStartedActivity();
        assertEquals(second, delete.getStringExtra("ImgID"));
        ViewImage again = Robolectric.buildActivity(ViewImage.class, delete).setup().get();
        Api.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(ViewImage.class.getName(), Api.next(again));
        JSONArray left = Api.call("get-payment", "id", id).getJSONArray("data");
        assertEquals(1, left.length());
        assertEquals("REF-A", left.getJSONObject(0).getString("ref_no"));
    }
}
