/*
 * Builds a GameModel from the launch extras and passes it to NorleTixActivity.onPlay during
 * onCreate. It overrides startActivity to catch the start of XServerDisplayActivity. That intent
 * gets working_dir and any override extras copied from this one before it starts. Missing extras
 * read as empty strings.
 */
package com.caltania.norletix;

import android.content.Intent;
import android.os.Bundle;

import com.caltania.XServerDisplayActivity;

import java.io.File;

/**
 * Started by the catalog with exe_path, working_dir, engine_type, game_title and optionally
 * override_lc_all and override_extra_env: launches that game through the runner and finishes once
 * the display is started.
 */
public class HeadlessLaunchActivity extends NorleTixActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File exe = new File(extra("exe_path"));
        // The folder is the exe's parent, and working_dir is used only when exe_path has no
        // parent, as with a bare name like game.exe.
        String folder = exe.getParent() != null ? exe.getParent() : extra("working_dir");
        onPlay(new GameModel(extra("game_title"), folder, exe.getName(), extra("engine_type"), "", "", ""));
    }

    @Override
    public void startActivity(Intent intent) {
        if (intent.getComponent() != null && XServerDisplayActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent.putExtra("working_dir", extra("working_dir"));
            for (String key : new String[]{"override_lc_all", "override_extra_env"}) {
                // Overrides are copied only when present, so an absent override stays absent
                // rather than becoming an empty string.
                if (getIntent().hasExtra(key)) intent.putExtra(key, extra(key));
            }
            super.startActivity(intent);
            finish();
            return;
        }
        // Any other activity starts normally, and this activity stays open.
        super.startActivity(intent);
    }

    private String extra(String name) {
        String value = getIntent().getStringExtra(name);
        return value != null ? value : "";
    }
}
