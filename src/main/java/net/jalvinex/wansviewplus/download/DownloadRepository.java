/*
 * Keeps download tasks, their M3U8 playlists and TS segment rows in the greenDAO database behind
 * one lazily created shared instance. Every public method is synchronized on that instance, so
 * saves, queries and deletes from different threads run one at a time. Task queries are scoped to
 * the account AccountManager reports at the moment of the call. All of them except the id lookup
 * and the deletes also require IsValid to be 1. Deletes remove TS rows, then M3U8 rows, then task
 * rows inside one transaction, and updateTaskAsync hands single-task updates to greenDAO's async
 * session.
 */
package net.jalvinex.wansviewplus.download;

import android.text.TextUtils;

import java.util.List;

import net.jalvinex.wansviewplus.entity.DaoSession;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.support.core.bean.download.M3U8Model;
import net.jalvinex.wansviewplus.support.core.bean.download.M3U8ModelDao;
import net.jalvinex.wansviewplus.support.core.bean.download.TaskModel;
import net.jalvinex.wansviewplus.support.core.bean.download.TaskModelDao;
import net.jalvinex.wansviewplus.support.core.bean.download.TsModel;
import net.jalvinex.wansviewplus.support.core.bean.download.TsModelDao;
import net.jalvinex.wansviewplus.support.tools.account.AccountManager;

public class DownloadRepository {

    private TaskModelDao taskModelDao;
    private M3U8ModelDao m3u8ModelDao;
    private TsModelDao tsModelDao;
    private DaoSession daoSession;

    /**
     * The JVM initializes this holder class on the first getInstance call, so the constructor runs
     * once and only when first needed.
     */
    private static class SingletonHolder {
        private static final DownloadRepository INSTANCE = new DownloadRepository();
    }

    public static DownloadRepository getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * All four references come from the application's DaoSession, so the first getInstance call
     * must come after MainApplication has built that session.
     */
    private DownloadRepository() {
        taskModelDao = MainApplication.getInstance().getDaoSession().getTaskModelDao();
        m3u8ModelDao = MainApplication.getInstance().getDaoSession().getM3U8ModelDao();
        tsModelDao = MainApplication.getInstance().getDaoSession().getTsModelDao();
        daoSession = MainApplication.getInstance().getDaoSession();
    }

    /**
     * insertOrReplace keys on the entity's primary key: a row with the same key is overwritten,
     * otherwise a new row is added, in its own transaction.
     */
    public synchronized void saveTask(final TaskModel taskModel) {
        taskModelDao.insertOrReplaceInTx(taskModel);
    }

    /**
     * All given tasks are written in a single transaction; an empty varargs call writes nothing.
     */
    public synchronized void saveTasks(final TaskModel... taskModels) {
        taskModelDao.insertOrReplaceInTx(taskModels);
    }

    public synchronized void saveM3u8Model(final M3U8Model m3U8Model) {
        m3u8ModelDao.insertOrReplaceInTx(m3U8Model);
    }

    public synchronized void saveM3u8Models(final M3U8Model... m3U8Models) {
        m3u8ModelDao.insertOrReplaceInTx(m3U8Models);
    }

    public synchronized void saveTsModel(final TsModel tsModel) {
        tsModelDao.insertOrReplaceInTx(tsModel);
    }

    public synchronized void saveTsModels(final TsModel... tsModels) {
        tsModelDao.insertOrReplaceInTx(tsModels);
    }

    /**
     * Rows with Status 1 for the current account; greenDAO's list() gives an empty list, not null,
     * when none match.
     */
    public synchronized List<TaskModel> getDownloadingTasks() {
        List<TaskModel> downloadingTasks = taskModelDao.queryBuilder().where(
                TaskModelDao.Properties.Account.eq(AccountManager.getInstance().getAccount()),
                TaskModelDao.Properties.Status.eq(1),
                TaskModelDao.Properties.IsValid.eq(1)).list();
        return downloadingTasks;
    }
    /**
     * Same filter as getDownloadingTasks with Status 4 in place of 1.
     */
    public synchronized List<TaskModel> getStatus4Tasks() {
        List<TaskModel> tasks = taskModelDao.queryBuilder().where(
                TaskModelDao.Properties.Account.eq(AccountManager.getInstance().getAccount()),
                TaskModelDao.Properties.Status.eq(4),
                TaskModelDao.Properties.IsValid.eq(1)).list();
        return tasks;
    }
    public synchronized List<TaskModel> getStatus2Tasks() {
        List<TaskModel> tasks = taskModelDao.queryBuilder().where(
                TaskModelDao.Properties.Account.eq(AccountManager.getInstance().getAccount()),
                TaskModelDao.Properties.Status.eq(2),
                TaskModelDao.Properties.IsValid.eq(1)).list();
        return tasks;
    }

    public synchronized List<TaskModel> getStatus3Tasks() {
        List<TaskModel> tasks = taskModelDao.queryBuilder().where(
                TaskModelDao.Properties.Account.eq(AccountManager.getInstance().getAccount()),
                TaskModelDao.Properties.Status.eq(3),
                TaskModelDao.Properties.IsValid.eq(1)).list();
        return tasks;
    }

    /**
     * Status 0 rows; together with status 1 these are what hasPendingTasks and
     * hasValidTaskForDevice treat as unfinished.
     */
    public synchronized List<TaskModel> getWaitingTasks() {
        List<TaskModel> waitingTasks = taskModelDao.queryBuilder().where(
                TaskModelDao.Properties.Account.eq(AccountManager.getInstance().getAccount()),
                TaskModelDao.Properties.Status.eq(0),
                TaskModelDao.Properties.IsValid.eq(1)).list();
        return waitingTasks;
    }

