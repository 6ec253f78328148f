/*
 * A WorkManager job that moves the app's old base folder, as a whole, into the app-specific
 * external files directory. The source path is chosen once, at construction, from whether external
 * storage is mounted.
 */
package net.jalvinex.wansviewplus.support.workmanager

import android.content.Context
import android.os.Environment

import androidx.work.Worker
import androidx.work.WorkerParameters

import java.io.File

import net.jalvinex.wansviewplus.main.application.MainApplication
import net.jalvinex.wansviewplus.support.tools.Logger

import org.apache.commons.io.FileExistsException
import org.apache.commons.io.FileUtils

open class FileMoveWorker(
    appContext: Context,
    workerParams: WorkerParameters
) :
    Worker(appContext, workerParams) {

    private val basePath = if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
        MainApplication.getInstance().applicationContext.filesDir.absolutePath + File.separator
    } else {
        Environment.getExternalStorageDirectory().absolutePath + File.separator + "septekon" + File.separator
    }
    private val externalFilesDir = appContext.getExternalFilesDir(null)

    /**
     * Returns success when there is nothing to move and failure, with no retry, when the
     * destination already holds a folder of that name. Any other exception returns retry.
     */
    override fun doWork(): Result {
        Logger.log("FileMoveWorker", "FileMoveWorker start work")
        val srcFolder = File(basePath)
        if (!srcFolder.exists()) {
            return Result.success()
        }
        try {
            // Creates the destination if needed and places the source inside it under its own
            // name.
            FileUtils.moveDirectoryToDirectory(srcFolder, externalFilesDir, true)
        } catch (e: FileExistsException) {
            e.printStackTrace()
            return Result.failure()
        } catch (e: Exception) {
            e.printStackTrace()
            return Result.retry()
        }
        return Result.success()
    }
}
