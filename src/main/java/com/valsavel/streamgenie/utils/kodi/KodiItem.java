package com.valsavel.streamgenie.utils.kodi;

/**
 * This class represents an Item of "Kodi version".
 */
public class KodiItem {

    /**
     * The URL of the logo image to be shown to the user.
     */
    private String mLogo = "";

    /**
     * The title to be shown to the user (Link name).
     */
    private String mTitle;

    /**
     * The URL of the Kodi package.
     */
    private String mBuildURL = "";

    /**
     * The Size, -1 if unknown.
     */
    private int mSize = -1;

    /**
     * The family of the build.
     */
    private String mFamily;


    /**
     * Default constructor
     */
    public KodiItem() {
    }

    /**
     * @return The URL of the logo image to be shown to the user.
     */

    public String getLogoURL() {
        return mLogo;
    }

    /**
     * @return The title to be shown to the user (Link name).
     */

    public String getTitle() {
        return mTitle;
    }

    /**
     * @return The URL of the Kodi package.
     */

    public String getBuildURL() {
        return mBuildURL;
    }

    /**
     * @return The size of the kodi package
     */

    public int getSize() {
        return mSize;
    }

    /**
     * @return The family of the build
     */

    public String getFamily() {
        return mFamily;
    }


    public void setLogo(String logo) {
        mLogo = logo;
    }


    public void setTitle(String title) {
        mTitle = title;
    }


    public void setBuildURL(String buildURL) {
        mBuildURL = buildURL;
    }


    public void setSize(int size) {
        mSize = size;
    }

    public void setFamily(String family) {
        mFamily = family;
    }

    @Override
    public String toString() {
        return "KodiItem{" + "mLogo='" + mLogo + '\'' + ", mBuildURL='" + mBuildURL + '\'' + ", mSize=" + mSize + '}';
    }
}
