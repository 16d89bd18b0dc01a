/*
 * Holds static settings read across the app: the package id that more_apps sends with its request,
 * the interstitial ad unit id, and names.
 */
package com.renvatia.fahad_shah;

public class configuration {


    public static String package_id = "com.renvatia.fahad_shah";
    public static String interstitial_id = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static String video_id = "YOUR_VIDEO_AD_UNIT_ID";
    public static String app_folder = "Hafiz Fahad Shah";

    public static String app_name = "Hafiz Fahad Shah Naats";
}
