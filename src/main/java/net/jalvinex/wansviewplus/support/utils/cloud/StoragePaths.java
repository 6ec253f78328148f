/*
 * Declares the path lookups a storage provider supplies: directory getters keyed by a name or user
 * id, plus relative image and video paths.
 */
package net.jalvinex.wansviewplus.support.utils.cloud;

public interface StoragePaths {

    String getViewAngleDirectory(String name);

    String getRealTimePictureDirectory(String name);

    String getVideoRelativePath();

    String getCrashDirectory();

    String getImageDirectory(String ajUserId);

    String getImageRelativePath();

    String getTempDirectory(String name);

    String getSnapDirectory(String dirName);

    String getVideoDirectory(String ajUserId);

}
