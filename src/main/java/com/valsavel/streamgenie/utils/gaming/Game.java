/*
 * Mutable data holder for one game entry. It keeps a title and a separate game name, image and
 * download URLs, a data folder and extract path, and the emulator APK URL and package the game
 * needs. No field has an initializer, so each value reads as null until its setter runs, and
 * callers must handle null for anything not yet set.
 */
package com.valsavel.streamgenie.utils.gaming;

/**
 * Game class to hold information about all games related to application.
 *
 */


public class Game {
    private String mTitle;
    private String mDataFolder;
    private String mURLOfEmulatorAPK;
    private String mPackageOfEmulator;
    private String mExtratPath;
    /**
     * This is set independently of mTitle, and nothing in this class keeps the two in step.
     */
    private String mNameOfGame;
    private String mDownloadURL;
    private String mImageURL;

    public String getTitle() {
        return mTitle;
    }

    public String getDataFolder(){
        return mDataFolder;
    }

    public String getURLOfEmulatorAPK(){
        return mURLOfEmulatorAPK;
    }

    public String getPackageOfEmulator(){
        return mPackageOfEmulator;
    }

    public String getExtratPath(){
        return mExtratPath;
    }

    public String getNameOfGame(){
        return mNameOfGame;
    }

    public String getDownloadURL(){
        return mDownloadURL;
    }

    public String getImageURL(){
        return mImageURL;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setDataFolder(String data){
        mDataFolder = data;
    }

    /**
     * The value is stored exactly as given, with no check that it is a well-formed URL.
     */
    public void setURLOfEmulatorAPK(String apkPath){
        mURLOfEmulatorAPK = apkPath;
    }

    public void setPackageOfEmulator(String packageOfEmulator){
        mPackageOfEmulator = packageOfEmulator;
    }

    public void setExtratPath(String extratPath){
        mExtratPath = extratPath;
    }

    public void setNameOfGame(String name){
        mNameOfGame = name;
    }

    public void setDownloadURL(String url){
        mDownloadURL = url;
    }

    public void setImageURL(String url){
        mImageURL = url;
    }
}
