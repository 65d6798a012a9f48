/*
 * Wraps a string between two copies of skey, encodes it as UTF-8 Base64 with a URL-safe alphabet
 * and no padding, and decode reverses this by restoring the alphabet, decoding and deleting skey.
 * The static helpers build request credentials from the current time in whole seconds and from the
 * user details kept by SessionManager. keys_arrays gathers these into the id, tkey and key pairs
 * sent with a request, with id and tkey left empty when no one is logged in.
 */
package net.torbezo.carsonrent;

import android.content.Context;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Encryption {
    public String skey = "YOUR_SECRET_KEY";
    SessionManager session;
    public Encryption()
    {

    }
    public String encode(String string){
        String encodeds = skey + string + skey;

        byte[] data = null;
        try {
            data = encodeds.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        // Swaps "+" for "-" and "/" for "_" and drops "=" padding so the text can travel in a URL;
        // line breaks added by the DEFAULT flag are left in place.
        encodeds = Base64.encodeToString(data, Base64.DEFAULT).replace("+", "-").replace("/", "_").replace("=", "");

        return  encodeds;
    }
    public String decode(String string){

        byte[] data = Base64.decode(string.replace("-", "+").replace("_", "/"),Base64.DEFAULT);
        String s = null ;

        try {
            s = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        // Removes every occurrence of skey, so the wrapping on both ends goes, and so does any
        // copy of skey inside the payload.
        return s.replace(skey, "");
    }
    public static String key(){
        // Milliseconds divided by 1000 give whole seconds, so two calls within the same second
        // yield the same key.
        String time = String.valueOf(java.lang.System.currentTimeMillis()/1000);
        Encryption enc = new Encryption();
        return enc.encode(time);
    }
    public static String tKey(Context context){

        SessionManager session = new SessionManager(context);
        HashMap<String, String> user = session.getUserDetails();
        Encryption enc = new Encryption();
        String key = user.get("name");
        if(key==null){key="";}
        String time = String.valueOf(java.lang.System.currentTimeMillis()/1000);
        // The encoded time is followed by the raw skey and the user's "name" entry, or by nothing
        // when that entry is missing.
        return enc.encode(time)+enc.skey+key;
    }
    public static String user_id(Context context){
        SessionManager session = new SessionManager(context);
        HashMap<String, String> user = session.getUserDetails();
        return user.get("0");
    }
    public static List keys_arrays(Context context){
        SessionManager session = new SessionManager(context);
        String key = key();
        String tkey = tKey(context);
        HashMap<String, String> user = session.getUserDetails();
        String id = user.get("0");
        // The capacity of 2 is only a sizing hint; both branches add three pairs, with the same
        // names but in a different order.
        List<NameValuePair> Standards = new ArrayList<NameValuePair>(2);
        if(session.isLoggedIn() == true){
            Standards.add(new BasicNameValuePair("id", id));
            Standards.add(new BasicNameValuePair("tkey",tkey));
            Standards.add(new BasicNameValuePair("key", key));

        }
        else
        {
            Standards.add(new BasicNameValuePair("key", key));
            Standards.add(new BasicNameValuePair("id", ""));
            Standards.add(new BasicNameValuePair("tkey","" ));
        }

        return Standards;
    }
}
