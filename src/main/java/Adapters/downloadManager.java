package Adapters;

import android.util.Log;

import com.player.save.App;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import models.videoPost;
import utils.ImageUtils;

/**
 * Keeps the saved posts in data.json, in the app's files.
 */
public class downloadManager {
    static final String FILE = "data.json";

    /**
     * The saved posts; an empty list when there is no file or it can't be read.
     */
    public static List<videoPost> getVideosList() {
        String text = "";
        try (FileInputStream in = App.c().openFileInput(FILE)) {
            text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (Exception e) {
            Log.e("tag1", "no saved list " + e.getMessage());
        }
        List<videoPost> posts = videoPost.parseList(text);
        return posts == null ? new ArrayList<videoPost>() : posts;
    }

    public static void saveList(List<videoPost> posts) {
        ImageUtils.saveFile(videoPost.listToString(posts), FILE, App.c());
    }

    /**
     * Stores the post in place of the saved one of the same date.
     */
    public static void updatePost(videoPost post) {
        List<videoPost> posts = getVideosList();
        for (int i = 0; i < posts.size(); i++) {
            if (posts.get(i).date == post.date) {
                posts.set(i, post);
            }
        }
        saveList(posts);
    }
}
