/*
 * Checks MainActivity's pages, drawer, toolbar menu, refresh and offline handling. Before each
 * test, Host.install sets the certificate and Host.site serves the site on port 8765. Pages are
 * read from the fragment in R.id.container through the WebView shadow's last loaded URL, and
 * Host.fetch requests that same address, which shows whether the site accepted its keys and what
 * the page holds. Login is simulated by writing the session directly rather than going through the
 * login screen.
 */
package net.torbezo.carsonrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.install();
        Host.site();
    }

    /**
     * setup runs create, start, resume and visible; idling the looper then lets work posted during
     * those steps finish.
     */
    private void start(Intent intent) {
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
    }

    private String page() {
        // The fragment's view is the WebView that MainFragment builds, and its shadow reports the
        // URL it was last asked to load.
        return shadowOf((WebView) activity.getFragmentManager().findFragmentById(R.id.container).getView()).getLastLoadedUrl();
    }

    private void drawer(int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        ShadowLooper.idleMainLooper();
    }

    private void menu(int item) {
        activity.toolbar.getMenu().performIdentifierAction(item, 0);
        ShadowLooper.idleMainLooper();
    }

    private void refresh() {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(MainActivity.swipeRefreshLayout, "mListener")).onRefresh();
        ShadowLooper.idleMainLooper();
    }

    private String nextScreen() {
        // Takes the next started intent off the shadow's queue, so each call checks a different
        // start, and it throws when nothing was started.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    private void logIn() {
        // Writes the same session a login would, for account id 2 of type 1, with the name set
        // separately.
        new SessionManager(app).createLoginSession("2", "bob@example.com", "1");
        new SessionManager(app).setUserName("Bob");
    }

    private TextView header() {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.username);
    }

    @Test
    public void startShowsHomePageWithKeysHidesHeaderAndLogsKeyHash() throws Exception {
        start(null);
        // When logged out, the key pair comes first and its value ends in an encoded newline
        // (%0A), while id and tkey are empty.
        assertTrue(page().matches("http://localhost:8765/index\\.php\\?display=home&key=\\w+%0A&id=&tkey="));
        // The site serves a page only when the key's time is within its window, so this content
        // shows that the key was accepted.
        assertTrue(Host.fetch(page()).contains("All Cars"));
        assertEquals(View.GONE, header().getVisibility());
        // The first message logged under the tag "KeyHash:" must equal this exact value, including
        // the trailing newline.
        assertEquals("EZZqucCZ+Pq++sVMCNW+K9jJA68=\n", ShadowLog.getLogsForTag("KeyHash:").get(0).msg);
    }

    @Test
    public void startWelcomesUserOnIntentPage() {
        logIn();
        start(new Intent(app, MainActivity.class).putExtra("url", "index.php?display=register"));
        assertEquals(View.VISIBLE, header().getVisibility());
        assertEquals("Welcome Bob", header().getText().toString());
        // When logged in, id=2 follows the page's query directly and tkey comes next.
        assertTrue(page().startsWith("http://localhost:8765/index.php?display=register&id=2&tkey="));
    }

    @Test
    public void offlineShowsDialogAtStartOnMenuPageAndOnRefresh() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.no_connection), shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
        menu(R.id.action_search);
        // With no network, the toolbar's search item is expected to show the dialog again.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        refresh();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // While offline, no fragment is ever added, no reload happens and the spinner must not be
        // left running.
        assertNull(activity.getFragmentManager().findFragmentById(R.id.container));
        assertEquals(0, shadowOf(activity.mywebview).getReloadInvocations());
        assertFalse(MainActivity.swipeRefreshLayout.isRefreshing());
    }

    @Test
    public void drawerShowsSearchAllCarsAndAbout() throws Exception {
        start(null);
        drawer(R.id.search);
        assertEquals("Search Cars", activity.toolbar.getTitle());
        assertTrue(page().contains("display=search&"));
        drawer(R.id.all);
        assertEquals("All Cars", activity.toolbar.getTitle());
        // The fetched list must include a live car, whatever its owner.
        assertTrue(Host.fetch(page()).contains("Toyota Corolla"));
        drawer(R.id.about);
        assertEquals(View.VISIBLE, activity.mywebview.getVisibility());
        // About is expected to load a bundled asset into the activity's own mywebview rather than
        // into a fragment.
        assertEquals("file:///android_asset/about.html", shadowOf(activity.mywebview).getLastLoadedUrl());
    }

    @Test
    public void drawerShowsYourCarsWhenLoggedIn() throws Exception {
        logIn();
        start(null);
        drawer(R.id.live);
        assertEquals("Your Live Cars", activity.toolbar.getTitle());
        String live = Host.fetch(page());
        // Each list must hold one expected car and lack another, which the site leaves out by
        // owner id or by state.
        assertTrue(live.contains("Honda Civic") && !live.contains("Toyota Corolla"));
        drawer(R.id.submited);
        assertEquals("Your Submitted Cars", activity.toolbar.getTitle());
        String submitted = Host.fetch(page());
        assertTrue(submitted.contains("Ford Focus") && !submitted.contains("Kia Rio"));
    }

    @Test
    public void drawerYourCarsAsksLoggedOutUserToLogIn() {
        start(null);
        drawer(R.id.live);
        // A logged-out user who picks the live list is expected to be sent to the login screen.
        assertEquals(LoginFromPinUp.class.getName(), nextScreen());
    }

    @Test
    public void drawerItemAndButtonOpenNewCar() {
        start(null);
        drawer(R.id.add_new);
        assertEquals(new_car.class.getName(), nextScreen());
        activity.findViewById(R.id.add_your_car).performClick();
        assertEquals(new_car.class.getName(), nextScreen());
    }

    @Test
    public void newCarShowsAddCarPageOrAsksToLogIn() throws Exception {
        // When logged out, new_car calls checkLogin and finish in onCreate, so it is already
        // finishing after setup and the login screen has been started.
        assertTrue(Robolectric.buildActivity(new_car.class).setup().get().isFinishing());
        assertEquals(LoginFromPinUp.class.getName(), nextScreen());
        logIn();
        new_car screen = Robolectric.buildActivity(new_car.class).setup().get();
        String url = shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl();
        // When logged in, it loads the new_car page with id=2 right after the query, which is the
        // order Encryption gives a logged-in user.
        assertTrue(url.startsWith("http://localhost:8765/index.php?display=new_car&id=2&"));
        assertTrue(Host.fetch(url).contains("Add Your Car"));
    }

    @Test
    public void menuShowsLoginAndPagesWhenLoggedOut() {
        start(null);
        assertTrue(activity.toolbar.getMenu().findItem(R.id.login).isVisible());
        // Exactly one of the login and logout items is expected to show, depending on the session.
        assertFalse(activity.toolbar.getMenu().findItem(R.id.logout).isVisible());
        menu(R.id.action_search);
        assertTrue(page().contains("display=search&"));
        menu(R.id.action_home);
        assertTrue(page().contains("display=home&"));
        menu(R.id.login);
        assertEquals(LoginFromPinUp.class.getName(), nextScreen());
    }

    @Test
    public void menuLogoutEndsSession() {
        logIn();
        start(null);
        assertTrue(activity.toolbar.getMenu().findItem(R.id.logout).isVisible());
        assertFalse(activity.toolbar.getMenu().findItem(R.id.login).isVisible());
        menu(R.id.logout);
        assertFalse(new SessionManager(app).isLoggedIn());
        // logoutUser clears the whole file, so the id stored under "0" is gone as well.
        assertNull(new SessionManager(app).getUserDetails().get("0"));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Only CLEAR_TASK is checked here, although logoutUser sets NEW_TASK as well.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void refreshReloadsShownPageAndStopsSpinner() {
        start(null);
        refresh();
        // One refresh must reload the fragment's WebView once and stop the spinner.
        assertEquals(1, shadowOf((WebView) activity.getFragmentManager().findFragmentById(R.id.container).getView()).getReloadInvocations());
        assertFalse(MainActivity.swipeRefreshLayout.isRefreshing());
        drawer(R.id.about);
        refresh();
        // While the about page is shown, refresh reloads mywebview instead, once.
        assertEquals(1, shadowOf(activity.mywebview).getReloadInvocations());
    }

    @Test
    public void facebookAddressByFacebookApp() {
        start(null);
        assertEquals("https://www.facebook.com/ExampleCollegePage/", activity.getFacebookPageURL(app));
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.versionCode = 3002849;
        shadowOf(app.getPackageManager()).installPackage(facebook);
        // A package named as the app is installed in the shadow package manager: below version
        // code 3002850 the page link form is expected, and from 3002850 on the facewebmodal form.
        assertEquals("fb://page/ExampleCollegePage", activity.getFacebookPageURL(app));
        facebook.versionCode = 3002850;
        shadowOf(app.getPackageManager()).installPackage(facebook);
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/ExampleCollegePage/", activity.getFacebookPageURL(app));
    }
}
