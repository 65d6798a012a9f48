/*
 * Builds MainActivity as a first, logged-out launch and idles the main looper so posted work is
 * done before anything is read. It then prints the toolbar title, the drawer header or "(hidden)",
 * each visible drawer and toolbar item, and the fragment WebView's last URL, and draws the decor
 * view into a PNG.
 */
package net.torbezo.carsonrent;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start: `mvn test -Dtest=StartApp` launches MainActivity in Robolectric, the app's host,
 * prints what its screen shows and saves a picture of it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Hidden items are skipped, so the printout matches what the menu shows for the current
     * session.
     */
    private static void print(String label, Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                System.out.println(label + menu.getItem(i).getTitle());
            }
        }
    }

    @Test
    public void start() throws Exception {
        // Only the certificate is set here; Host.site is not started, so the page address is
        // printed but never fetched.
        Host.install();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("Title: " + activity.toolbar.getTitle());
        TextView header = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.username);
        System.out.println("Drawer header: " + (header.getVisibility() == View.VISIBLE ? header.getText() : "(hidden)"));
        print("Drawer item: ", ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu());
        WebView page = (WebView) activity.getFragmentManager().findFragmentById(R.id.container).getView();
        System.out.println("Page: " + shadowOf(page).getLastLoadedUrl());
        print("Menu item: ", activity.toolbar.getMenu());
        View window = activity.getWindow().getDecorView();
        // Native graphics mode gives the decor view its laid-out size and real drawing; a width or
        // height of zero would make createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The path is relative to the working directory, which under mvn is the project root, and
        // the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start.png");
    }
}
