/*
 * Maps AlarmBean objects to rows of table ALARM_BEAN for greenDAO. Property ordinals, the
 * createTable column order, bindValues indexes (ordinal + 1) and readEntity cursor offsets (offset
 * + ordinal) must all stay in step; adding a column means changing all four together. The
 * cognitives list is stored as JSON text through AlarmBean.CognitivesConverter. The id is an
 * autoincrement key that is written back into the entity after an insert.
 */
package net.jalvinex.wansviewplus.support.core.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import net.jalvinex.wansviewplus.entity.DaoSession;

/** DAO for table "ALARM_BEAN" (greenDAO 3 form). */
public class AlarmBeanDao extends AbstractDao<AlarmBean, Long> {

    public static final String TABLENAME = "ALARM_BEAN";

    public static class Properties {
        /**
         * Ordinal 0 and the primary key, mapped to SQLite's _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Did = new Property(1, String.class, "did", false, "DID");
        public final static Property Cts = new Property(2, String.class, "cts", false, "CTS");
        public final static Property Ctime = new Property(3, String.class, "ctime", false, "CTIME");
        public final static Property Cdate = new Property(4, String.class, "cdate", false, "CDATE");
        public final static Property TriggerSource = new Property(5, int.class, "triggerSource", false, "TRIGGER_SOURCE");
        public final static Property Human = new Property(6, int.class, "human", false, "HUMAN");
        public final static Property Face = new Property(7, int.class, "face", false, "FACE");
        public final static Property SnapshotUrl = new Property(8, String.class, "snapshotUrl", false, "SNAPSHOT_URL");
        public final static Property VideoUrl = new Property(9, String.class, "videoUrl", false, "VIDEO_URL");
        /**
         * Declared as String because the column holds the converter's JSON text, not the list.
         */
        public final static Property Cognitives = new Property(10, String.class, "cognitives", false, "COGNITIVES");
    }

    /**
     * One converter instance serves every bind and read done by this DAO.
     */
    private final AlarmBean.CognitivesConverter cognitivesConverter = new AlarmBean.CognitivesConverter();

    public AlarmBeanDao(DaoConfig config) {
        super(config);
    }

    public AlarmBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists adds "IF NOT EXISTS " so creating the table twice does not fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"ALARM_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DID\" TEXT," + // 1: did
                "\"CTS\" TEXT," + // 2: cts
                "\"CTIME\" TEXT," + // 3: ctime
                "\"CDATE\" TEXT," + // 4: cdate
                "\"TRIGGER_SOURCE\" INTEGER NOT NULL ," + // 5: triggerSource
                "\"HUMAN\" INTEGER NOT NULL ," + // 6: human
                "\"FACE\" INTEGER NOT NULL ," + // 7: face
                "\"SNAPSHOT_URL\" TEXT," + // 8: snapshotUrl
                "\"VIDEO_URL\" TEXT," + // 9: videoUrl
                "\"COGNITIVES\" TEXT);"); // 10: cognitives
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ALARM_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AlarmBean entity) {
        // Bindings are cleared first because statements are reused; otherwise a null field would
        // keep the previous entity's value instead of being stored as NULL.
        stmt.clearBindings();
        // A null id is left unbound, so SQLite assigns the next autoincrement value on insert.
        if (entity.id != null) stmt.bindLong(1, entity.id);
        if (entity.did != null) stmt.bindString(2, entity.did);
        if (entity.cts != null) stmt.bindString(3, entity.cts);
        if (entity.ctime != null) stmt.bindString(4, entity.ctime);
        if (entity.cdate != null) stmt.bindString(5, entity.cdate);
        // The int fields are always bound, which matches their NOT NULL columns.
        stmt.bindLong(6, entity.triggerSource);
        stmt.bindLong(7, entity.human);
        stmt.bindLong(8, entity.face);
        if (entity.snapshotUrl != null) stmt.bindString(9, entity.snapshotUrl);
        if (entity.videoUrl != null) stmt.bindString(10, entity.videoUrl);
        if (entity.cognitives != null) stmt.bindString(11, cognitivesConverter.convertToDatabaseValue(entity.cognitives));
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AlarmBean entity) {
        // Wraps the platform statement so both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public AlarmBean readEntity(Cursor cursor, int offset) {
        AlarmBean entity = new AlarmBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AlarmBean entity, int offset) {
        // Every field reads offset + ordinal, so the same code works when the row's columns start
        // partway along a joined cursor.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.did = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.cts = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.ctime = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.cdate = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        // No null check is made on the int columns because the schema declares them NOT NULL.
        entity.triggerSource = cursor.getInt(offset + 5);
        entity.human = cursor.getInt(offset + 6);
        entity.face = cursor.getInt(offset + 7);
        entity.snapshotUrl = cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8);
        entity.videoUrl = cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9);
        // A NULL column stays null; otherwise the JSON text is turned back into the list.
        entity.cognitives = cursor.isNull(offset + 10) ? null : cognitivesConverter.convertToEntityProperty(cursor.getString(offset + 10));
    }

    @Override
    protected final Long updateKeyAfterInsert(AlarmBean entity, long rowId) {
        // Puts the new row id into the entity so later updates and deletes find the row.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(AlarmBean entity) {
        return entity != null ? entity.id : null;
    }

    @Override
    public boolean hasKey(AlarmBean entity) {
        // Unlike getKey, this expects a non-null entity.
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
