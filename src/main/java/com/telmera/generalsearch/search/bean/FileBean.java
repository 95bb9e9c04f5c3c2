/*
 * Carries one file search result: its name, path, MIME type (kept in mineType) and an int file
 * kind, with one generic icon for every file.
 */
package com.telmera.generalsearch.search.bean;

import com.telmera.launcher.R;

/**
 * A file found on the device.
 */
public class FileBean extends SearchBaseBean {
    private String fileName;
    private String filePath;
    private String mineType;
    private int fileType;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getMineType() {
        return mineType;
    }

    public void setMineType(String mineType) {
        this.mineType = mineType;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    /**
     * Returns the same drawable whatever fileType holds, so file icons do not vary by kind.
     */
    public int getImageResource() {
        return R.drawable.ic_files;
    }
}
