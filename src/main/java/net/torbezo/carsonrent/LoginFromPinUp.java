/*
 * Login screen that checks the email and password fields and posts them, with the Firebase
 * messaging token, to the login page through baseClass.postText on a background task. It then
 * reads the plain-text reply. The replies "nul", "inactive" and "Invalid request" each show a
 * toast. Any other reply is split on "-" into an id, a status and a profile name and stored
 * through SessionManager.createLoginSession, after which the screen either closes or opens
 * MainActivity as a new task. make_login copies the typed values into fields before the task
 * starts, and the task reads them on its worker thread.
 */
package net.torbezo.carsonrent;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginFromPinUp extends AppCompatActivity {
    Button loginbtn;
    /**
     * When true, a successful login with a non-zero status just closes this screen instead of
     * opening MainActivity.
     */
    Boolean otheractivity_request = false;
    private EditText useremail,userpassword;
    private String username;
    private String password;
    private AlphaAnimation btnclick;
    private String profilename;
    private String token;
    /**
     * Sent as the regId field with every login request.
     */
    private static final String regid = "";

    SessionManager session;
    private String output;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_loginfrompinup);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setVisibility(View.VISIBLE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        useremail= findViewById(R.id.useremail);
        userpassword= findViewById(R.id.userpass);
        loginbtn= findViewById(R.id.login_button);
        loginbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fades the pressed button from full opacity to 20 percent as click feedback
                // before the login starts.
                btnclick = new AlphaAnimation(1F,0.2f);
                v.startAnimation(btnclick);
                make_login();
            }
        });

    }
    /**
     * Opens MainActivity with a "url" extra; MainActivity loads that path instead of its default
     * home page.
     */
    public void click_to_signup(View view){
        btnclick = new AlphaAnimation(1F,0f);
        view.startAnimation(btnclick);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("url","index.php?display=register");
        startActivity(intent);
    }

    /**
     * performing login when all are valid.
     * Get email and password and performing background task for ajax request
     */
    private void make_login() {
        /**
         * hide the keyboard when click on the buttone
         */
        View view = this.getCurrentFocus();
        // The keyboard can only be hidden through a focused view's window token, so this step is
        // skipped when nothing has focus.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        /**
         * checks first that user left blank or not
         */
        if (TextUtils.isEmpty(useremail.getText()) && TextUtils.isEmpty(userpassword.getText())) {
            // With both fields empty, each gets an error, and the password field requests focus
            // last, so it ends up focused.
            useremail.setError("Required");
            useremail.requestFocus();
            useremail.animate();
            userpassword.setError("Required");
            userpassword.requestFocus();
            userpassword.animate();


        }else if (TextUtils.isEmpty(useremail.getText())) {
            useremail.setError("Required");
            useremail.requestFocus();
            useremail.animate();

        } else if (TextUtils.isEmpty(userpassword.getText())) {
            userpassword.setError("Required");
            userpassword.requestFocus();
            userpassword.animate();

        } else {

            // Copied into fields here because PostDataAsyncTask reads username and password later,
            // on its background thread.
            username = useremail.getText().toString();
            password = userpassword.getText().toString();
            // When there is no connection, no request is made and the NetworkError screen opens
            // instead.
            if(baseClass.isConnected(LoginFromPinUp.this))
            {
                /**
                 * call Background Task for ajax request
                 */
                new PostDataAsyncTask().execute("index.php?display=m_loginactivity");
            }
            else
            {
                Intent networkerror = new Intent(LoginFromPinUp.this,NetworkError.class);
                startActivity(networkerror);
            }

        }
    }
    /**
     * The up arrow just finishes this screen and returns to whichever activity started it.
     */
    public boolean onSupportNavigateUp(){
        finish();
        return false;
    }
    /**
     * Background Async task to login by making HTTP Request
     */
    public class PostDataAsyncTask extends AsyncTask<String, String, String> {
        /**
         * This field shadows the activity's output field; the task fills and returns its own copy.
         */
        String output;
        private ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(LoginFromPinUp.this);
            progressDialog.setMessage("Logging in...");
            progressDialog.setIndeterminate(false);
            // The dialog has no cancel listener, so backing out of it only hides the dialog while
            // the request keeps running.
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                List<NameValuePair> namevaluepair = new ArrayList<NameValuePair>(2);

                /**
                 * get the FCM token and send it with the login data
                **/
                FirebaseMessaging.getInstance().subscribeToTopic("test");
                token = FirebaseInstanceId.getInstance().getToken();
                Log.d("TOKEN:", "InstanceID token: " + token);
                namevaluepair.add(new BasicNameValuePair("email", username));
                namevaluepair.add(new BasicNameValuePair("password",password));
                namevaluepair.add(new BasicNameValuePair("regId",regid));
                namevaluepair.add(new BasicNameValuePair("token",token));
                // params[0] is the relative page path given to execute(); postText sends the four
                // pairs to it and returns the reply text.
                output = baseClass.postText(namevaluepair, params[0],LoginFromPinUp.this);
            }catch(NullPointerException e)
            {e.printStackTrace();}
            // If a NullPointerException was caught above, output stays null and that null is what
            // onPostExecute receives.
            return output;
        }
        @Override
        protected void onPostExecute(String result) {
            Log.e("Response:",result);
            progressDialog.dismiss();

            // Error replies are matched exactly, so any other text, including an unexpected error
            // message, goes to the parsing branch.
            if(result.equals("nul"))
            {
                Toast.makeText(getApplicationContext(),
                        "Login Failed.Invalid Username or Password", Toast.LENGTH_LONG).show();
            }
            else if (result.equals("inactive"))
            {
                Toast.makeText(LoginFromPinUp.this, "Your account is inactive. Check your email for activation code!", Toast.LENGTH_SHORT).show();
            }
            else if (result.equals("Invalid request"))
            {
                Toast.makeText(LoginFromPinUp.this, "Sending invalid request. Please check your time and try again or contact us.", Toast.LENGTH_SHORT).show();
            }
            else
            {
                // The limit of 3 keeps every dash after the second inside the profile name:
                // "42-1-Car-Fan" gives ["42", "1", "Car-Fan"]; a reply with fewer dashes makes
                // results[1] or results[2] throw, which the catch below turns into a toast.
                String[] results = result.split("-", 3);
                try {
                    // Status "0" stores the session and closes the screen without saving the
                    // profile name.
                    if (results[1].equals("0"))
                    {
                        profilename = results[2];

                        /**
                         * create a new session
                        **/
                        session = new SessionManager(getApplicationContext());
                        // The session stores the server id, the email as typed, and the status.
                        session.createLoginSession(results[0],username,results[1]);

                        /**
                         * finish current activity
                        **/

                        finish();
                    }

                    else
                    {
                        session = new SessionManager(getApplicationContext());
                        session.createLoginSession(results[0],username,results[1]);

                        /**
                         * if another activity requested this login just finish the activity
                        **/

                        if(otheractivity_request)
                        {
                            // The requesting activity is still below this one, so finishing is
                            // enough to return to it.
                            finish();
                        }
                        else // or move the user in mainactivity
                        {
                            profilename = results[2];
                            session.setUserName(profilename);
                            Intent i = new Intent(LoginFromPinUp.this,
                                    MainActivity.class);
                            // NEW_TASK together with CLEAR_TASK empties the back stack, so Back
                            // from MainActivity does not return to this login screen.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                        }
                    }
                }catch(Exception e)
                {
                    // Any exception thrown while parsing the reply or creating the session ends up
                    // here, and the exception text is added to the toast.
                    Toast.makeText(getApplicationContext(),
                            "Problem with request.Please contact us."+e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
