/*
 * Checks that each control on the booking status screen starts the activity it is tied to,
 * clicking both the image and the label for the pending and approved lists.
 */
package com.jaldalix.user.myapplication;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookingStatusTest {

    /**
     * Builds a new screen for every click, so the only started activity is the one that click
     * caused.
     */
    private String opens(int id) {
        BookingStatus status = Robolectric.buildActivity(BookingStatus.class).setup().get();
        status.findViewById(id).performClick();
        return Api.next(status);
    }

    @Test
    public void eachControlOpensTheScreenItNames() {
        assertEquals(PendingStatus.class.getName(), opens(R.id.img_pending));
        assertEquals(PendingStatus.class.getName(), opens(R.id.pending));
        assertEquals(ApprovedStatus.class.getName(), opens(R.id.img_approved));
        assertEquals(ApprovedStatus.class.getName(), opens(R.id.approved));
        assertEquals(Homepage.class.getName(), opens(R.id.imageView_home));
    }
}
