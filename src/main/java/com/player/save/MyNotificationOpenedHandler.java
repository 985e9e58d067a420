/*
 * Handles taps on OneSignal notifications. When the payload's additional data has a "link", that
 * URI opens in an ACTION_VIEW activity. Otherwise a "packageName" is passed to
 * AppConfig.OpenAppForRating. With neither key, or no data, it logs a pressed button's id and
 * opens splashScreen. Because launches go through the stored application context, each one needs
 * FLAG_ACTIVITY_NEW_TASK.
 */
package com.player.save;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

import utils.AppConfig;

public class MyNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
    Context appContext;

    public MyNotificationOpenedHandler(Context appContext) {
        this.appContext = appContext;
    }

    // This fires when a notification is opened by tapping on it.
    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        OSNotificationAction.ActionType actionType = result.action.type;
        JSONObject data = result.notification.payload.additionalData;
        if (data != null) {

            String link = data.optString("link", null);
            String packageName = data.optString("packageName", null);
            // "link" takes priority; when both keys are present, packageName is only logged.
            if (link != null) {
                Log.i("OneSignalExample", "packageName set with value: " + packageName);
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                // NO_HISTORY keeps the opened viewer out of the back stack.
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(i);
                return;
            } else if (packageName != null) {
                AppConfig.OpenAppForRating(packageName, appContext);
                return;
            }
        }

        if (actionType == OSNotificationAction.ActionType.ActionTaken)
            Log.i("OneSignalExample", "Button pressed with id: " + result.action.actionID);

        Intent intent = new Intent(appContext, splashScreen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        appContext.startActivity(intent);
    }
}
