/*
 * Works out where the app keeps files and hands out per-purpose folder paths. The constructor
 * fixes the storage roots once, from the SDK level and whether external storage is mounted. Each
 * directory getter then appends a subpath to one of those roots and creates the folder with mkdirs
 * if it is missing. User-scoped folders are named by the hashCode of a user id, which falls back
 * to AccountManager's current id when none is passed. Static helpers parse JSON assets and cache
 * the lists on the application singleton, and the remaining methods delete paths recursively or
 * schedule a one-time file-move job.
 */
package net.jalvinex.wansviewplus.support.utils.cloud;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.work.BackoffPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.support.core.bean.CountryCodesBean;
import net.jalvinex.wansviewplus.support.core.bean.TimezonesBean;
import net.jalvinex.wansviewplus.support.tools.Logger;
import net.jalvinex.wansviewplus.support.tools.account.AccountManager;
import net.jalvinex.wansviewplus.support.utils.PreferenceStore;
import net.jalvinex.wansviewplus.support.workmanager.FileMoveWorker2;

/**
 * Description: SD卡存储目录管理
 */
public class StorageManager implements StoragePaths {

    /**
     * On P and above this is the external storage root, or the internal files dir when external
     * storage is not mounted; below P the mounted external root already ends in the app subfolder.
     */
    private final String baseDir;
    private final AssetManager assetManager;
    private final String cacheDir;
    /**
     * Set only on P and above and null otherwise; every getter reads it only inside the same
     * SDK_INT >= P check.
     */
    private final String dcimDir;
    private final String documentsDir;

    public StorageManager(AssetManager assetManager) {
        this.assetManager = assetManager;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                // Without mounted external storage, the DCIM and Documents paths below are built
                // under the internal files dir instead.
                baseDir = MainApplication.getInstance().getApplicationContext().getFilesDir() .getAbsolutePath()+ File.separator;
            } else {
                baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
            }

