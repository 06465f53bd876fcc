/*
 * Plain data holder for one installable application's logo URL, title, APK download URL, package
 * name and genre. Each value is available both as a public field and through a matching getter and
 * setter.
 */
package com.valsavel.streamgenie.utils.apps;

/**
 * App class to hold information about an installable application.
 *
 */

public class App {

    public String getLogoURL() {
        return mLogoURL;
    }

    public void setLogoURL(String logoURL) {
        this.mLogoURL = logoURL;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getAPKUrl() {
        return mAPKUrl;
    }

    public void setAPKUrl(String url) {
        this.mAPKUrl = url;
    }

    public String getPackage() {
        return mPackage;
    }

    public void setPackage(String packageName) {
        this.mPackage = packageName;
    }

    public String getGenre() {
        return mGenre;
    }

    public void setGenre(String genre) {
        this.mGenre = genre;
    }

    public String mAPKUrl;
    public String mLogoURL;
    /**
     * Title and genre start as empty strings, while the URL and package fields start as null, so
     * reading those before a setter runs gives null.
     */
    public String mTitle = "";
    public String mGenre = "";
    public String mPackage;

}
