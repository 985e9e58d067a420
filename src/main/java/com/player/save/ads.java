/*
 * Application subclass whose onCreate only calls the superclass.
 */
package com.player.save;

import android.app.Application;

public class ads extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }


}
