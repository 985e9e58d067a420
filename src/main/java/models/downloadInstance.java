/*
 * Downloads one videoPost's file with Ion into the saves folder on external storage and reports
 * progress and outcome through the post's callbacks. The post's startDownload creates the instance
 * and calls start. On success, the completion callback marks the post downloaded, updates
 * downloadManager and notifies DownloaderService. However the download ends, it clears the post's
 * callbacks and dn link, which lets startDownload run again, and drops its own reference to the
 * post, so an instance serves one download.
 */
package models;

import Adapters.downloadManager;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.player.save.App;
import com.player.save.Constants;
import com.player.save.DownloaderService;

import java.io.File;

import utils.prefloader;

public class downloadInstance {
    /**
     * Last percentage passed to onProgress; starts at 0 and is never reset.
     */
    public int lastReportedProgress;
    Future<File> ionInstance;
    public videoPost vp;
    public String link;

    public downloadInstance(videoPost v) {
        // The URL is captured now; later changes to the post's downloadLink do not affect this
        // instance.
        this.link = v.downloadLink;
        this.vp = v;

    }

    public void start() {
        if (vp != null && vp.onStart != null) {
            vp.onStart.onCallback(null);
        }
        File path = new File(Environment.getExternalStorageDirectory().getPath() + "/" + Constants.savesFolder);
        if (!path.exists()) {
            path.mkdir();
        }
        // The file is named by the post's date, e.g. date 1000 gives 1000.mp4, so posts with the
        // same date write the same file.
        File path2 = new File(path.getPath() + "/" + vp.date + ".mp4");
        Log.e("tag2", "path :" + path2.getPath() + "   <>   " + link);


        ionInstance = Ion.with(App.c())
                .load(link)
                .progress(new ProgressCallback() {
                    @Override
                    public void onProgress(long downloaded, long total) {
                        // Float division means a total of 0 does not throw: it yields NaN or
                        // infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
                        float progression = (float) downloaded / total;
                        int theProgress = (int) (progression * 100);
                        Log.e("tag1", "progress " + downloaded + "/" + total +
                                "/" + progression + "/" + theProgress);
                        // Progress is throttled to reports more than 3 points above the last one,
                        // e.g. from 0 the first report is at 4 and the next at 8 or above.
                        if (vp != null && vp.onProgress != null && theProgress > lastReportedProgress + 3) {
                            lastReportedProgress = theProgress;
                            vp.onProgress.onCallback(lastReportedProgress);
                        }

                    }
                }).write(path2)
                .setCallback(new FutureCallback<File>() {
                    @Override
                    public void onCompleted(Exception e, File file) {
                        if (e == null && file != null) {
                            Log.e("tag1", "file downloaded " + file.getPath());

                            if (vp != null) {
                                App.c().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                        Uri.fromFile(file)));
                                prefloader.SavePref("downloadedOnce", "1", App.c());
                                vp.downloadFinished(file.getPath());
                                downloadManager.updatePost(vp);
                                if (vp.onFinish != null) {
                                    vp.onFinish.onCallback(file, vp);
                                }
                                // The counter preference is read, incremented and written back as
                                // a string, e.g. 5 becomes 6.
                                prefloader.SavePref("counter", "" + (prefloader.LoadPref("counter", App.c()) + 1), App.c());
                                if (DownloaderService.service != null) {
                                    DownloaderService.service.sendBroadcast("downloadFinished");
                                }
                            }


                        } else if (e != null) {
                            if (vp != null && vp.onFail != null) {
                                vp.onFail.onCallback(1);
                            }
                            Log.e("tag1", "file download exception " + e.getMessage());
                            e.printStackTrace();
                        } else {
                            if (vp != null && vp.onFail != null) {
                                vp.onFail.onCallback(0);
                            }
                            Log.e("tag1", "file downloaded is null");
                        }
                        // Runs after every outcome, so the post no longer references this finished
                        // download and isDownloading turns false.
                        vp.clearCallbacks();
                        ionInstance = null;
                        vp.dn = null;
                        vp = null;
                    }
                });
    }

    public void stop() {
        if (ionInstance != null) {
            ionInstance.cancel();
            Log.e("tag1", "download stoped");
        }

    }
}
