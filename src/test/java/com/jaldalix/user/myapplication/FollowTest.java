/*
 * Robolectric tests that follow a booking after it is made. They cover the pending list and its
 * order summary, cancelling, changing the service, viewing and replacing receipts, the approved
 * screens, and the refusals that list screens show. Records are set up directly on the stub server
 * through Api, and screens are built and waited on until their lists or fields load. Outcomes are
 * checked in views, started activities, preferences and the server's records. Text and waiting
 * helpers are shared with BookingTest.
 */
package com.jaldalix.user.myapplication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.nio.file.Files;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FollowTest {

    @BeforeClass
    public static void server() throws Exception {
        Api.site();
    }

    /**
     * A null adapter means the list's server reply has not arrived yet.
     */
    private static ListView loadedList(Activity screen, int id) throws Exception {
        ListView list = screen.findViewById(id);
        Api.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static String rowText(ListView list, int position, int id) {
        // Builds a new row view for the position instead of reading one already laid out, so rows
        // are checked without a layout pass.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static void waitForNext(Activity screen, Class<?> next) throws Exception {
        Api.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(next.getName(), Api.next(screen));
    }

    @Test
    public void pendingStatusListsBookingsAndOpensTheOneTapped() throws Exception {
        String user = Api.newUser();
        String first = Api.newBooking(user), second = Api.newBooking(user);
        PendingStatus pending = Robolectric.buildActivity(PendingStatus.class).setup().get();
        ListView list = loadedList(pending, R.id.listview_as);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(Api.booking(first).getString("booking_no"), rowText(list, 0, R.id.bk_text));
        assertEquals(Api.booking(second).getString("booking_no"), rowText(list, 1, R.id.bk_text));

        // The item click is handled at once: it stores the tapped booking's id and opens
        // orderSummary with no wait.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(second, Api.prefs().getString("bookingid", null));
        assertEquals(orderSummary.class.getName(), Api.next(pending));
    }

    @Test
    public void orderSummaryShowsTheBookingAndCancelsItWithYes() throws Exception {
        String id = Api.newBooking(Api.newUser());
        orderSummary summary = Robolectric.buildActivity(orderSummary.class).setup().get();
        Api.waitFor(() -> BookingTest.text(summary, R.id.bkNo).length() > 0);
        assertEquals(Api.booking(id).getString("booking_no"), BookingTest.text(summary, R.id.bkNo));
        // 300.00 is newBooking's total of 2 guards at 150.00 each, and the status is Unpaid
        // because no receipt was uploaded.
        assertEquals("RM300.00", BookingTest.text(summary, R.id.tp));
        assertEquals("Unpaid", BookingTest.text(summary, R.id.ps));
        summary.findViewById(R.id.mkPayment).performClick();
        assertEquals(payment.class.getName(), Api.next(summary));

        summary.findViewById(R.id.cancel).performClick();
        // Confirming the cancel deletes the booking, after which the server reports it missing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForNext(summary, PendingStatus.class);
        assertEquals("Booking not found", Api.call("get-orderSummary", "id", id).getString("msg"));
    }

    @Test
    public void updateBookingSavesTheServiceAndTheNewPrice() throws Exception {
        String id = Api.newBooking(Api.newUser());
        Locale before = Locale.getDefault();
        // Germany writes decimals with a comma, so the 200.00 check shows the price text does not
        // follow the default locale; the finally block restores the locale because the default is
        // JVM-wide.
        Locale.setDefault(Locale.GERMANY);
        try {
            UpdateBooking update = Robolectric.buildActivity(UpdateBooking.class).setup().get();
            Api.waitFor(() -> ((Spinner) update.findViewById(R.id.spinner_package)).getCount() > 0);
            // Service position 1 is Bodyguard; with newBooking's 2 guards on Basic this gives
            // 200.00.
            BookingTest.select(update, R.id.spinner_service, 1);
            assertEquals("200.00", BookingTest.text(update, R.id.bd_price));
            update.findViewById(R.id.bd_save).performClick();
            waitForNext(update, orderSummary.class);
        } finally {
            Locale.setDefault(before);
        }
        assertEquals("Bodyguard", Api.booking(id).getString("service"));
        assertEquals(200.0, Api.booking(id).getDouble("total_price"), 0.001);
    }

    @Test
    public void viewPaymentOpensViewReceiptOnTheReceiptTapped() throws Exception {
        String id = Api.newBooking(Api.newUser());
        Api.receipt(id, "REF-A");
        JSONObject second = Api.receipt(id, "REF-B").getJSONObject(1);
        ViewPayment payments = Robolectric.buildActivity(ViewPayment.class).setup().get();
        ListView list = loadedList(payments, R.id.imgList);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("REF-B", rowText(list, 1, R.id.il_ref));

        // Tapping the row's image stores its path and id and opens ViewReceipt.
        list.getAdapter().getView(1, null, list).findViewById(R.id.il_image).performClick();
        waitForNext(payments, ViewReceipt.class);
        assertEquals(second.getString("receipt"), Api.prefs().getString("path", null));
        assertEquals(second.getString("id"), Api.prefs().getString("paymentid", null));
        ViewReceipt receipt = Robolectric.buildActivity(ViewReceipt.class).setup().get();
        ImageView image = receipt.findViewById(R.id.image_receipt);
        // The receipt image loads asynchronously; a bitmap 40 pixels wide is the one Api.png
        // uploaded.
        Api.waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 40);
    }

    @Test
    public void updatePaymentReplacesTheReceiptOrShowsTheRefusal() throws Exception {
        String id = Api.newBooking(Api.newUser());
        String receiptId = Api.receipt(id, "REF-OLD").getJSONObject(0).getString("id");
        // UpdatePayment reads the receipt to replace from paymentid, which is set here directly.
        Api.prefs().edit().putString("paymentid", receiptId).commit();

        UpdatePayment empty = BookingTest.pickImage(UpdatePayment.class);
        empty.findViewById(R.id.uisave).performClick();
        // The refusal shows the server's msg in UpdatePayment's Failed alert.
        assertEquals("Please fill in the reference number", BookingTest.alertMessage());

        UpdatePayment update = BookingTest.pickImage(UpdatePayment.class);
        ((TextView) update.findViewById(R.id.refID)).setText("REF-NEW");
        update.findViewById(R.id.uisave).performClick();
        waitForNext(update, ViewReceipt.class);
        // There is still a single receipt at index 0, now with the new reference and image bytes,
        // so it was replaced rather than added.
        JSONObject receipt = Api.call("get-payment", "id", id).getJSONArray("data").getJSONObject(0);
        assertEquals("REF-NEW", receipt.getString("ref_no"));
        assertArrayEquals(Files.readAllBytes(update.picturePath.toPath()),
                BookingTest.readUrl(Api.site() + receipt.getString("receipt")));
    }

    @Test
    public void anApprovedBookingIsFollowedOnTheApprovedScreens() throws Exception {
        String user = Api.newUser();
        String id = Api.newBooking(user);
        Api.receipt(id, "REF-PAID");
        // Approval with bodyguards 1 and 2 removes the booking from the pending list.
        assertEquals(1, Api.call("admin-approve", "id", id, "bodyguards", "1,2").getInt("status"));
        assertEquals(0, Api.call("get-pendingStatus", "user_id", user).getJSONArray("data").length());

        ApprovedStatus approved = Robolectric.buildActivity(ApprovedStatus.class).setup().get();
        ListView bookings = loadedList(approved, R.id.listview_as);
        assertEquals(Api.booking(id).getString("booking_no"), rowText(bookings, 0, R.id.bk_text));
        bookings.performItemClick(bookings.getAdapter().getView(0, null, bookings), 0, 0);
        assertEquals(ApprovedSummary.class.getName(), Api.next(approved));

        ApprovedSummary summary = Robolectric.buildActivity(ApprovedSummary.class).setup().get();
        Api.waitFor(() -> BookingTest.text(summary, R.id.bkNo).length() > 0);
        assertEquals("Approved", BookingTest.text(summary, R.id.bkStatus));
        assertEquals("Paid", BookingTest.text(summary, R.id.ps));

        ApprovedBodyguard guards = Robolectric.buildActivity(ApprovedBodyguard.class).setup().get();
        ListView guardList = loadedList(guards, R.id.imgList);
        // There are two rows, one for each bodyguard id given at approval.
        assertEquals(2, guardList.getAdapter().getCount());
        assertEquals("Lee Wei Ming", rowText(guardList, 1, R.id.a_name));
        guardList.getAdapter().getView(1, null, guardList).findViewById(R.id.a_image).performClick();
        // Tapping a bodyguard's image opens a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        ApprovedPayment payments = Robolectric.buildActivity(ApprovedPayment.class).setup().get();
        ListView paymentList = loadedList(payments, R.id.imgList);
        assertEquals(1, paymentList.getAdapter().getCount());
        // The payment row shows the reference in its a_name view.
        assertEquals("REF-PAID", rowText(paymentList, 0, R.id.a_name));
    }

    @Test
    public void aRefusalOnAListScreenIsShown() throws Exception {
        Api.newBooking(Api.newUser());
        // A second user replaces tokenid while bookingid still names the first user's booking, so
        // ViewPayment is refused.
        Api.newUser();
        Robolectric.buildActivity(ViewPayment.class).setup();
        assertEquals("This booking is not yours", BookingTest.alertMessage());
        assertEquals("Failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // The server has no booking under this id and answers Booking not found.
        Api.prefs().edit().putString("bookingid", "0").commit();
        orderSummary summary = Robolectric.buildActivity(orderSummary.class).setup().get();
        // Counting shown dialogs tells when each screen's refusal has arrived; ApprovedSummary
        // raises the count from 2 to 4.
        Api.waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
        assertEquals("Booking not found", BookingTest.alertMessage());
        ApprovedSummary approved = Robolectric.buildActivity(ApprovedSummary.class).setup().get();
        Api.waitFor(() -> ShadowDialog.getShownDialogs().size() == 4);
        // The pause and idle let any late reply run before checking that neither summary filled
        // its fields after a refusal.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", BookingTest.text(summary, R.id.bkNo));
        assertEquals("", BookingTest.text(approved, R.id.bkNo));
    }
}
