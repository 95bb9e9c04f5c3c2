/*
 * Packs a list of files into one zip archive, copying each through a shared 8 KiB buffer. Any
 * IOException from reading or writing leaves the method.
 */
package com.telmera.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    private static final int BUFFER_SIZE = 8192;

    /**
     * Writes each file, under its own name, into a new zip archive at zipFileName.
     */
    public static void zip(String[] files, String zipFileName) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFileName))) {
            for (String path : files) {
                File file = new File(path);
                // Entries are named by file name alone, without directories: 'a/x.txt' and
                // 'b/x.txt' both become 'x.txt', and putNextEntry throws ZipException for the
                // second one.
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                }
                out.closeEntry();
            }
        }
    }
}
