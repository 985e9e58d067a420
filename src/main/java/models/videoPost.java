/*
 * Holds one saved video's metadata plus its live download state and callbacks, and converts lists
 * of posts to and from a JSON array string. Only the metadata fields and the two flags go into the
 * JSON; callbacks and dn are never serialized, so parsed posts start idle. startDownload links a
 * downloadInstance through dn. That instance sets downloaded and pathLink via downloadFinished,
 * and it clears dn and the callbacks when it ends.
 */
package models;

import Interfaces.callback;
import Interfaces.callback2;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class videoPost {
    public String title;
    public String link;
    public String pathLink;
    public boolean downloaded = false;
    public boolean dataGathered = false;
    public long date;
    public String downloadLink;
    public String thumbLink;
    public downloadInstance dn;
    public callback onStart;
    public callback onProgress;
    public callback2 onFinish;
    public callback onFail;

    public videoPost(String title, String link, String downloadLink, long date, String thumbLink, String path) {
        this.link = link;
        this.pathLink = path;
        this.title = title;
        this.downloadLink = downloadLink;
        this.date = date;
        this.thumbLink = thumbLink;
    }

    /**
     * A null field is written as the quoted text null, so after parseList it comes back as the
     * string "null" rather than a null reference.
     */
    @Override
    public String toString() {
        // string values are escaped so quotes or backslashes keep the JSON valid
        return "{\"title\":" + JSONObject.quote(String.valueOf(title)) + "," +
                "\"link\":" + JSONObject.quote(String.valueOf(link)) + "," +
                "\"dataGathered\":" + dataGathered + "," +
                "\"date\":" + date + "," +
                "\"downloaded\":" + downloaded + "," +
                "\"downloadLink\":" + JSONObject.quote(String.valueOf(downloadLink)) + "," +
                "\"thumbLink\":" + JSONObject.quote(String.valueOf(thumbLink)) + "," +
                "\"pathLink\":" + JSONObject.quote(String.valueOf(pathLink)) + "}";
    }

    /**
     * Joins each post's JSON with commas inside brackets, e.g. two posts give [{...},{...}] and an
     * empty list gives [].
     */
    public static String listToString(List<videoPost> list) {
        String str = "";
        for (int i = 0; i < list.size(); i++) {
            str = str + (i > 0 ? "," : "") + list.get(i).toString();
        }
        str = "[" + str + "]";

        Log.e("tag1", "list json " + str);
        return str;
    }

    /**
     * Returns an empty list for null or empty input. It returns null if the text is not a JSON
     * array or any object lacks one of the eight keys, since each getter throws.
     */
    public static List<videoPost> parseList(String in) {
        try {
            List<videoPost> posts = new ArrayList<>();
            if (in == null || in.length() == 0) {
                return posts;
            }

            JSONArray ja = new JSONArray(in);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject obj = ja.getJSONObject(i);
                String link = obj.getString("link");
                boolean downloaded = obj.getBoolean("downloaded");
                boolean dataGathered = obj.getBoolean("dataGathered");
                String title = obj.getString("title");
                long date = obj.getLong("date");
                String thumbLink = obj.getString("thumbLink");
                String downloadLink = obj.getString("downloadLink");
                String pathLink = obj.getString("pathLink");
                videoPost vp = new videoPost(title, link, downloadLink, date, thumbLink, pathLink);
                vp.downloaded = downloaded;
                vp.dataGathered = dataGathered;
                posts.add(vp);
            }
            return posts;

        } catch (Exception e) {
            Log.e("tag1", "exception while parsing video posts " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Replaces all four callbacks at once; any may be null, since the download checks each before
     * calling it.
     */
    public void setCallbacks(callback onStart, callback onProgress, callback2 onFinish, callback onFail) {
        this.onStart = onStart;
        this.onProgress = onProgress;
        this.onFinish = onFinish;
        this.onFail = onFail;

    }

    public void startDownload() {
        // Allows only one download per post: while dn is set, further calls just log, and the
        // download resets dn to null when it ends.
        if (dn == null) {
            dn = new downloadInstance(this);
            dn.start();
        } else {
            Log.e("tag2", "dn is not null man");
        }
    }

    public boolean isDownloading() {
        return dn != null;
    }

    public void downloadFinished(String path) {
        downloaded = true;
        pathLink = path;
    }

    public void clearCallbacks() {
        onStart = null;
        onFail = null;
        onFinish = null;
        onProgress = null;
    }
}
