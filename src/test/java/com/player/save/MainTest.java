/*
 * Checks the main screen through MainActivity and postsAdapter: the how-to holder shows until the
 * service has posts, rows show each post's state, a downloaded row opens videoPlayer, delete
 * clears list and file, and the notification's close action depends on whether main is alive.
 * Posts are added straight to service.posts, then a broadcast or showDownloads redraws the list.
 * row measures and lays out the RecyclerView by hand so its children exist before one is read.
 */
package com.player.save;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import Adapters.downloadManager;
import models.downloadInstance;
import models.videoPost;

/** Jobs 3, 8, 9, 10 and 14: the main screen, its list, playing, deleting and the service's close. */
public class MainTest extends AppTest {
    static View row(MainActivity main, int i) {
        RecyclerView list = main.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.getChildAt(i);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void mainBindsServiceAndListsPostsOnItsBroadcasts() throws Exception {
        MainActivity main = startMain();
        // Starting the service in onCreate is recorded as the next started service.
        assertEquals(DownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertSame(service, main.service);
        View howTo = main.findViewById(R.id.howToUseHolder), list = main.findViewById(R.id.recyclerView);
        // With no posts the how-to holder shows and the list is gone.
        assertEquals(View.VISIBLE, howTo.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        main.findViewById(R.id.howToUse).performClick();
        assertEquals(app.getString(R.string.how_to), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));

        videoPost fetching = new videoPost("fetching", "l", "", 1, "", ""), failed = new videoPost("failed", "l", "", 2, "", "");
        service.posts.add(fetching);
        // The service's broadcast reaches MainActivity's receiver and redraws the list.
        service.sendBroadcast("updateList");
        idle();
        assertEquals(View.GONE, howTo.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        // Set after adding; the list holds the same objects, so the next redraw sees the flag.
        failed.dataGathered = true;
        videoPost loading = new videoPost("loading", "l", "", 3, "", ""), done = new videoPost("done", "l", "", 4, "", "");
        loading.dataGathered = true;
        // An attached download makes the row show Downloading with that instance's last progress,
        // here 8.
        loading.dn = new downloadInstance(loading);
        loading.dn.lastReportedProgress = 8;
        done.downloaded = true;
        service.posts.add(failed);
        service.posts.add(loading);
        service.posts.add(done);
        service.sendBroadcast("downloadFinished");
        idle();
        // One post per branch of onBindViewHolder, in branch order.
        String[] states = {"Fetching", "Failed", "Downloading 8%", "Downloaded"};
        for (int i = 0; i < 4; i++) {
            assertEquals(service.posts.get(i).title, text(row(main, i), R.id.title));
            assertEquals(states[i], text(row(main, i), R.id.state));
        }
        // Binding gave the post its callbacks.
        assertNotNull(loading.onProgress);
        // Dropping the download before the fail report lets the posted redraw show Failed, since
        // dataGathered is still true.
        loading.dn = null;
        loading.onFail.onCallback(1);
        idle();
        assertEquals("Failed", text(row(main, 2), R.id.state));
    }

    @Test
    public void downloadedRowPlaysAndAdShowsOnReturn() throws Exception {
        startService();
        // The last argument is the file path that a tap on the row passes to videoPlayer.
        videoPost post = new videoPost("saved", "l", "", 1, "", "/sdcard/saved.mp4");
        post.downloaded = true;
        service.posts.add(post);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        row(controller.get(), 0).performClick();
        Intent play = next();
        assertEquals("/sdcard/saved.mp4", play.getStringExtra("file"));
        videoPlayer player = Robolectric.buildActivity(videoPlayer.class, play).setup().get();
        assertEquals("/sdcard/saved.mp4", shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoPath());
        // Starting videoPlayer set the flag on the live MainActivity.
        assertTrue(controller.get().showAdOnResume);
        int calls = AdsLoader.interCalls;
        // pause then resume runs onResume, which clears the flag and makes exactly one
        // interstitial call.
        controller.pause().resume();
        assertFalse(controller.get().showAdOnResume);
        assertEquals(calls + 1, AdsLoader.interCalls);
    }

    @Test
    public void deleteRemovesPostFromListAndFile() throws Exception {
        MainActivity main = startMain();
        service.posts.add(new videoPost("one", "l", "", 1, "", ""));
        service.posts.add(new videoPost("two", "l", "", 2, "", ""));
        downloadManager.saveList(service.posts);
        main.showDownloads();
        // Delete goes through DownloaderService.service and MainActivity.main, both set once
        // startMain has run.
        row(main, 0).findViewById(R.id.delete).performClick();
        assertEquals("two", downloadManager.getVideosList().get(0).title);
        assertEquals(1, downloadManager.getVideosList().size());
        assertEquals("two", text(row(main, 0), R.id.title));
        row(main, 0).findViewById(R.id.delete).performClick();
        assertTrue(downloadManager.getVideosList().isEmpty());
        // With the last post gone the how-to holder shows again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.howToUseHolder).getVisibility());
    }

    @Test
    public void closeActionToastsWhileMainLivesElseFinishes() throws Exception {
        startService();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Processing this link posts the foreground notification whose first action is close.
        service.processPassedLink(facebook.link("/hd/closing"), true);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        notification.actions[0].actionIntent.send();
        idle();
        // While MainActivity lives, close only shows a toast and the service keeps running.
        assertEquals("App is still running", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(service).isStoppedBySelf());
        waitFor(() -> service.posts.get(0).downloaded);
        // After the activity is destroyed main is null, so close stops the service and removes its
        // notification.
        controller.destroy();
        notification.actions[0].actionIntent.send();
        idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());
    }
}
