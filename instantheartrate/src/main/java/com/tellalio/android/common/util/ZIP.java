/*
 * Extracts a zip archive into a folder one entry at a time, copying each entry's bytes through a
 * single 4 KB buffer that is reused for every entry.
 */
package com.tellalio.android.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts zip files.
 */
class ZIP {

    /**
     * Extracts every entry of the zip under the folder, keeping the entries' paths.
     */
    static void unzip(String zipFile, String folder) {
        File root = new File(folder);
        byte[] buffer = new byte[4096];
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File out = new File(root, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are made for every file because an archive does not have to list
                // a directory entry before the files inside it.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    // read returns -1 at the end of the current entry, which ends this copy, and
                    // then getNextEntry moves on to the next entry.
                    for (int len; (len = zip.read(buffer)) > 0; ) os.write(buffer, 0, len);
                }
            }
        } catch (IOException e) {
            // An I/O failure ends the extraction and leaves the files written so far in place, and
            // the caller gets no error.
            e.printStackTrace();
        }
    }
}
