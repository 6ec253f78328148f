/*
 * Maps download tasks of table TASK_MODEL to TaskModel objects and back, keyed by the text taskId.
 * The eight property ordinals match the column order, the statement slots 1 to 8 and the cursor
 * offsets 0 to 7. Text columns may be NULL, while the int and long columns are NOT NULL because
 * their fields are primitives. Attaching an entity also hands it the DaoSession, so its playlists
 * and segments can load lazily. Any change to the columns must keep createTable, bindValues and
 * both readEntity methods in step.
 */
package net.jalvinex.wansviewplus.support.core.bean.download;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import net.jalvinex.wansviewplus.entity.DaoSession;

/** DAO for table "TASK_MODEL" (greenDAO 3 form). */
public class TaskModelDao extends AbstractDao<TaskModel, String> {

    public static final String TABLENAME = "TASK_MODEL";

    public static class Properties {
        /**
         * Ordinal 0 is the primary key column, as the true flag marks.
         */
        public final static Property TaskId = new Property(0, String.class, "taskId", true, "TASK_ID");
        public final static Property Account = new Property(1, String.class, "account", false, "ACCOUNT");
        public final static Property DeviceId = new Property(2, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        /**
         * The primitive properties map to NOT NULL INTEGER columns, since their fields can never
         * be null.
         */
        public final static Property Status = new Property(4, int.class, "status", false, "STATUS");
        public final static Property IsValid = new Property(5, int.class, "isValid", false, "IS_VALID");
        public final static Property TsCount = new Property(6, int.class, "tsCount", false, "TS_COUNT");
        public final static Property Time = new Property(7, long.class, "time", false, "TIME");
    }

    /**
     * Set only by the two-argument constructor; with the one-argument form attached tasks get a
     * null session and load no playlists.
     */
    private DaoSession daoSession;

    public TaskModelDao(DaoConfig config) {
        super(config);
    }

    public TaskModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * With ifNotExists true the statement adds IF NOT EXISTS, so creating an existing table does
     * not fail.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TASK_MODEL\" (" + //
                "\"TASK_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: taskId
                "\"ACCOUNT\" TEXT," + // 1: account
                "\"DEVICE_ID\" TEXT," + // 2: deviceId
                "\"NAME\" TEXT," + // 3: name
                "\"STATUS\" INTEGER NOT NULL ," + // 4: status
                "\"IS_VALID\" INTEGER NOT NULL ," + // 5: isValid
                "\"TS_COUNT\" INTEGER NOT NULL ," + // 6: tsCount
                "\"TIME\" INTEGER NOT NULL );"); // 7: time
    }

    /**
     * With ifExists true a missing table is not an error.
     */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TASK_MODEL\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TaskModel entity) {
        // Cleared first, so text fields skipped for being null are stored as NULL and not as an
        // earlier row's value.
        stmt.clearBindings();
        if (entity.getTaskId() != null) stmt.bindString(1, entity.getTaskId());
        if (entity.getAccount() != null) stmt.bindString(2, entity.getAccount());
        if (entity.getDeviceId() != null) stmt.bindString(3, entity.getDeviceId());
        if (entity.getName() != null) stmt.bindString(4, entity.getName());
        // The primitive fields are always bound, to slots 5 to 8.
        stmt.bindLong(5, entity.getStatus());
        stmt.bindLong(6, entity.getIsValid());
        stmt.bindLong(7, entity.getTsCount());
        // The start time in ms fills the last slot, matching the TIME column.
        stmt.bindLong(8, entity.getTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TaskModel entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void attachEntity(TaskModel entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of the row that starts at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public TaskModel readEntity(Cursor cursor, int offset) {
        // Unlike M3U8ModelDao, this builds an empty task and fills it through the second
        // readEntity, so both read paths share the same column mapping.
        TaskModel entity = new TaskModel();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TaskModel entity, int offset) {
        // A NULL text column becomes a null field.
        entity.setTaskId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setAccount(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDeviceId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // Integer columns are read directly, matching their NOT NULL schema.
        entity.setStatus(cursor.getInt(offset + 4));
        entity.setIsValid(cursor.getInt(offset + 5));
        entity.setTsCount(cursor.getInt(offset + 6));
        // The TIME column is read as a long so ms values fit.
        entity.setTime(cursor.getLong(offset + 7));
    }

    @Override
    protected final String updateKeyAfterInsert(TaskModel entity, long rowId) {
        // The key is text, so the SQLite rowId is ignored and the task's own id is kept.
        return entity.getTaskId();
    }

    @Override
    public String getKey(TaskModel entity) {
        // A null entity yields a null key.
        return entity != null ? entity.getTaskId() : null;
    }

    @Override
    public boolean hasKey(TaskModel entity) {
        // A task whose id is null counts as having no key.
        return entity.getTaskId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Task rows may be updated in place.
        return true;
    }
}
