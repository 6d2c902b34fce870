/*
 * Checks for and installs a newer offline bundle on the thread OfflineDownloader.magic starts: it
 * compares the version read from versionUrl with the highest offline-v folder already extracted,
 * downloads the zip for a newer version, unzips it into a staging folder and renames it beside the
 * older versions.
 */
package com.tellalio.android.common.util;

import java.io.File;

class Load implements Runnable {
    private String zipUrl, extractLocation, versionUrl;

    public Load(String zipUrl, String versionUrl, String extractLocation) {
        this.zipUrl = zipUrl;
        this.extractLocation = extractLocation;
        this.versionUrl = versionUrl;
    }

    @Override
    public void run() {
        String status = null;
        if (Ping.google()) {
            int remote = OfflineDownloader.getVersion(versionUrl);
            int lvers = OfflineDownloader.latestVersion(extractLocation);
            // getVersion gives -1 on failure and latestVersion gives 0 when nothing is extracted,
            // so a failed check never downloads.
            if (remote > lvers) {
                // The template is filled with the remote version; html5bundle_%s.zip with version
                // 3 gives html5bundle_3.zip.
                String downloadedFile = OfflineDownloader.download(String.format(zipUrl, remote));
                if (downloadedFile != null) {
                    // Unzip into a staging folder, then move it next to the older versions
                    ZIP.unzip(downloadedFile, this.extractLocation + "/new/" + OfflineDownloader.EXTRACTED_NAME);
                    File extracted = new File(this.extractLocation + "/new/" + OfflineDownloader.EXTRACTED_NAME);
                    // Dropping /new turns .../new/offline into .../offline-v3 for version 3, the
                    // name latestVersion parses on the next run.
                    if (extracted.renameTo(new File(extracted.getAbsolutePath().replace("/new", "") + "-v" + remote))) {
                        status = "File download completed";
                    } else {
                        com.tellalio.android.common.Log.e(OfflineDownloader.LOG_TAG, "Could not move the file");
                        return;
                    }
                } else {
                    com.tellalio.android.common.Log.e(OfflineDownloader.LOG_TAG, "Error downloading the file");
                    return;
                }
            } else status = "No updates available";
        } else status = "No internet connection";
        com.tellalio.android.common.Log.i(OfflineDownloader.LOG_TAG, status);
    }
}
