/*
 * Every instance opens the same private preferences file, so a SessionManager made on any screen
 * reads what another wrote, and commit makes each write synchronous. createLoginSession sets the
 * login flag with the id, email and type, while only setUserName writes the name. checkLogin and
 * logoutUser start screens from the stored context.
 */
package net.torbezo.carsonrent;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Keeps the login session in SharedPreferences.
 */
public class SessionManager {
    private static final String PREF_NAME = "CarsOnRentSession";
    private static final String IS_LOGIN = "IsLoggedIn";
    /**
     * The user id is stored under the preference name "0", so getUserDetails also returns it under
     * the key "0".
     */
    public static final String KEY_ID = "0";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_TYPE = "type";
    public static final String KEY_NAME = "name";
    SharedPreferences pref;
    Context _context;

    public SessionManager(Context context) {
        this._context = context;
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void createLoginSession(String id, String email, String type) {
        pref.edit()
                .putBoolean(IS_LOGIN, true)
                .putString(KEY_ID, id)
                .putString(KEY_EMAIL, email)
                .putString(KEY_TYPE, type)
                .commit();
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(IS_LOGIN, false);
    }

    /**
     * opens the login screen when the user is not logged in
     */
    public void checkLogin() {
        if (!isLoggedIn()) {
            Intent i = new Intent(_context, LoginFromPinUp.class);
            // NEW_TASK lets this start from a context that is not an Activity, such as the
            // application context that new_car passes in.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            _context.startActivity(i);
        }
    }

    public void setUserName(String name) {
        pref.edit().putString(KEY_NAME, name).commit();
    }

    public String getUserName() {
        return pref.getString(KEY_NAME, "");
    }

    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        // Only the id and name are returned, and each is null when it was never stored or after
        // logoutUser cleared the file.
        user.put(KEY_ID, pref.getString(KEY_ID, null));
        user.put(KEY_NAME, pref.getString(KEY_NAME, null));
        return user;
    }

    /**
     * clears the session and reopens the main screen logged out
     */
    public void logoutUser() {
        pref.edit().clear().commit();
        Intent i = new Intent(_context, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK drops the app's existing screens, so the relaunched
        // MainActivity starts a fresh task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        _context.startActivity(i);
    }
}
