/*
 * Base for the Robolectric tests: one FacebookServer is shared by all test classes, and each test
 * clears the static main and service handles and grants storage permissions first. startService
 * builds DownloaderService and registers it both as running and as the binder that bindService
 * returns, so a MainActivity started afterwards binds to that same object. idle and waitFor drain
 * the main looper while background work finishes.
 */
package com.player.save;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import facebook.FacebookServer;

/**
 * Starts the app's parts as the program joins them, against the facebook stand-in; the host's
 * part, creating the service that MainActivity starts and binds, is done here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static and built once, so every test class reuses the same server.
     */
    static FacebookServer facebook;
    App app;
    DownloaderService service;

    @BeforeClass
    public static void startFacebook() throws Exception {
        if (facebook == null)
            facebook = new FacebookServer();
    }

    @Before
    public void setUp() throws Exception {
        app = App.c();
        // Statics left by an earlier test are cleared so they cannot leak into this one.
        MainActivity.main = null;
        DownloaderService.service = null;
        facebook.trust(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    DownloaderService startService() {
        // Only onCreate runs here; no start command is delivered.
        service = Robolectric.buildService(DownloaderService.class).create().get();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, DownloaderService.class);
        // Lets code that asks ActivityManager for running services find DownloaderService.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        // bindService then hands out this service's binder, so MainActivity.service ends up being
        // this same object.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloaderService.class), service.onBind(new Intent()));
        return service;
    }

    MainActivity startMain() {
        // Reuses a service a test already started so both sides share it.
        if (service == null)
            startService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs posted work such as the binding callback before returning.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    static void idle() throws InterruptedException {
        // Gives background threads a fixed 300 ms before draining the looper.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times at 20 ms, about ten seconds, draining the looper each time so
        // posted callbacks run; the final assert fails the test on timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
