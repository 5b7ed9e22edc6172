/*
 * Runnable that fetches one resource zip with the AltHttpClientFactory client into
 * targetDir/tag.zip and unpacks it into targetDir/tag. It then deletes the zip, and only after
 * that stores newVersion under tag in the SumaPaySDK preferences that parseStr compares against.
 * Any IOException on the way removes the zip through ZipDownloader and stores nothing, so the next
 * init downloads again.
 */
package com.torsazo.utils;

import android.content.Context;

import com.torsazo.http.AltHttpClientFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * 下载资源zip包，解压到targetDir/tag/，成功后保存新的版本号
 */
final class DownloadTask implements Runnable {

    private final String newVersion;
    private final String tag;
    private final String url;
    private final String targetDir;
    private final Context context;

    DownloadTask(String newVersion, String tag, String url, String targetDir, Context context) {
        this.newVersion = newVersion;
        this.tag = tag;
        this.url = url;
        this.targetDir = targetDir;
        this.context = context;
    }

    @Override
    public final void run() {
        // FileOutputStream needs this directory
        new File(targetDir).mkdirs();
        File zip = new File(targetDir, tag + ".zip");
        try {
            HttpResponse response = AltHttpClientFactory.getClient().execute(new HttpGet(url));
            if (response.getStatusLine().getStatusCode() != 200) {
                // Consuming the body releases the connection of the shared client before the
                // failure path runs.
                EntityUtils.consume(response.getEntity());
                throw new IOException(response.getStatusLine().toString());
            }
            try (OutputStream out = new FileOutputStream(zip)) {
                response.getEntity().writeTo(out);
            }
            // Entries overwrite files in place; files of an earlier version that the new package
            // lacks stay in the tag directory.
            unzip(zip, new File(targetDir, tag));
            zip.delete();
            // commit writes synchronously, so the version is on disk when the log line appears.
            context.getSharedPreferences("SumaPaySDK", Context.MODE_PRIVATE).edit()
                    .putString(tag, newVersion).commit();
            LogUtils.v("SumaPaySDK", "资源包" + tag + "更新到版本" + newVersion);
        } catch (IOException e) {
            ZipDownloader.deleteIncompleteZip(targetDir, zip.getName());
            LogUtils.v("SumaPaySDK", "下载Zip包失败: " + e);
        }
    }

    private static void unzip(File zip, File dir) throws IOException {
        // The trailing separator keeps a sibling from passing: for dir /f/sumapay/h5, an entry
        // "../h5x/a" resolves to /f/sumapay/h5x/a, which lacks the prefix /f/sumapay/h5/.
        String dirPath = dir.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File file = new File(dir, entry.getName());
                // 不解压到目标目录之外的条目
                if (!file.getCanonicalPath().startsWith(dirPath)) {
                    // Throwing ends the whole unzip; entries written before it stay on disk and no
                    // version is stored.
                    throw new IOException("Zip条目越出目录: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
