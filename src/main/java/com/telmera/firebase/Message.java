/*
 * Holds one message of a notification: a picture, text, the promoted app's name, package, size and
 * version, a deeplink, and open and download settings. Every field except the int id is a String,
 * and the accessors store and return values without checks.
 */
package com.telmera.firebase;

/**
 * One entry of a notification's "messages": a picture and text, and the app it promotes.
 */
public class Message {
    private int id;
    private String pic;
    private String msg;
    private String appName;
    /**
     * CommonUtils.filterInstalledApps keeps a message only when this package is not installed; a
     * null or empty package counts as not installed, so such a message is kept.
     */
    private String appPackage;
    /**
     * Size and version are kept as text, not numbers.
     */
    private String appSize;
    private String appVersion;
    private String deeplink;
    private String openConfigure;
    private String downloadConfigure;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public String getAppSize() {
        return appSize;
    }

    public void setAppSize(String appSize) {
        this.appSize = appSize;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }

    public String getOpenConfigure() {
        return openConfigure;
    }

    public void setOpenConfigure(String openConfigure) {
        this.openConfigure = openConfigure;
    }

    public String getDownloadConfigure() {
        return downloadConfigure;
    }

    public void setDownloadConfigure(String downloadConfigure) {
        this.downloadConfigure = downloadConfigure;
    }
}
