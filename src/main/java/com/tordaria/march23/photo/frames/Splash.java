/*
 * Shows a full-screen splash layout for about two seconds on a background thread, then finishes
 * and opens MenuClass.
 */
package com.tordaria.march23.photo.frames;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

public class Splash extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.splash);

        Thread splashThread = new Thread() {
            @Override
            public void run() {
                try {
                    int waited = 0;
                    // Twenty 100 ms sleeps make about two seconds.
                    while (waited < 2000) {
                        sleep(100);
                        waited += 100;
                    }
                } catch (InterruptedException e) {
                    // interrupted: go on to the menu right away
                } finally {
                    // The finally block runs whether the wait ends normally or is interrupted, so
                    // the menu is always opened.
                    finish();
                    Intent intent = new Intent(Splash.this, MenuClass.class);
                    startActivity(intent);
                }
            }
        };
        splashThread.start();
    }
}
