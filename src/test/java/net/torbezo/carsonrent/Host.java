package net.torbezo.carsonrent;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.RuntimeEnvironment;

import site.CarSite;

/** The host's part of a run: the app's signing certificate and the site stand-in. */
class Host {
    /** gives the app the signing certificate that an installed app has */
    static void install() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("net.torbezo.carsonrent").signatures = new Signature[] {new Signature("0102030405")};
    }

    /** starts the site stand-in on the port of the site's address, kept where the tests of every sandbox find it */
    static HttpServer site() throws IOException {
        HttpServer site = (HttpServer) System.getProperties().get("carsite");
        if (site == null) {
            site = CarSite.start(8765, "stubs/site/cars.txt");
            System.getProperties().put("carsite", site);
        }
        return site;
    }

    static void stopSite() throws IOException {
        site().stop(0);
        System.getProperties().remove("carsite");
    }

    static String fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
