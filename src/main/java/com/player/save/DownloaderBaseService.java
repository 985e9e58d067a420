package com.player.save;

import android.app.Service;

/**
 * Base of DownloaderService: leaving the foreground also removes its notification.
 */
public abstract class DownloaderBaseService extends Service {
    public void stopForeground() {
        stopForeground(true);
    }
}
