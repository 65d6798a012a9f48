/*
 * Main screen with a navigation drawer, an options menu and the site's pages. fragment_webview
 * shows a page: on API 21 and above it adds a MainFragment to the container frame with the
 * relative path as its "message" argument, and on older versions the activity's own WebView loads
 * the full URL from baseClass.full_url. The first path comes from the "url" intent extra, or is
 * the home page if there is none. Menu and drawer items load other paths, open the login or
 * car-adding screens, or log out, and SessionManager's login state decides which items and header
 * text appear. Swipe-to-refresh reloads whichever web view is visible, and onActivityResult passes
 * a picked image back to the WebView's file chooser callback.
 */
package net.torbezo.carsonrent;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{

    public WebView mywebview;
    /**
     * Static, so it points at the refresh layout of whichever instance ran onCreate last.
     */
    public static SwipeRefreshLayout swipeRefreshLayout;
    ListView mDrawerList;
    Toolbar toolbar;
    DrawerLayout mdrawerlayout;
    FragmentTransaction transaction;
    private TextView status;
    /**
     * Used by getFacebookPageURL, either inside an app link or on its own as the web fallback.
     */
    public static String FACEBOOK_URL = "https://www.facebook.com/ExampleCollegePage/";
    public static String FACEBOOK_PAGE_ID = "ExampleCollegePage";
    /**
     * Request code that lets onActivityResult recognize the file chooser's result.
     */
    private static final int FILECHOOSER_RESULTCODE   = 1;
    /**
     * Set when the WebView asks for a file and cleared after one result is delivered, so a
     * callback receives at most one value.
     */
    private  ValueCallback<Uri> mUploadMessage;
    ProgressBar progressBar;
    String[] mDrawerListItem;
    ActionBarDrawerToggle mDrawerToggle;
    private ProgressDialog pDialog;
    private EditText Username;
    private View view;
    private MenuItem searchmenu;
    private TextView profilname;
    private ImageView profileImg;
    private TypedArray navMenuIcons;
    private Menu menu = null;
    private SearchView searchView;
    /**
     * Reassigned to a fresh instance in several places; it supplies full_url and link_webpage.
     */
    private baseClass baseClasss = new baseClass();
    private String[] navMenuTitles;


    String url;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        setSupportActionBar(toolbar);
        mdrawerlayout = findViewById(R.id.drawer_layout);
        mDrawerListItem = getResources().getStringArray(R.array.menu_items);
        mywebview = findViewById(R.id.webview);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        final SessionManager session = new SessionManager(this);
        // Null when the activity is started without a "url" extra, as the drawer and menu launches
        // in this file do.
        url = getIntent().getStringExtra("url");
        final FrameLayout layout = findViewById(R.id.container);
        // Kept hidden until fragment_webview shows it on API 21 and above.
        layout.setVisibility(View.GONE);
        try
        {
            // Logs, under the KeyHash tag, the Base64 of the SHA digest of each signing
            // certificate of this package; a missing package or algorithm only logs a message, and
            // startup continues.
            PackageInfo info = getPackageManager().getPackageInfo(
                    "net.torbezo.carsonrent",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures)
            {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e("KeyHash:","name not found");
        }
        catch (NoSuchAlgorithmException e)
        {
            Log.e("KeyHash:", "No such alog find");
        }
        // Must run after toolbar and mdrawerlayout are assigned above, because the drawer toggle
        // is built from both.
        drawerlayout();
        if(url == null)
        {
            // Both branches choose the same home path, so login state does not change the default
            // page.
            if(session.isLoggedIn())
            {
                url = "index.php?display=home";
            }
            else
            {
                url = "index.php?display=home";
            }
        }
        /**
         * Check For Internet Connection if found yes then load the page
         * Otherwise show the no connection dialog
         */
        if(baseClass.isConnected(MainActivity.this))
        {
            fragment_webview(url);
        }
        else
        {
            // When offline, no page is loaded and baseClass shows its no-connection dialog
            // instead.
            baseClass.showDialog(MainActivity.this);
        }


        /**
         * Swipe to refresh functionality implements here
         */
        swipeRefreshLayout =
                findViewById(R.id.swipcontainer);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener(){
                    @Override
                    public void onRefresh() {
                        // The reload is posted to this thread's Handler, so it runs after the
                        // refresh callback returns.
                        swipeRefreshLayout.setRefreshing(true);
                        (new Handler()).post(new Runnable(){
                            public void run(){
                                baseClasss = new baseClass();
                                // The line below reloads mywebview when it is visible; otherwise
                                // it reloads the view of the fragment in the container, which is
                                // cast to WebView, so MainFragment's root view has to be a
                                // WebView.
                                if(baseClass.isConnected(MainActivity.this))
                                {
                                    (mywebview.getVisibility() == View.VISIBLE ? mywebview : (WebView)getFragmentManager().findFragmentById(R.id.container).getView()).reload();
                                }
                                else
                                {
                                    baseClass.showDialog(MainActivity.this);
                                }
                                // The spinner stops as soon as the reload is requested, not when
                                // the page finishes loading.
                                swipeRefreshLayout.setRefreshing(false);
                            }});}

                });

        mywebview.getViewTreeObserver().addOnScrollChangedListener(
                new ViewTreeObserver.OnScrollChangedListener(){

                    @Override
                    public void onScrollChanged() {
                        // Uses mywebview's Y position within its parent, not its scroll offset:
                        // the spinner is shown whenever that position is not 0.
                        if(mywebview.getY() == 0)
                        {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        else
                        {
                            swipeRefreshLayout.setRefreshing(true);
                        }
                    }});

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

    }
    public void drawerlayout(){

        final SessionManager session = new SessionManager(this);
        // toggle that opens and closes the drawer from the toolbar
        mDrawerToggle = new ActionBarDrawerToggle(this, mdrawerlayout, toolbar,R.string.navigation_drawer_open,R.string.navigation_drawer_close){
            // Resyncs the toggle icon after the drawer closes.
            public void onDrawerClosed(View view){
                super.onDrawerClosed(view);
                syncState();
            }
        };
        mdrawerlayout.setDrawerListener(mDrawerToggle);
        getSupportActionBar().setHomeButtonEnabled(true);
        mDrawerToggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        // the header shows the user's name only when logged in
        TextView user_name = navigationView.getHeaderView(0).findViewById(R.id.username);
        user_name.setVisibility(View.GONE);
        // The header name stays hidden unless a session exists; when logged in it reads "Welcome "
        // followed by the stored user name.
        if(session.isLoggedIn()) {

            user_name.setVisibility(View.VISIBLE);
            Log.v("AAAAAAA",session.getUserName());
            user_name.setText("Welcome "+session.getUserName());

        }
    }

    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // resync the toggle after a configuration change
        mDrawerToggle.syncState();
    }

    /**
     * Every item first hides the container and shows mywebview; on API 21 and above
     * fragment_webview switches these back, and login and logout leave mywebview showing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        /**
         * NOw we are performing functionality of webview
        */

        FrameLayout layout = findViewById(R.id.container);
        layout.setVisibility(View.GONE);
        mywebview.setVisibility(View.VISIBLE);
        baseClasss = new baseClass();
        if(item.getItemId() == R.id.action_home)
        {
            toolbar.setTitle("Rent A car");
            if(baseClass.isConnected(MainActivity.this))
            {
                fragment_webview("index.php?display=home");
            }
            else
            {
                baseClass.showDialog(MainActivity.this);
            }
        }
        else if(item.getItemId() == R.id.login)
        {
            Intent intent = new Intent(MainActivity.this,
                    LoginFromPinUp.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        else if(item.getItemId() == R.id.logout)
        {
            SessionManager session = new SessionManager(getApplicationContext());
            session.logoutUser();
        }
        else if(item.getItemId() == R.id.action_search)
        {
            toolbar.setTitle("Search a car");
            if(baseClass.isConnected(MainActivity.this))
            {

                fragment_webview("index.php?display=search");
            }
            else
            {
                baseClass.showDialog(MainActivity.this);
            }
        }
        // This switch runs after the if chain above, so only the home button returns true here;
        // all other items, including those handled above, fall through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (mdrawerlayout.isDrawerOpen(mDrawerList)) {
                    mdrawerlayout.closeDrawer(mDrawerList);
                } else {
                    mdrawerlayout.openDrawer(mDrawerList);
                }
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The menu is kept in this.menu; both login and logout are hidden first, so exactly one of
        // them is visible afterwards, chosen by the session.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        this.menu=menu;
        // show either login or logout depending on the session
        menu.findItem(R.id.logout).setVisible(false);
        menu.findItem(R.id.login).setVisible(false);
        SessionManager session = new SessionManager(this);
        if(session.isLoggedIn())
        {
            menu.findItem(R.id.logout).setVisible(true);
        }
        else
        {
            menu.findItem(R.id.login).setVisible(true);
        }

            return true;

    }

    /**
     * Every item ends by closing the drawer and returning true, so the chosen item is shown as
     * selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        FrameLayout layout = findViewById(R.id.container);
        layout.setVisibility(View.GONE);
        mywebview.setVisibility(View.VISIBLE);
        int id = item.getItemId();
        final SessionManager sessionManager = new SessionManager(getApplicationContext());
        if (id == R.id.add_new) {

            Intent intent = new Intent(MainActivity.this,
                    new_car.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        else if(id == R.id.search)
        {
            toolbar.setTitle("Search Cars");
            fragment_webview("index.php?display=search");
        }
        else if(id == R.id.all)
        {
            toolbar.setTitle("All Cars");
            fragment_webview("index.php?display=list");
        }
        else if(id == R.id.live)
        {
            // The live and submitted lists require a session; without one, checkLogin from
            // SessionManager runs instead and no page loads.
            if(sessionManager.isLoggedIn())
            {
                toolbar.setTitle("Your Live Cars");
                // The profile page takes l=1 for live cars and p=1 for submitted cars.
                fragment_webview("index.php?display=profile&l=1");
            }
            else
            {
                sessionManager.checkLogin();
            }
        }
        else if(id == R.id.submited)
        {
            if(sessionManager.isLoggedIn())
            {
                toolbar.setTitle("Your Submitted Cars");
                fragment_webview("index.php?display=profile&p=1");
            }
            else
            {
                sessionManager.checkLogin();
            }
        }
        else if(id == R.id.about)
        {
            toolbar.setTitle("About Developer");
            // Loads a bundled asset straight into mywebview through link_webpage, bypassing the
            // fragment path, so the container stays hidden.
            baseClasss.link_webpage("file:///android_asset/about.html", mywebview, MainActivity.this);
        }


        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    /**
     * Builds a link to the Facebook page: an installed app with version code at or above 3002850
     * gets a facewebmodal link wrapping FACEBOOK_URL, a lower version gets a page link by
     * FACEBOOK_PAGE_ID, and when the app is not installed the plain web URL is returned.
     */
    public String getFacebookPageURL(Context context) {

        PackageManager packageManager = context.getPackageManager();
        String facebookUrl;
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) { //newer versions of fb app
                facebookUrl = "fb://facewebmodal/f?href=" + MainActivity.FACEBOOK_URL;
            } else { //older versions of fb app
                facebookUrl = "fb://page/" + FACEBOOK_PAGE_ID;
            }
        } catch (PackageManager.NameNotFoundException e) {
            facebookUrl = MainActivity.FACEBOOK_URL; //normal web url
        }
        return facebookUrl;
    }

    /**
     * Opens the same car-adding screen as the drawer's add_new item.
     */
    public void add_your_car(View view) {
        Intent intent = new Intent(MainActivity.this,
                new_car.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * shows the page in a fragment on API 21 and above, otherwise in the activity's webview
     */

    protected void fragment_webview(final String url)
    {

        // SDK_INT above 20 means API 21 or newer, which takes the fragment path.
        if(Build.VERSION.SDK_INT > 20 ){

            mywebview.setVisibility(View.GONE);
            FrameLayout layout = findViewById(R.id.container);
            layout.setVisibility(View.VISIBLE);
            Log.v("CARONRENT","MainFragment Creation");
            // commit only schedules the transaction, so this dialog is shown and dismissed within
            // the same call.
            pDialog = new ProgressDialog(MainActivity.this,ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            pDialog.setMessage("Loading ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
            Bundle bundle = new Bundle();
            bundle.putString("message", url);
            MainFragment fragInfo = new MainFragment();
            fragInfo.setArguments(bundle);
            // add rather than replace, so each call places a new MainFragment in the container on
            // top of any earlier ones.
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.container,fragInfo)
                    .commit();
            pDialog.dismiss();
        }
        else {
            mywebview.setVisibility(View.VISIBLE);
            // Turns the relative path into the full address for mywebview, passing an empty third
            // argument.
            String webViewUrl = baseClasss.full_url(url,MainActivity.this,"");
            mywebview.getSettings().setJavaScriptEnabled(true);
            mywebview.getSettings().setLoadWithOverviewMode(true);
            mywebview.setScrollBarStyle(mywebview.SCROLLBARS_OUTSIDE_OVERLAY);
            mywebview.setScrollbarFadingEnabled(false);
            mywebview.getSettings().setAllowFileAccess(true);
            mywebview.loadUrl(webViewUrl);
            // A plain WebViewClient keeps followed links inside mywebview instead of handing them
            // to a browser.
            mywebview.setWebViewClient(new WebViewClient());
            mywebview.setWebChromeClient(new WebChromeClient() {


                // The WebView calls these overloads on older platform versions when a page's file
                // input is tapped; they have no @Override because they are not part of the public
                // WebChromeClient API. Both open a chooser for images only.
                public void openFileChooser(ValueCallback<Uri> uploadMsg)
                {

                    mUploadMessage = uploadMsg;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");
                    MainActivity.this
                            .startActivityForResult(
                                    Intent.createChooser(i, "File Chooser"),
                                    FILECHOOSER_RESULTCODE);

                }

                public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                            String acceptType, String capture) {
                    mUploadMessage = uploadMsg;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");
                    MainActivity.this.startActivityForResult(
                            Intent.createChooser(i, "File Chooser"),
                            MainActivity.FILECHOOSER_RESULTCODE);

                }

            });
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        // A cancelled pick or a missing intent delivers null, which still completes the page's
        // pending file request; the callback is then cleared.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage)
                return;
            Uri result = intent == null || resultCode != MainActivity.RESULT_OK ? null
                    : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;

        }
    }


}
