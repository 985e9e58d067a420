/*
 * Drives DownloaderService end to end against the FacebookServer: links arrive through the
 * clipboard, the paste button, processPassedLink or addDirectVideoLink, pages are fetched and
 * parsed into posts, videos are written under the saves folder and the list is saved to data.json.
 * Expected bytes come from FacebookServer.video and are compared with the file at each post's
 * pathLink. Tests wait on a post's downloaded flag or a callback value because downloads run off
 * the main thread.
 */
package com.player.save;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import Adapters.downloadManager;
import models.videoPost;
import utils.prefloader;

import static facebook.FacebookServer.video;

/** Jobs 4, 5, 6, 7, 11 and 12: links caught, pages fetched and parsed, videos saved and listed. */
public class DownloadTest extends AppTest {
    /**
     * Whole file, for byte-by-byte comparison.
     */
    static byte[] read(String path) throws Exception {
        return Files.readAllBytes(Paths.get(path));
    }

    @Test
    public void copiedLinkIsListedNotifiedAndSaved() throws Exception {
        startMain();
        // Setting the clip alone adds the post at once, opens MainActivity and shows a foreground
        // notification, with no paste needed.
        app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("", facebook.link("/hd/clip")));
        videoPost post = service.posts.get(0);
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        waitFor(() -> post.downloaded);
        assertEquals("clip", post.title);
        // The hd page yields the hd file, and the title comes from the page.
        assertArrayEquals(video("clip-hd.mp4"), read(post.pathLink));
        assertTrue(downloadManager.getVideosList().get(0).downloaded);
    }

    @Test
    public void linksRefusedAndHdSourcePreferred() throws Exception {
        startService();
        // Plain text and links to other hosts are both refused without adding a post.
        assertFalse(service.processPassedLink("not a link", true));
        assertFalse(service.processPassedLink("https://example.com/watch/1", true));
        assertTrue(service.posts.isEmpty());
        assertTrue(service.processPassedLink(facebook.link("/hdsd/both"), false));
        // updatePost replaces saved posts by equal date, so the two posts must not share one date.
        Thread.sleep(2);
        service.processPassedLink(facebook.link("/sd-untitled/low"), false);
        waitFor(() -> service.posts.get(0).downloaded && service.posts.get(1).downloaded);
        // A page offering both sources yields the hd file; an sd-only page without a title yields
        // the sd file and an empty title.
        assertArrayEquals(video("both-hd.mp4"), read(service.posts.get(0).pathLink));
        assertArrayEquals(video("low-sd.mp4"), read(service.posts.get(1).pathLink));
        assertEquals("", service.posts.get(1).title);
    }

    @Test
    public void pasteTriesClipboardWithoutAutoDownload() throws Exception {
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        clipboard.setPrimaryClip(ClipData.newPlainText("", facebook.link("/hd/pasted")));
        MainActivity main = startMain();
        main.findViewById(R.id.paste).performClick();
        waitFor(() -> service.posts.get(0).downloaded);
        assertNull(next());
        assertNull(shadowOf(service).getLastForegroundNotification());
        clipboard.setPrimaryClip(ClipData.newPlainText("", "hello"));
        main.findViewById(R.id.paste).performClick();
        assertEquals("No facebook link found", ShadowToast.getTextOfLatestToast());
        assertEquals(1, service.posts.size());
    }

    @Test
    public void loginAskedOnceThenFetchesSendItsCookie() throws Exception {
        startMain();
        // With no cookies the private page makes the service ask for login.
        CookieManager.getInstance().removeAllCookies(null);
        service.processPassedLink(facebook.link("/none/private"), true);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The server received an empty cookie on that first fetch.
        assertEquals("", facebook.cookie);
        Dialog login = ShadowDialog.getLatestDialog();
        WebView web = (WebView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://m.facebook.com/login", shadowOf(web).getLastLoadedUrl());
        // xs alone fails validateCookie, so the dialog stays open; adding c_user passes it.
        CookieManager.getInstance().setCookie("https://www.facebook.com", "xs=1");
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://m.facebook.com/login");
        assertTrue(login.isShowing());
        CookieManager.getInstance().setCookie("https://www.facebook.com", "c_user=42");
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://m.facebook.com/home");
        assertFalse(login.isShowing());
        // The second private link sends the stored cookie and opens no second dialog.
        service.processPassedLink(facebook.link("/none/again"), true);
        waitFor(() -> facebook.cookie.contains("c_user=42"));
        idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void downloadReportsProgressPastThreePointsAndStores() throws Exception {
        startService();
        // A finished download raises counter from 4 to 5.
        prefloader.SavePref("counter", "4", app);
        // The 7 here is the date, which names the saved file 7.mp4.
        videoPost post = new videoPost("t", "l", facebook.link("/dl-hd.mp4"), 7, "", "");
        service.posts.add(post);
        downloadManager.saveList(service.posts);
        List<Integer> progress = new ArrayList<>();
        Object[] finished = new Object[1];
        // Second slot receives progress, third the finished file and post, fourth the failure
        // code.
        post.setCallbacks(null, p -> progress.add((Integer) p), (file, vp) -> finished[0] = file, null);
        post.startDownload();
        waitFor(() -> post.downloaded);
        File file = new File(Environment.getExternalStorageDirectory(), Constants.savesFolder + "/7.mp4");
        assertEquals(file, finished[0]);
        assertArrayEquals(video("dl-hd.mp4"), read(post.pathLink));
        assertTrue(progress.size() > 1 && progress.get(progress.size() - 1) > 96);
        // Each percent must exceed the previous by more than 3, starting from 0, and the last must
        // pass 96; e.g. 0, 5, 10 passes but 0, 3 fails.
        for (int i = 0, last = 0; i < progress.size(); last = progress.get(i++))
            assertTrue(progress.get(i) > last + 3);
        assertEquals(5, prefloader.LoadPref("counter", app));
        assertTrue(downloadManager.getVideosList().get(0).downloaded);
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "downloadFinished".equals(i.getAction())));

        // An unreachable link: the fail callback gets 1 and the post is left neither downloaded
        // nor downloading.
        videoPost failing = new videoPost("t", "l", "https://www.facebook.com:1/gone.mp4", 8, "", "");
        Object[] failed = new Object[1];
        failing.setCallbacks(null, null, null, code -> failed[0] = code);
        failing.startDownload();
        waitFor(() -> failed[0] != null);
        assertEquals(1, failed[0]);
        assertFalse(failing.downloaded || failing.isDownloading());
    }

    @Test
    public void savedListSurvivesRestartAndParseListRules() {
        startService();
        service.posts.add(new videoPost("say \"hi\"", "l", "d", 5, "", ""));
        downloadManager.saveList(service.posts);
        service.onDestroy();
        // A new service built after onDestroy loads the list back from data.json, escaped quotes
        // in the title included.
        List<videoPost> posts = Robolectric.buildService(DownloaderService.class).create().get().posts;
        assertEquals("say \"hi\"", posts.get(0).title);
        assertEquals(5, posts.get(0).date);
        // Empty text gives an empty list, while an entry missing keys or text that is not JSON
        // gives null, which getVideosList turns into an empty list.
        assertTrue(videoPost.parseList("").isEmpty());
        assertNull(videoPost.parseList("[{\"title\":\"no other keys\"}]"));
        assertNull(videoPost.parseList("not json"));
    }

    @Test
    public void directLinkDownloadsAtOnce() throws Exception {
        startService();
        // A direct video link skips the page fetch and is downloading as soon as it is added.
        service.addDirectVideoLink(facebook.link("/direct.mp4"));
        videoPost post = service.posts.get(0);
        assertTrue(post.isDownloading());
        waitFor(() -> post.downloaded);
        assertArrayEquals(video("direct.mp4"), read(post.pathLink));
        assertEquals(post.date, downloadManager.getVideosList().get(0).date);
    }
}
