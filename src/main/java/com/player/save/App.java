package com.player.save;

import com.onesignal.OneSignal;

/**
 * The application: gives itself to the classes that need a Context outside an activity, and
 * registers the handler of OneSignal notification taps.
 */
public class App extends ads {
    private static App app;

    public static App c() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new MyNotificationOpenedHandler(this))
                .init();
    }
}
