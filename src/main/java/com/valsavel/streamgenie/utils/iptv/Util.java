package com.valsavel.streamgenie.utils.iptv;

import android.os.Environment;

import java.io.File;

/**
 * Shared IPTV settings and download paths.
 *
 */
public class Util {

    public static final boolean DEBUGON = true;
    public static String IPTV_URL = "http://streamhost.example/portal/iptv/";
    /**
     * These start empty; MainActivity's GetM3UPlaylist fills the server, the credentials and the
     * guide URL from the playlist URL it receives.
     */
    public static String IPTV_SERVER_URL = "";
    public static String IPTV_USERNAME = "";
    public static String IPTV_PASSWORD = "";
    public static String IPTV_ACCESS_DURATION = "";
    public static String IPTV_MASTER_CHANNEL_URL = "";

    // Download Folder
    public static File DOWNLOAD_FOLDER = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    // Downloaded File Name with the path
    public static String DOWNLOAD_FILE_NAME = "tv_channels_plus.m3u";
    /**
     * This is built once, at class load, from the initial folder and name. Reassigning either
     * later does not change this file.
     */
    public static File DOWNLOADED_FILE = new File(DOWNLOAD_FOLDER, DOWNLOAD_FILE_NAME );
    public static String PLAYLIST_URL = "";

}
