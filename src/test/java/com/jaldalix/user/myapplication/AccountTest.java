/*
 * Robolectric tests for sign-up, log-in and the account screens, run against the stub API server
 * that Api starts once per JVM. Each test drives the real activities by typing into their fields
 * and clicking their buttons. It then waits on the main looper for the asynchronous reply and
 * checks the next started activity, the shown toast or dialog, the stored tokenid preference, or
 * the server's own records through Api.call.
 */
package com.jaldalix.user.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @BeforeClass
    public static void server() throws Exception {
        Api.site();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Fills every sign-up field, using a fixed name and contact, and clicks submit; callers wait
     * for the outcome because the reply arrives later.
     */
    private static Activity signUp(String email, String password, String repeat) throws Exception {
        signup screen = Robolectric.buildActivity(signup.class).setup().get();
        type(screen, R.id.et_signupname, "Nur Aina");
        type(screen, R.id.et_signupemail, email);
        type(screen, R.id.et_signuppassword, password);
        type(screen, R.id.et_signuprpassword, repeat);
        type(screen, R.id.et_signupcontact, "0129876543");
        screen.findViewById(R.id.bt_signupsubmit).performClick();
        return screen;
    }

    private static MainActivity logIn(String email, String password) {
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(login, R.id.et_email, email);
        type(login, R.id.et_password, password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void signUpThenLogInStoresTheIdAndOpensHomepage() throws Exception {
        // nanoTime keeps the email unique, because the stub server and its users last for the
        // whole JVM across tests.
        String email = "aina" + System.nanoTime() + "@example.com";
        Activity screen = signUp(email, "secret", "secret");
        Api.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), Api.next(screen));

        MainActivity login = logIn(email, "secret");
        Api.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(Homepage.class.getName(), Api.next(login));
        // Logs in again directly to learn the id the server assigned, which must equal what
        // MainActivity stored under tokenid.
        String id = Api.call("login", "useremail", email, "userpword", "secret").getJSONObject("data").getString("userID");
        assertEquals(id, Api.prefs().getString("tokenid", null));
    }

    @Test
    public void signUpWithTwoPasswordsIsRefusedAndMakesNoUser() throws Exception {
        String email = "two" + System.nanoTime() + "@example.com";
        signUp(email, "secret", "other");
        Api.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The passwords do not match", ShadowToast.getTextOfLatestToast());
        // A status of 0 from log-in shows that the refused sign-up created no account with that
        // email.
        assertEquals(0, Api.call("login", "useremail", email, "userpword", "secret").getInt("status"));
    }

    @Test
    public void wrongPasswordIsRefusedAndStoresNoToken() throws Exception {
        String email = "wrong" + System.nanoTime() + "@example.com";
        Api.call("register", "username", "A", "useremail", email, "userpword", "right", "confirm_password", "right", "usercontact", "1");
        logIn(email, "wrong");
        Api.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Wrong e-mail or password", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Robolectric starts each test with fresh preferences, so any tokenid here could only have
        // come from this refused log-in.
        assertFalse(Api.prefs().contains("tokenid"));
    }

    @Test
    public void settingOpensViewDetails() {
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        setting.findViewById(R.id.st_account).performClick();
        // No wait is needed because the click starts ViewDetails directly, and Api.next consumes
        // that intent.
        assertEquals(ViewDetails.class.getName(), Api.next(setting));
    }

    @Test
    public void viewDetailsShowsTheAccount() throws Exception {
        // newUser registers the name Aina and the contact 0123 and stores the tokenid that the
        // screen loads the account with.
        Api.newUser();
        ViewDetails details = Robolectric.buildActivity(ViewDetails.class).setup().get();
        Api.waitFor(() -> text(details, R.id.tv_name).length() > 0);
        assertEquals("Aina", text(details, R.id.tv_name));
        assertEquals("0123", text(details, R.id.tv_contact));
        assertEquals(Api.call("get-account", "user_id", Api.prefs().getString("tokenid", null))
                .getJSONObject("data").getString("useremail"), text(details, R.id.tv_email));
    }

    @Test
    public void editDetailsSavesANewContactThatViewDetailsShows() throws Exception {
        Api.newUser();
        EditDetails edit = Robolectric.buildActivity(EditDetails.class).setup().get();
        // Typing only after the name has loaded keeps the screen's asynchronous load from
        // overwriting the new contact.
        Api.waitFor(() -> text(edit, R.id.ed_name).length() > 0);
        type(edit, R.id.ed_contact, "0199999999");
        edit.findViewById(R.id.ed_save).performClick();
        Api.waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);
        assertEquals(ViewDetails.class.getName(), Api.next(edit));

        // A fresh ViewDetails reloads from the server, so seeing the new contact proves the edit
        // was saved there and not only shown.
        ViewDetails details = Robolectric.buildActivity(ViewDetails.class).setup().get();
        Api.waitFor(() -> text(details, R.id.tv_contact).length() > 0);
        assertEquals("0199999999", text(details, R.id.tv_contact));
        // No alert dialog means neither screen reported a failure.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
