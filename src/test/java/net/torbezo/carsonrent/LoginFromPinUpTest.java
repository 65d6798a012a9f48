/*
 * Drives the login screen end to end against the site that Host.site serves on port 8765. Each
 * test types into the two fields, clicks the button, and then checks the session, the toasts and
 * any started screens. Requests run inline and their results arrive when the main looper is idled,
 * so every assertion sees finished work. Each test begins logged out because Robolectric gives
 * every test fresh preferences.
 */
package net.torbezo.carsonrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginFromPinUpTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LoginFromPinUp activity;

    @Before
    public void setUp() throws Exception {
        // Must run before buildActivity, so that the package info already holds the certificate
        // when the activity is created.
        Host.install();
        // Reuses a running server kept in the system properties, which outlive each test's
        // sandbox, and starts a new one only when none is there.
        Host.site();
        // AsyncTask work then runs on the calling thread, so the request has finished by the time
        // performClick returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(LoginFromPinUp.class).setup().get();
    }

    private void logIn(String email, String password) {
        field(R.id.useremail).setText(email);
        field(R.id.userpass).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        // Runs what was posted to the main thread, such as the task's result and any toast or
        // activity start.
        ShadowLooper.idleMainLooper();
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void typeOneAccountLogsInAndOpensMainWithName() {
        logIn("bob@example.com", "bob123");
        SessionManager session = new SessionManager(app);
        assertTrue(session.isLoggedIn());
        // "0" is SessionManager.KEY_ID; the expected id and name come from the matching account in
        // the site's data.
        assertEquals("2", session.getUserDetails().get("0"));
        assertEquals("Bob", session.getUserDetails().get("name"));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Exactly NEW_TASK plus CLEAR_TASK is expected, so the login screen does not stay beneath
        // the main screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    @Test
    public void typeZeroAccountLogsInAndClosesScreen() {
        logIn("ann@example.com", "ann123");
        assertTrue(new SessionManager(app).isLoggedIn());
        assertEquals("", new SessionManager(app).getUserName());
        assertTrue(activity.isFinishing());
        // A type-0 login is expected only to finish this screen, with no name stored and no screen
        // started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void siteRefusalsToastTheirMessage() {
        logIn("bob@example.com", "wrong");
        assertEquals("Login Failed.Invalid Username or Password", ShadowToast.getTextOfLatestToast());
        // The second refusal comes from an account the site marks inactive. Neither refusal may
        // store a session or close the screen.
        logIn("carl@example.com", "carl123");
        assertEquals("Your account is inactive. Check your email for activation code!", ShadowToast.getTextOfLatestToast());
        assertFalse(new SessionManager(app).isLoggedIn());
        assertFalse(activity.isFinishing());
    }

    /** Encryption reads the device's clock, which Robolectric keeps near 1970 */
    @Test
    @Config(instrumentedPackages = "net.torbezo.carsonrent.Encryption")
    public void keyFromFarOffClockIsInvalidRequest() {
        // Instrumenting the Encryption class is what makes it see Robolectric's clock, so the
        // key's time lies far outside the 300 seconds either side that the site accepts.
        logIn("bob@example.com", "bob123");
        assertEquals("Sending invalid request. Please check your time and try again or contact us.", ShadowToast.getTextOfLatestToast());
        assertFalse(new SessionManager(app).isLoggedIn());
    }

    @Test
    public void unreachableSiteIsProblemWithRequest() throws Exception {
        // Stopping the site also removes the stored server, so the next setUp starts a new one;
        // this request then fails to connect.
        Host.stopSite();
        logIn("bob@example.com", "bob123");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Problem with request.Please contact us."));
        assertFalse(new SessionManager(app).isLoggedIn());
    }

    @Test
    public void emptyFieldsAreRequired() {
        logIn("", "");
        assertEquals("Required", field(R.id.useremail).getError());
        assertEquals("Required", field(R.id.userpass).getError());
        // An error set on a field stays until it is cleared, so it is reset here so that the next
        // attempt is judged only on what that attempt sets.
        field(R.id.userpass).setError(null);
        logIn("", "bob123");
        assertEquals("Required", field(R.id.useremail).getError());
        assertNull(field(R.id.userpass).getError());
        field(R.id.useremail).setError(null);
        logIn("bob@example.com", "");
        assertNull(field(R.id.useremail).getError());
        assertEquals("Required", field(R.id.userpass).getError());
        // No toast means no request was sent while a field was empty.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineOpensNetworkError() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        logIn("bob@example.com", "bob123");
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(NetworkError.class.getName(), next.getComponent().getClassName());
        NetworkError screen = Robolectric.buildActivity(NetworkError.class, next).setup().get();
        // The message is expected as the first child of the content frame, which is the root view
        // of layout_networkerror.
        TextView says = (TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(app.getString(R.string.no_connection), says.getText().toString());
        assertFalse(new SessionManager(app).isLoggedIn());
    }

    @Test
    public void signUpOpensRegisterPage() {
        activity.findViewById(R.id.click_to_signup).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Signing up is expected to reuse MainActivity, passing the register page as the "url"
        // extra.
        assertEquals("index.php?display=register", next.getStringExtra("url"));
    }

    @Test
    public void upArrowClosesScreen() {
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
