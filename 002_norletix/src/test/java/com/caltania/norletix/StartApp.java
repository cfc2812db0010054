/*
 * Robolectric test that creates the launcher on fresh storage and prints its visible view tree,
 * one line per view. grantStorage is shared with NorleTixActivityTest, which calls it before each
 * test.
 */
package com.caltania.norletix;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

/** The README's start command: creates the launcher activity and prints its screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        System.out.println("Download: " + grantStorage());
        Activity activity = Robolectric.buildActivity(NorleTixActivity.class).setup().get();
        print(activity.getWindow().getDecorView(), "");
    }

    /** Gives the app all-files access to a fresh external storage, and returns its Download folder. */
    static java.io.File grantStorage() {
        java.io.File root = ShadowEnvironment.addExternalDir("sdcard");
        // Points the public storage API at the new folder, so the Download path returned below
        // lies under it.
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        return android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * Prints each visible view with its id name and any TextView text, indenting children by two
     * spaces per level; a hidden view is skipped along with all of its children.
     */
    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        // An id of zero or less has no resource entry, so it is left blank.
        String id = view.getId() > 0 ? "#" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
