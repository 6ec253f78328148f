/*
 * Streams the response body into a file 8 KB at a time, creating the folder first. After each
 * chunk it updates one Progress object and passes it to the listener, if one was given.
 */
package net.jalvinex.wansviewplus.support.core.okgo.convert;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import net.jalvinex.wansviewplus.support.core.okgo.model.Progress;

import okhttp3.ResponseBody;

/** Writes the body to folder/fileName, reporting progress to the listener as it goes. */
public class FileConvert implements Converter<File> {
    private final String folder;
    private final String fileName;
    private final OnProgressListener listener;

    public FileConvert(String folder, String fileName, OnProgressListener listener) {
        this.folder = folder;
        this.fileName = fileName;
        this.listener = listener;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) return null;
        File dir = new File(folder);
        // If the folder cannot be created, opening the FileOutputStream below throws, so the
        // failure leaves convertResponse as an exception.
        dir.mkdirs();
        File file = new File(dir, fileName);
        Progress progress = new Progress();
        // contentLength() is -1 when the length is unknown, which keeps fraction at 0.
        progress.totalSize = body.contentLength();
        long start = System.currentTimeMillis();
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                progress.currentSize += len;
                if (listener != null) {
                    // At least 1 ms so the speed never divides by zero; for example, 16384 bytes
                    // after 200 ms gives 81920 bytes/s.
                    long ms = Math.max(1, System.currentTimeMillis() - start);
                    progress.speed = progress.currentSize * 1000 / ms;
                    progress.fraction = progress.totalSize > 0 ? progress.currentSize * 1f / progress.totalSize : 0;
                    // The same Progress instance is passed every time, so a listener that keeps it
                    // later sees newer values.
                    listener.onDownloadProgress(progress);
                }
            }
        }
        return file;
    }

    public interface OnProgressListener {
        void onDownloadProgress(Progress progress);
    }
}
