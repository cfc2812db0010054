/*
 * Stand-in for the container manager's classic main screen (part of the host program, not
 * rebuilt here).
 */
package com.caltania;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText("Main screen stand-in");
        setContentView(view);
    }
}
