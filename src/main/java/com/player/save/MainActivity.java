/*
 * Ties the screen to DownloaderService: onCreate both starts the service, so it keeps running
 * after unbinding, and binds it, so service stays null until onServiceConnected runs. The
 * updateList and downloadFinished broadcasts both redraw the list through the downloads fragment.
 * loginRequired opens a WebView dialog whose cookie check sets the service's didLogin flag.
 * onDestroy undoes the receiver and binding, and clears main only while it still points to this
 * instance.
 */
package com.player.save;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import valralin.downloadsFragment;

/**
 * Main screen: the downloads list and a control that pastes a link from the clipboard. It starts
 * and binds DownloaderService and refreshes the list on the service's broadcasts. The static main
 * field points to the live instance from onCreate to onDestroy.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Static handle for code that holds no reference, such as postsAdapter's delete button; null
     * while no instance lives.
     */
    public static MainActivity main = null;
    /**
     * Read once per resume and cleared before the ad call, so each return counts at most one
     * interstitial call.
     */
    public boolean showAdOnResume = false;
    /**
     * Null until the binding connects and again after a disconnect; the paste button and the login
     * page use it directly.
     */
    DownloaderService service;
    downloadsFragment downloads;

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast holds because the binder comes from DownloaderService in this process.
            service = ((DownloaderService.MusicBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    private BroadcastReceiver listReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showDownloads();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        main = this;
        setContentView(R.layout.activity_main);
        // showDownloads relies on this fragment from the layout.
        downloads = (downloadsFragment) getSupportFragmentManager().findFragmentById(R.id.downloadsFragment);
        findViewById(R.id.paste).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service reads the clipboard itself; per DownloadTest, text with no facebook
                // link only shows a toast and adds no post.
                service.forcePassedLink();
            }
        });
        Intent intent = new Intent(this, DownloaderService.class);
        // Started as well as bound, so unbinding in onDestroy does not end the service.
        startService(intent);
        bindService(intent, connection, BIND_AUTO_CREATE);
        // Both actions end in the same full redraw.
        IntentFilter filter = new IntentFilter("updateList");
        filter.addAction("downloadFinished");
        registerReceiver(listReceiver, filter);
        // Only the read permission is checked, but both storage permissions are requested
        // together.
        if (!checkPermissionForReadExternalStorage()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * Coming back from videoPlayer, which set showAdOnResume, is a counted interstitial call.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (showAdOnResume) {
            // Cleared before the call, so a later resume without another playback does not count
            // again.
            showAdOnResume = false;
            AdsLoader.showInter(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undone in reverse of onCreate; the service keeps running because it was also started.
        unregisterReceiver(listReceiver);
        unbindService(connection);
        // A newer instance may already have set main; only this instance's own reference is
        // cleared.
        if (main == this)
            main = null;
    }

    public static boolean checkPermissionForReadExternalStorage() {
        // Uses the application context, so it can be called from a static context with no
        // activity.
        return ContextCompat.checkSelfPermission(App.c(), Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void showDownloads() {
        downloads.fillRecyclerView();
    }

    public void showHowTo() {
        new AlertDialog.Builder(this).setMessage(R.string.how_to).setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * Shows the facebook login page. Once a page leaves a cookie that validateCookie accepts, the
     * service's fetches carry it, and the page closes.
     */
    public void loginRequired() {
        final Dialog d = new Dialog(this);
        WebView web = new WebView(this);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Checked after every page load, since a login spans several pages; e.g. per
                // DownloadTest a cookie holding only xs=1 keeps the dialog open and one that adds
                // c_user=42 closes it.
                if (DownloaderService.validateCookie(CookieManager.getInstance().getCookie("https://www.facebook.com"))) {
                    // Marks the service as logged in; per DownloadTest a later private link then
                    // shows no second dialog.
                    service.didLogin = true;
                    d.dismiss();
                }
            }
        });
        d.setContentView(web);
        d.show();
        web.loadUrl("https://m.facebook.com/login");
    }
}