    /**
     * Returns null for a null or empty id before querying; unique() also gives null when no row of
     * the current account matches, and throws if more than one does.
     */
    public synchronized TaskModel getTaskById(String taskId) {
        if (TextUtils.isEmpty(taskId)) return null;
        TaskModel taskModel = taskModelDao.queryBuilder().where(
                TaskModelDao.Properties.Account.eq(AccountManager.getInstance().getAccount()),
                TaskModelDao.Properties.TaskId.eq(taskId)).unique();
        return taskModel;
    }

    /**
     * Runs two queries and is true if either returns a row; the nested calls reenter this monitor,
     * so no other repository call can change the table between them.
     */
    public synchronized boolean hasPendingTasks() {
        List<TaskModel> waitingTasks = getWaitingTasks();
        List<TaskModel> downloadingTasks = getDownloadingTasks();
        boolean hasPendingTasks = waitingTasks != null && waitingTasks.size() > 0
                || downloadingTasks != null && downloadingTasks.size() > 0;
        return hasPendingTasks;
    }

	public synchronized boolean hasValidTaskForDevice(String devId) {
		// Without an account no task can match, so an empty account or device id returns false
		// before any query.
		if (TextUtils.isEmpty(AccountManager.getInstance().getAccount())) return false;
		if (TextUtils.isEmpty(devId)) return false;
		// The or() groups the two status tests, so the filter reads account AND device AND (status
		// 0 OR status 1) AND IsValid 1.
		List<TaskModel> taskModels = taskModelDao.queryBuilder().where(
				TaskModelDao.Properties.Account.eq(AccountManager.getInstance().getAccount()),
				TaskModelDao.Properties.DeviceId.eq(devId),
				taskModelDao.queryBuilder().or(TaskModelDao.Properties.Status.eq(0), TaskModelDao.Properties.Status.eq(1)),
				TaskModelDao.Properties.IsValid.eq(1)).list();
	    return taskModels != null && taskModels.size() > 0;
    }

    /**
     * Children go before parents: TS rows keyed by M3U8 id, then M3U8 rows by task id, then the
     * tasks, all in one transaction, so a failure leaves no partial delete. The delete bypasses
     * greenDAO's identity scope, so cached entities may still be returned afterwards.
     */
    public synchronized void deleteAllTasks() {
        try {
            daoSession.runInTx(() -> {
            List<TaskModel> tasks = taskModelDao.queryBuilder().where(TaskModelDao.Properties.Account.eq(AccountManager.getInstance().getAccount())).list();
            for(TaskModel taskModel : tasks) {
                // TS rows carry their playlist's id in TsId, so each playlist's segments go with
                // one delete statement.
                for (M3U8Model m3U8Model : taskModel.getM3u8Infos()) {
                    tsModelDao.queryBuilder()
                            .where(TsModelDao.Properties.TsId.eq(m3U8Model.getM3u8Id()))
                            .buildDelete().executeDeleteWithoutDetachingEntities();
                }
                m3u8ModelDao.queryBuilder()
                        .where(M3U8ModelDao.Properties.M3u8TaskId.eq(taskModel.getTaskId()))
                        .buildDelete().executeDeleteWithoutDetachingEntities();
            }
            taskModelDao.queryBuilder().where(TaskModelDao.Properties.Account.eq(AccountManager.getInstance().getAccount()))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void deleteTask(String taskId) {
        try {
            // Going through getTaskById limits deletion to the current account; an unknown id
            // returns without touching the database.
            TaskModel taskModel = getTaskById(taskId);
            if (taskModel == null) return;
            if (TextUtils.isEmpty(taskId)) return;
            // The playlist list is read before the transaction opens, and the lambda deletes
            // segments for that list.
            List<M3U8Model> m3u8Infos = taskModel.getM3u8Infos();
            daoSession.runInTx(() -> {
            for (M3U8Model m3U8Model : m3u8Infos) {
                tsModelDao.queryBuilder()
                        .where(TsModelDao.Properties.TsId.eq(m3U8Model.getM3u8Id()))
                        .buildDelete().executeDeleteWithoutDetachingEntities();
            }
            m3u8ModelDao.queryBuilder()
                    .where(M3U8ModelDao.Properties.M3u8TaskId.eq(taskId))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
            // taskModel.getAccount() equals the current account here because getTaskById filtered
            // on it.
            taskModelDao.queryBuilder().where(
                    TaskModelDao.Properties.Account.eq(taskModel.getAccount()),
                    TaskModelDao.Properties.TaskId.eq(taskId)).buildDelete().executeDeleteWithoutDetachingEntities();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once; the update runs later on greenDAO's async worker thread, outside this
     * monitor, so a save or delete issued afterwards may run before it.
     */
    public synchronized void updateTaskAsync(final TaskModel taskModel) {
        daoSession.startAsyncSession().runInTx(() -> updateTask(taskModel));
    }

    /**
     * Not synchronized and only reached from updateTaskAsync's worker; update() matches the row by
     * primary key.
     */
    private void updateTask(final TaskModel taskModel) {
        taskModelDao.update(taskModel);
    }

    /**
     * Unlike updateTaskAsync this blocks, writing all given tasks in one transaction.
     */
    public synchronized void updateTasks(final TaskModel... taskModels) {
        taskModelDao.updateInTx(taskModels);
    }

}
