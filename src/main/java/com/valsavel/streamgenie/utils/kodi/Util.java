package com.valsavel.streamgenie.utils.kodi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.valsavel.streamgenie.utils.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Helpers for the media player: reading remote values, checking the OS version
 * and reading the installed player's version code.
 */
public class Util {


    /**
     * The location of the kodi information file.
     */
    public static String MEDIA_PLAYER_LOCATION_URL = "http://media.example/files/V5/kodi/location19.txt";

    /**
     * The version of the Kodi.
     */

    public static String MEDIA_PLAYER_VERSION_URL = " http://media.example/files/V5/kodi/vc.txt";

    /**
     * Default kodi package name.
     */
    public static String MEDIA_PLAYER_PACKAGE = "org.xbmc.kodi";

    /**
     * Default kodi fileName.
     */
    public static String MEDIA_PLAYER_FILE_NAME = "kodi.apk";

    public static String GetValueFromURL(String urlString) {
        String sValue = "";
        HttpURLConnection con = null;
        try {
            URL url = new URL(urlString);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(con.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();

            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();

            sValue = response.toString().trim();

        } catch (Exception e) {
        } finally {
            if (con != null)
                con.disconnect();
        }
        return sValue;
    }

    public static int checkOSVersion() {
        int index = -1;
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
            // V5
            index = 1;
        } else if (currentapiVersion >= Build.VERSION_CODES.KITKAT) {
            //V4
            index = 2;
        }
        return index;
    }


    /**
     * Tries to get the information of an installed package.
     * The information contains the version of the app.
     * For example it's {@link PackageInfo#versionCode}.
     *
     * @return The versionCode of the installed app if it's installed. 0 if the app is not installed
     */
    public static int getMediaPlayerVersionCode(Context context) {
        int versionCode = 0;
        if (Utils.isPackageInstalled(MEDIA_PLAYER_PACKAGE, context)) {
            try {
                PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(MEDIA_PLAYER_PACKAGE, 0);
                versionCode = pkgInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                versionCode = 0;
            }
        }

        return versionCode;
    }
}
