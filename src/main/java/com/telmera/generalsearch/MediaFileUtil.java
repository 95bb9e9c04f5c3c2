package com.telmera.generalsearch;

/**
 * The kind of a file found by the search, from its MIME type.
 */
public class MediaFileUtil {
    public static final int FILE_TYPE_IMAGE = 1;
    public static final int FILE_TYPE_AUDIO = 2;
    public static final int FILE_TYPE_VIDEO = 3;
    public static final int FILE_TYPE_TEXT = 4;
    public static final int FILE_TYPE_DOCUMENT = 5;
    public static final int FILE_TYPE_APK = 6;
    /** No known type: such files are left out of the results. */
    public static final int FILE_TYPE_UNKNOWN = 403;

    /**
     * Prefix matching is case-sensitive: "Image/png" is unknown.
     */
    public static int getFileType(String mimeType) {
        if (mimeType == null || mimeType.isEmpty() || mimeType.startsWith("*")) {
            return FILE_TYPE_UNKNOWN;
        }
        if (mimeType.startsWith("image/")) return FILE_TYPE_IMAGE;
        if (mimeType.startsWith("audio/")) return FILE_TYPE_AUDIO;
        if (mimeType.startsWith("video/")) return FILE_TYPE_VIDEO;
        if (mimeType.startsWith("text/")) return FILE_TYPE_TEXT;
        // Checked before the general application/ prefix, which would otherwise make an APK a
        // document.
        if (mimeType.equals("application/vnd.android.package-archive")) return FILE_TYPE_APK;
        if (mimeType.startsWith("application/")) return FILE_TYPE_DOCUMENT;
        return FILE_TYPE_UNKNOWN;
    }
}
