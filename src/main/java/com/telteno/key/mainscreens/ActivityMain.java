/*
 * Picks the first screen from one stored preference, starts it and closes itself.
 */
package com.telteno.key.mainscreens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.core.HomeActivity;
import app.core.IntroActivity;
import app.core.PreferenceStore;

/**
 * Launcher: the intro until the user guide has been seen, then the home screen.
 */
public class ActivityMain extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // equals is called on the stored value, so it must be non-null; any value but "seen" means
        // the intro.
        boolean seen = PreferenceStore.getString("user_guide").equals("seen");
        startActivity(new Intent(this, seen ? HomeActivity.class : IntroActivity.class));
        // finish keeps Back from returning to this screen.
        finish();
    }
}
