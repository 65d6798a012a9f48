package net.torbezo.carsonrent;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

/**
 * The add-a-car page of the site, for a logged-in user; others are sent to log in.
 */
public class new_car extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_new_car);
        SessionManager session = new SessionManager(getApplicationContext());
        if (session.isLoggedIn()) {
            baseClass baseClasss = new baseClass();
            baseClasss.link_webpage(baseClasss.full_url("index.php?display=new_car", this, ""),
                    findViewById(R.id.webview), this);
        } else {
            session.checkLogin();
            finish();
        }
    }
}
