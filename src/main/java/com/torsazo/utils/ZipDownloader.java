/*
 * Starts resource downloads on background threads and removes leftover zip files by name.
 */
package com.torsazo.utils;

import android.content.Context;

import java.io.File;

/**
 * 下载资源文件类
 */
public final class ZipDownloader implements Constants {

    public static void startDownload(final String url, final String newVersion, final String targetDir, final Context contextHost, final String tag) {

        // Each call starts a new thread running DownloadTask and returns at once.
        new Thread(new DownloadTask(newVersion, tag, url, targetDir, contextHost)).start();

    }

    // 删除目录中与给定文件名相同的文件
    static void deleteIncompleteZip(String dirPath, String fileName) {
        File[] files = new File(dirPath).listFiles();
        // listFiles returns null when the path is not a readable directory, so nothing is deleted.
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].getName().equals(fileName)) {
                files[i].delete();
                LogUtils.v("SumaPaySDK", "删除未下载完的Zip包成功");
            }
        }
    }
}
