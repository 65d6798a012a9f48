/*
 * Does nothing beyond inflating layout_networkerror, and it reads nothing from its intent, so
 * every start shows the same message.
 */
package net.torbezo.carsonrent;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Says that there is no internet connection.
 */
public class NetworkError extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_networkerror);
    }
}
