/*
 * A WorkManager job that copies the app's media folders into a DCIM backup folder and its crash
 * and log folders into a Documents backup folder, from both the storage root and the external
 * cache. All paths are fixed at construction from the storage state. doWork runs every copy in
 * order and only then records HAS_MOVE_FILE_STEP_2 in the "APP" preferences, so a later run can
 * tell the step finished.
 */
package net.jalvinex.wansviewplus.support.workmanager

import android.content.Context
import android.os.Environment

import androidx.work.Worker
import androidx.work.WorkerParameters

import java.io.File

import net.jalvinex.wansviewplus.main.application.MainApplication
import net.jalvinex.wansviewplus.support.utils.PreferenceStore

import org.apache.commons.io.FileUtils

open class FileMoveWorker2(
    appContext: Context,
    workerParams: WorkerParameters
) :
    Worker(appContext, workerParams) {

    /**
     * These folder names are appended to both source roots and to the backup roots, so each source
     * and its destination keep the same name.
     */
    private val videoDir = "Video"
    private val imageDir = "Image"
    private val realTimePictureDir = "RealTimePicture"
    private val tempDir = "temp"
    private val viewAngleDir = "ViewAngle"

    private val crashDir = "crash"
    private val loggerDir = "logger"

    // app files 目录
    private val rootPath = if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
        MainApplication.getInstance().applicationContext.filesDir.absolutePath + File.separator
    } else {
        Environment.getExternalStorageDirectory().absolutePath + File.separator + "septekon" + File.separator
    }
    // app cache 目录
    private val cacheRootPath = appContext.externalCacheDir?.absolutePath + File.separator

    // 备份目录
    private val dcimBackupDir: String
    private val documentsBackupDir: String

    /**
     * Both backup roots use the same mounted check as rootPath. When external storage is not
     * mounted they sit under the app files directory, otherwise under the external storage root,
     * each followed by the standard DCIM or Documents folder name and septekon.
     */
    init {
        // 备份目录
        dcimBackupDir = if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            MainApplication.getInstance().applicationContext.filesDir.absolutePath +
                    File.separator + Environment.DIRECTORY_DCIM +
                    File.separator + "septekon" + File.separator
        } else {
            Environment.getExternalStorageDirectory().absolutePath +
                    File.separator + Environment.DIRECTORY_DCIM +
                    File.separator + "septekon" + File.separator
        }
        documentsBackupDir = if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            MainApplication.getInstance().applicationContext.filesDir.absolutePath +
                    File.separator + Environment.DIRECTORY_DOCUMENTS +
                    File.separator + "septekon" + File.separator
        } else {
            Environment.getExternalStorageDirectory().absolutePath +
                    File.separator + Environment.DIRECTORY_DOCUMENTS +
                    File.separator + "septekon" + File.separator
        }
    }

    /**
     * Despite the name, this copies and leaves the source in place. A missing source is skipped
     * silently, and an existing destination is merged into rather than replaced.
     */
    private fun moveIfExists(src: String, dst: String) {
        val srcFolder = File(src)
        val dstFolder = File(dst)
        if (srcFolder.exists()) {
            FileUtils.copyDirectory(srcFolder, dstFolder)
        }
    }

    override fun doWork(): Result {
        try {
            moveIfExists(rootPath + videoDir, dcimBackupDir + videoDir)
            moveIfExists(rootPath + imageDir, dcimBackupDir + imageDir)
            moveIfExists(rootPath + realTimePictureDir, dcimBackupDir + realTimePictureDir)
            moveIfExists(rootPath + tempDir, dcimBackupDir + tempDir)
            moveIfExists(rootPath + viewAngleDir, dcimBackupDir + viewAngleDir)

            moveIfExists(rootPath + crashDir, documentsBackupDir + crashDir)
            moveIfExists(rootPath + loggerDir, documentsBackupDir + loggerDir)

            // The cache copies go to the same backup folders as the root copies above, so both
            // sources end up merged into one destination per folder name.
            moveIfExists(cacheRootPath + videoDir, dcimBackupDir + videoDir)
            moveIfExists(cacheRootPath + imageDir, dcimBackupDir + imageDir)
            moveIfExists(cacheRootPath + realTimePictureDir, dcimBackupDir + realTimePictureDir)
            moveIfExists(cacheRootPath + tempDir, dcimBackupDir + tempDir)
            moveIfExists(cacheRootPath + viewAngleDir, dcimBackupDir + viewAngleDir)

            moveIfExists(cacheRootPath + crashDir, documentsBackupDir + crashDir)
            moveIfExists(cacheRootPath + loggerDir, documentsBackupDir + loggerDir)
            // Reached only after all fourteen copies succeed. Any exception skips the flag and
            // asks for a retry, which repeats every copy from the start.
            PreferenceStore.getInstance(applicationContext, "APP")
                .put("HAS_MOVE_FILE_STEP_2", true)
        } catch (e: Exception) {
            e.printStackTrace()
            return Result.retry()
        }
        return Result.success()
    }
}
