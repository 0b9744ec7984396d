/*
 * Launcher splash screen for this build: it shows the intro layout, runs the shared startup
 * sequence, and once that sequence ends it opens the home screen and closes itself.
 */
package com.almenia.DR760;

import android.content.Intent;
import android.os.Bundle;

import com.ixderia.gnet.GnetHomeActivity;

public class IntroActivity extends com.lib.activity.IntroActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        startApp();
    }

    @Override
    protected void startMain() {
        Intent i = new Intent(this, GnetHomeActivity.class);
        startActivity(i);
        finish();
    }
}
