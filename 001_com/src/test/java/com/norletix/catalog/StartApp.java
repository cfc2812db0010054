/*
 * Runs as a test so that the catalog's activity starts under Robolectric without a device. It then
 * prints the view tree below the window's decor view, one class name per line, indented two spaces
 * per level.
 */
package com.norletix.catalog;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The README's start command: creates the catalog's activity and prints its screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        print(activity.getWindow().getDecorView(), "");
    }

    static void print(View view, String indent) {
        // Only WebView nodes get the page suffix, which is the data of their last
        // loadDataWithBaseURL call; other views print just their class name.
        String page = view instanceof WebView ? " page: " + Shadows.shadowOf((WebView) view).getLastLoadDataWithBaseURL().data : "";
        System.out.println(indent + view.getClass().getSimpleName() + page);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
