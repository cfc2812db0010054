/*
 * Stand-in for the X server display that runs a game under Wine (a host program, not rebuilt
 * here): it lists the launch extras it was given.
 */
package com.caltania;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class XServerDisplayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder text = new StringBuilder("XServer display stand-in\n");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) text.append(key).append('=').append(extras.get(key)).append('\n');
        }
        TextView view = new TextView(this);
        view.setText(text);
        setContentView(view);
    }
}
