package com.wellaren.core;

import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import java.io.File;

// Names downloads and places them in the app's download folder.
public final class FileManager {
    private final File downloadFolder = new File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "WellaRen");

    public void prepareDownloadFolder() {
        downloadFolder.mkdirs();
    }

    public String getDownloadFileName(String contentDisposition, String url, String mimeType) {
        return URLUtil.guessFileName(url, contentDisposition, mimeType);
    }

    public Uri getDownloadFileUri(String fileName) {
        return Uri.fromFile(new File(downloadFolder, fileName));
    }
}
