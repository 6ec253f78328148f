package net.jalvinex.wansviewplus.support.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import net.jalvinex.wansviewplus.main.application.MainApplication;

/**
 * Snapshot files of a device. A live snapshot is written into the device's real-time picture
 * folder under a name the player picks; refreshSnapshot turns the newest one into
 * "realtime_picture.jpg", the cover every list and player shows. A view-angle capture is renamed
 * to "ViewAngle.jpg" in the device's view-angle folder before it is uploaded.
 */
public class BitmapUtil {
    private static final String COVER_NAME = "realtime_picture.jpg";
    private static final String VIEW_ANGLE_NAME = "ViewAngle.jpg";

    public static Bitmap decodeFile(String path, boolean mutable) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = mutable;
        return BitmapFactory.decodeFile(path, options);
    }

    public static int getSnapshotCount(String deviceId) {
        return listFiles(MainApplication.storageManager.getRealTimePictureDirectory(deviceId)).length;
    }

    public static void deleteOldestSnapshot(String deviceId) {
        File oldest = null;
        for (File file : listFiles(MainApplication.storageManager.getRealTimePictureDirectory(deviceId))) {
            if (oldest == null || file.lastModified() < oldest.lastModified()) {
                oldest = file;
            }
        }
        if (oldest != null) {
            oldest.delete();
        }
    }

    public static void refreshSnapshot(String deviceId) {
        String dir = MainApplication.storageManager.getRealTimePictureDirectory(deviceId);
        File newest = null;
        for (File file : listFiles(dir)) {
            if (!COVER_NAME.equals(file.getName()) && (newest == null || file.lastModified() > newest.lastModified())) {
                newest = file;
            }
        }
        if (newest != null) {
            File cover = new File(dir, COVER_NAME);
            cover.delete();
            newest.renameTo(cover);
        }
    }

    public static void prepareSnapshot(String deviceId) {
        String dir = MainApplication.storageManager.getViewAngleDirectory(deviceId);
        for (File file : listFiles(dir)) {
            if (!VIEW_ANGLE_NAME.equals(file.getName())) {
                file.renameTo(new File(dir, VIEW_ANGLE_NAME));
                return;
            }
        }
    }

    private static File[] listFiles(String dir) {
        File[] files = new File(dir).listFiles(File::isFile);
        return files == null ? new File[0] : files;
    }
}
