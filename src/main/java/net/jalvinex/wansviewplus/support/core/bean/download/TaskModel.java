/*
 * Records one video download for one account and device: the id, name, status, a validity flag, a
 * segment count and the start time in ms. Its playlists and their segments load lazily through the
 * DaoSession that TaskModelDao attaches: getM3u8Infos loads the playlists whose task id matches,
 * and each playlist loads its own segments in turn. getAllTsMode joins these into one flat list,
 * so a task read from the DAO can list every segment without any further queries by the caller. A
 * task created by hand has no session and sees only lists set on it directly.
 */
package net.jalvinex.wansviewplus.support.core.bean.download;

import java.util.ArrayList;
import java.util.List;

import net.jalvinex.wansviewplus.entity.DaoSession;

/**
 * A video download of one account: the m3u8 playlists of a time range, merged into one mp4.
 * status: 0 waiting, 1 downloading, 2 merged. greenDAO entity, table TASK_MODEL.
 */
public class TaskModel {
    private String taskId;
    private String account;
    private String deviceId;
    private String name;
    private int status;
    /**
     * Stored as plain ints with no range check here.
     */
    private int isValid;
    /**
     * Kept as its own column; nothing in this class recounts it from the loaded segments.
     */
    private int tsCount;
    /** Start of the downloaded range, ms. */
    private long time;
    private List<M3U8Model> m3u8Infos;
    /**
     * Transient and set only by __setDaoSession; without it no lazy load happens.
     */
    private transient DaoSession daoSession;

    public TaskModel() {
    }

    public TaskModel(String taskId, String account, String deviceId, String name, int status, int isValid, int tsCount, long time) {
        this.taskId = taskId;
        this.account = account;
        this.deviceId = deviceId;
        this.name = name;
        this.status = status;
        this.isValid = isValid;
        this.tsCount = tsCount;
        this.time = time;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsValid() {
        return isValid;
    }

    public void setIsValid(int isValid) {
        this.isValid = isValid;
    }

    public int getTsCount() {
        return tsCount;
    }

    public void setTsCount(int tsCount) {
        this.tsCount = tsCount;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /** The task's playlists (to-many on M3U8Model.m3u8TaskId), loaded once when attached. */
    public List<M3U8Model> getM3u8Infos() {
        // Runs once when nothing is cached and a session exists; unlike the segment query, no sort
        // order is set.
        if (m3u8Infos == null && daoSession != null) {
            m3u8Infos = daoSession.getM3U8ModelDao().queryBuilder()
                    .where(M3U8ModelDao.Properties.M3u8TaskId.eq(taskId)).list();
        }
        return m3u8Infos;
    }

    public void setM3u8Infos(List<M3U8Model> m3u8Infos) {
        this.m3u8Infos = m3u8Infos;
    }

    /** Every segment of the task, playlist by playlist. */
    public List<TsModel> getAllTsMode() {
        // A detached task with no playlists set gets an empty list, not null.
        List<TsModel> all = new ArrayList<>();
        // The getter call makes sure the playlists are loaded, so the loop below can read the
        // field directly.
        if (getM3u8Infos() != null) {
            for (M3U8Model m3u8 : m3u8Infos) {
                // Each playlist adds its segments in order, and a playlist without segments adds
                // none; e.g. playlists of 3 and 2 segments give 5 entries with the first
                // playlist's 3 first. The second getTsInfos call returns the list cached by the
                // first.
                if (m3u8.getTsInfos() != null) all.addAll(m3u8.getTsInfos());
            }
        }
        return all;
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
