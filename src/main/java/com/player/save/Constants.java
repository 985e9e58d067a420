/*
 * Mutable static string naming the saves folder, shared across the app.
 */
package com.player.save;

public class Constants {
    public static String savesFolder = "facebook videos";
}
