/*
 * Runs Encryption against Robolectric's application, whose preferences start empty in each test,
 * so the first keys_arrays call sees no login.
 */
package net.torbezo.carsonrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.List;

import org.apache.http.NameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EncryptionTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void decodeGivesEncodedTextBack() {
        Encryption enc = new Encryption();
        assertEquals("Cars on Rent: 42", enc.decode(enc.encode("Cars on Rent: 42")));
        // key() must decode to epoch seconds, once surrounding whitespace is trimmed, and those
        // seconds must be within 5 of the test's clock.
        long time = Long.parseLong(enc.decode(Encryption.key()).trim());
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - time) < 5);
    }

    @Test
    public void keysCarryTheSessionWhenLoggedIn() {
        // When logged out, the expected order is "key" first, followed by two pairs with empty
        // values.
        List<NameValuePair> out = Encryption.keys_arrays(app);
        assertEquals("key", out.get(0).getName());
        assertEquals("", out.get(1).getValue());
        assertEquals("", out.get(2).getValue());
        SessionManager session = new SessionManager(app);
        session.createLoginSession("2", "bob@example.com", "1");
        session.setUserName("Bob");
        List<NameValuePair> in = Encryption.keys_arrays(app);
        assertEquals("2", Encryption.user_id(app));
        // After login, the id pair comes first and "key" moves to third place; the second value
        // must end with the secret followed by the stored name.
        assertEquals("id", in.get(0).getName());
        assertEquals("2", in.get(0).getValue());
        assertTrue(in.get(1).getValue().endsWith("YOUR_SECRET_KEYBob"));
        assertEquals("key", in.get(2).getName());
    }
}