            dcimDir = baseDir + Environment.DIRECTORY_DCIM + File.separator+ "septekon" + File.separator;
            documentsDir = baseDir + Environment.DIRECTORY_DOCUMENTS + File.separator+ "septekon" + File.separator;
        } else {
            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                baseDir = MainApplication.getInstance().getApplicationContext().getFilesDir() .getAbsolutePath()+ File.separator;
            } else {
                // Unlike the P branch, the app subfolder sits directly under the storage root, so
                // pre-P media lands in baseDir/Image or baseDir/Video with no DCIM level.
                baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator  + "septekon" + File.separator;
            }

            dcimDir = null;
            documentsDir = null;
        }
        // The cache root is the external cache dir, or the internal cache dir when that is unavailable.
        File externalCache = MainApplication.getInstance().getExternalCacheDir();
        cacheDir=(externalCache != null ? externalCache : MainApplication.getInstance().getCacheDir()).getAbsolutePath()+File.separator;
    }

    /**
     * Returns the cached list if it is non-empty. Otherwise it reads the whole countrycode.json
     * asset, parses its "content" array, stores the result on the application and returns it. Any
     * exception is printed and swallowed, so a failed load returns the empty list created here,
     * and the next call tries again.
     */
    public static ArrayList<CountryCodesBean> loadCountryCodes(Context context ){
        if (MainApplication.getInstance().getCountryCodes() != null && MainApplication.getInstance().getCountryCodes().size() > 0) {
            return MainApplication.getInstance().getCountryCodes();
        }
        ArrayList<CountryCodesBean> codes = new ArrayList<>();
        try {
            InputStreamReader inputReader = new InputStreamReader( context.getAssets().open("countrycode.json") , "UTF-8");
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            StringBuilder Result = new StringBuilder();
            // Lines are joined without their line breaks, which the JSON parser tolerates because
            // whitespace between tokens carries no meaning.
            while((line = bufReader.readLine()) != null)
                Result.append(line);
            bufReader.close();
            inputReader.close();
            codes  = new Gson().fromJson(new JsonParser().parse(Result.toString()).getAsJsonObject().getAsJsonArray("content"), new TypeToken<List<CountryCodesBean>>() {}.getType());
            MainApplication.getInstance().setCountryCodes(codes);
        } catch (Exception e) { e.printStackTrace(); }
        return codes;

    }
    /**
     * Loads the timezone list the same way loadTimezones does, then scans it linearly for the
     * first entry whose tzValue equals the argument. TextUtils.equals treats two nulls as equal.
     * Returns null when nothing matches or when loading failed and left the list empty.
     */
    public static TimezonesBean.TimezoneInfo findTimezone(Context context, String tzValue ){
        ArrayList<TimezonesBean.TimezoneInfo> timezones = new ArrayList<>();
        if (MainApplication.getInstance().getTimezones() != null && MainApplication.getInstance().getTimezones().size() > 0) {
            timezones = MainApplication.getInstance().getTimezones();
        }else {
            try {
                InputStreamReader inputReader = new InputStreamReader( context.getAssets().open("TimeZone.json") , "UTF-8");
                BufferedReader bufReader = new BufferedReader(inputReader);
                String line = "";
                StringBuilder Result = new StringBuilder();
                while((line = bufReader.readLine()) != null)
                    Result.append(line);
                bufReader.close();
                inputReader.close();
                timezones  = new Gson().fromJson(new JsonParser().parse(Result.toString()).getAsJsonObject().getAsJsonArray("timeZones"), new TypeToken<List<TimezonesBean.TimezoneInfo>>() {}.getType());
                MainApplication.getInstance().setTimezones(timezones);

            } catch (Exception e) { e.printStackTrace(); }
        }
        for (int i = 0; i< timezones.size(); i++) {
            TimezonesBean.TimezoneInfo timezoneInfo = timezones.get(i);
            if (TextUtils.equals(tzValue, timezoneInfo.tzValue)) {
                return timezoneInfo;
            }
        }


        return null;

    }
    /**
     * Same cache-then-asset pattern as loadCountryCodes, reading the "timeZones" array of
     * TimeZone.json. The stored list is the one findTimezone reuses.
     */
    public static ArrayList<TimezonesBean.TimezoneInfo> loadTimezones(Context context){
        if (MainApplication.getInstance().getTimezones() != null && MainApplication.getInstance().getTimezones().size() > 0) {
            return MainApplication.getInstance().getTimezones();
        }
        ArrayList<TimezonesBean.TimezoneInfo> timezones = new ArrayList<>();
        try {
            InputStreamReader inputReader = new InputStreamReader( context.getAssets().open("TimeZone.json") , "UTF-8");
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            StringBuilder Result = new StringBuilder();
            while((line = bufReader.readLine()) != null)
                Result.append(line);
            bufReader.close();
            inputReader.close();
            timezones  = new Gson().fromJson(new JsonParser().parse(Result.toString()).getAsJsonObject().getAsJsonArray("timeZones"), new TypeToken<List<TimezonesBean.TimezoneInfo>>() {}.getType());
            MainApplication.getInstance().setTimezones(timezones);

        } catch (Exception e) { e.printStackTrace(); }
        return timezones;

    }

    /**
     * An IOException is only printed, so the caller cannot tell whether the copy happened.
     */
    public static void copyFile(String source , String dest){
        try {
            org.apache.commons.io.FileUtils.copyFile(new File(source), new File(dest));
        }catch (IOException e){e.printStackTrace();}

    }

    @Override
    public String getViewAngleDirectory(String dirName) {
        // Not tied to a user, for example cacheDir/ViewAngle/<dirName>/.
        String viewAngle =  cacheDir+"ViewAngle"+File.separator+dirName+File.separator;
        File file = new File(viewAngle);
        if (!file.exists()) {
            file.mkdirs();
        }
        return viewAngle;
    }
    @Override
    public String getRealTimePictureDirectory(String dirName) {
        String openAPIPictureDir =  cacheDir+"RealTimePicture"+File.separator+dirName+File.separator;
        // With a logged-in user, an extra level named by the id's hashCode keeps users apart. For
        // id "ab", 97*31+98 = 3105 gives cacheDir/RealTimePicture/3105/<dirName>/.
        String prifixId = AccountManager.getInstance().getUserId();
        if (!TextUtils.isEmpty(prifixId)) {
            openAPIPictureDir = cacheDir+"RealTimePicture"+File.separator+prifixId.hashCode()+File.separator+dirName+File.separator;
        }
        File file = new File(openAPIPictureDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return openAPIPictureDir;
    }




    @Override
    public String getVideoRelativePath() {
        // Relative to the storage root and without the per-user hash level. On P it points at the
        // DCIM layout that dcimDir gives getVideoDirectory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Environment.DIRECTORY_DCIM + File.separator+ "septekon" + File.separator + "Video" + File.separator;
        } else {
            return "septekon" + File.separator + "Video" + File.separator;
        }
    }
    @Override
    public String getCrashDirectory() {
        // On P and above this is replaced by the Documents subfolder, so the baseDir value only
        // applies below P.
        String crash = baseDir+"crash"+File.separator;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            crash = documentsDir+"crash"+File.separator;
        }
        File file = new File(crash);
        if (!file.exists()) {
            file.mkdirs();
        }
        return crash;
    }

    @Override
    public String getImageDirectory(String ajUserId) {
        // After the fallback the id must be non-null, or the hashCode call below throws.
        String prifixId = ajUserId;
        if (TextUtils.isEmpty(prifixId)) {
            prifixId = AccountManager.getInstance().getUserId();
        }

        // This baseDir path is used only below P; on P it is rebuilt under dcimDir.
        String image = baseDir+"Image"+File.separator + prifixId.hashCode()+File.separator;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            image = dcimDir+"Image"+File.separator + prifixId.hashCode()+File.separator;
        }
        File file = new File(image);
        if (!file.exists()) {
            file.mkdirs();
        }
        return image;
    }

    @Override
    public String getImageRelativePath() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Environment.DIRECTORY_DCIM + File.separator+ "septekon" + File.separator + "Image" + File.separator;
        } else {
            return "septekon" + File.separator + "Image" + File.separator;
        }
    }
    @Override
    public String getTempDirectory(String dirName) {
        // Scratch space in the cache root, separated by dirName and shared by all users.
        String temp = cacheDir+"temp"+File.separator+dirName+File.separator;
        File file = new File(temp);
        if (!file.exists()) {
            file.mkdirs();
        }
        return temp;
    }
    @Override
    public String getSnapDirectory(String dirName) {
        // The argument is used as a user id, not as a folder name. Unlike most getters, the
        // returned path has no trailing separator, so callers must add one before appending a file
        // name.
        String ajUserId = dirName;
        if (TextUtils.isEmpty(ajUserId)) {
            ajUserId = AccountManager.getInstance().getUserId();
        }
        String snap =  cacheDir+"Video"+File.separator+ajUserId.hashCode()+File.separator +"snap";
        File file = new File(snap);
        if (!file.exists()) {
            file.mkdirs();
        }
        return snap;

    }

    @Override
    public String getVideoDirectory(String ajUserId) {
        String prifixId = ajUserId;
        if (TextUtils.isEmpty(prifixId)) {
            prifixId = AccountManager.getInstance().getUserId();
        }

        String video =  baseDir+"Video"+File.separator+prifixId.hashCode()+File.separator;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            video = dcimDir+"Video"+File.separator + prifixId.hashCode()+File.separator;
        }

        File file = new File(video);
        if (!file.exists()) {
            file.mkdirs();
        }
        return video;
    }

    /**
     * Returns false for a missing path; otherwise it sends files to deleteFile and directories to
     * the recursive deleteDirectory.
     */
    public boolean deletePath(String path) {
        File file = new File(path);
        if(!file.exists()) {
            System.out.println("删除文件失败:" + path + "不存在！");
            return false;
        } else{
            if(file.isFile()){
                return deleteFile(path);
            } else {
                return deleteDirectory(path);
            }
        }
    }

    /**
     * Deletes depth-first. Children go before their parent because File.delete only removes an
     * empty directory. The first child that fails stops the loop, leaving later entries in place,
     * and the directory itself is then kept and false is returned.
     */
    public boolean deleteDirectory(String path) {

        // Normalising the trailing separator makes the path in the log messages consistent; File
        // itself ignores it.
        if(!path.endsWith(File.separator)){
            path += File.separator;
        }

        File dirFile = new File(path);
        if(dirFile.exists() && dirFile.isDirectory()){
            boolean flag = true;
            File[] files = dirFile.listFiles();
            for(int i=0; i<files.length; i++){
                if(files[i].isFile()) {
                    flag = deleteFile(files[i].getAbsolutePath());
                    if(!flag) {
                        break;    //如果删除一个文件遇到问题就弹出
                    }
                } else if(files[i].isDirectory()){
                    flag = deleteDirectory(files[i].getAbsolutePath());
                    if(!flag) {
                        break;    //如果删除一个目录遇到问题就弹出
                    }
                }
            }

            if(!flag) {
                System.out.println("删除目录失败！");
                return false;
            }

            if(dirFile.delete()){
                System.out.println("删除目录" + path + "成功！");
                return true;
            } else {
                return false;
            }

        } else{
            System.out.println("删除目录失败：" + path + "不存在！");
            return false;
        }
    }

    /**
     * True only when the path is an existing regular file that was removed; a directory or missing
     * path yields false.
     */
    public boolean deleteFile(String path) {
        File file = new File(path);
        if(file.exists() && file.isFile()){
            if(file.delete()){
                System.out.println("删除单个文件" + path + "成功！");
                return true;
            }else{
                System.out.println("删除单个文件" + path + "失败！");
                return false;
            }
        } else{
            System.out.println("删除单个文件失败：" + path + "不存在！");
            return false;
        }
    }

    public String getDownloadDirectory(String ajUserId){

        String prifixId = ajUserId;
        if (TextUtils.isEmpty(prifixId)) {
            prifixId = AccountManager.getInstance().getUserId();
        }
        // Nested under the same per-user Video folder that getVideoDirectory returns. Like
        // getSnapDirectory, it returns no trailing separator.
        String value = baseDir+"Video"+File.separator + prifixId.hashCode()+File.separator+"download";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            value = dcimDir+"Video"+File.separator + prifixId.hashCode()+File.separator+"download";
        }
        File file = new File(value);
        if (!file.exists()) {
            file.mkdirs();
        }
        return value;
    }

    /**
     * Schedules the file-move worker only on P and above, and only while the
     * "HAS_MOVE_FILE_STEP_2" flag in the "APP" preferences is not true. The flag is only read
     * here.
     */
    public void moveFilesIfNeeded(){
        try{
            boolean hasMoveFile2 = (boolean) PreferenceStore.getInstance(MainApplication.getInstance(), "APP").get("HAS_MOVE_FILE_STEP_2", Boolean.FALSE);
            boolean shouldMoveFile2 = !hasMoveFile2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
            if (shouldMoveFile2){
                Logger.log("TaskMoveFiles", "--------moveFiles---------");
                // If the worker asks to retry, the delay grows linearly from a 10-second base.
                OneTimeWorkRequest mRequest = new OneTimeWorkRequest.Builder(FileMoveWorker2.class)
                        .setBackoffCriteria(BackoffPolicy.LINEAR, 10 * 1000L, TimeUnit.MILLISECONDS)
                        .build();
                // The unique name with KEEP means a call made while a "file_move_2" job is still
                // pending or running is dropped, so repeated calls do not queue duplicate moves.
                WorkManager.getInstance(MainApplication.getInstance()).enqueueUniqueWork("file_move_2", ExistingWorkPolicy.KEEP, mRequest);
            }

        }catch (Exception e){
            // Any failure while reading the flag or enqueueing is printed and swallowed, so a
            // failed attempt only leaves the move unscheduled.
            e.printStackTrace();
        }

    }

}
