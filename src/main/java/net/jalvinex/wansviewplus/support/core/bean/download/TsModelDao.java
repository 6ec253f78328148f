/*
 * Maps TsModel objects to and from the TS_MODEL SQLite table for greenDAO. createTable and
 * dropTable manage the schema, and bindValues turns an entity into statement parameters for
 * inserts and updates. readEntity and readKey turn cursor rows back into entities, and
 * updateKeyAfterInsert writes the generated row id back. The column order in createTable, the
 * Properties ordinals, the bind indexes and the cursor offsets are all positional and must agree.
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

/** DAO for table "TS_MODEL" (greenDAO 3 form). */
public class TsModelDao extends AbstractDao<TsModel, Long> {

    public static final String TABLENAME = "TS_MODEL";

    public static class Properties {
        /**
         * Ordinals 0 to 3 are the column positions used by the cursor offsets below; id is the
         * primary key stored in column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TsId = new Property(1, String.class, "tsId", false, "TS_ID");
        public final static Property FileName = new Property(2, String.class, "fileName", false, "FILE_NAME");
        public final static Property LocationUrl = new Property(3, String.class, "locationUrl", false, "LOCATION_URL");
    }

    public TsModelDao(DaoConfig config) {
        super(config);
    }

    public TsModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so it can run on
        // a database that already has the table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TS_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TS_ID\" TEXT," + // 1: tsId
                "\"FILE_NAME\" TEXT," + // 2: fileName
                "\"LOCATION_URL\" TEXT);"); // 3: locationUrl
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TS_MODEL\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TsModel entity) {
        // The statement can be reused across entities, so earlier parameters are cleared first. A
        // null field is then left unbound and stored as NULL; a new entity with a null id lets
        // AUTOINCREMENT pick the key.
        stmt.clearBindings();
        // Parameter indexes are 1-based, one more than the Properties ordinal: id goes to 1 and
        // locationUrl to 4.
        if (entity.getId() != null) stmt.bindLong(1, entity.getId());
        if (entity.getTsId() != null) stmt.bindString(2, entity.getTsId());
        if (entity.getFileName() != null) stmt.bindString(3, entity.getFileName());
        if (entity.getLocationUrl() != null) stmt.bindString(4, entity.getLocationUrl());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TsModel entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column offset holds _id; a NULL there is returned as a null key instead of being read as
        // a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TsModel readEntity(Cursor cursor, int offset) {
        return new TsModel(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    public void readEntity(Cursor cursor, TsModel entity, int offset) {
        // Refills an existing entity in place, using the same column order as the
        // constructor-based readEntity above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTsId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFileName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLocationUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(TsModel entity, long rowId) {
        // The database-assigned row id becomes the entity's key, so later updates and deletes of
        // the same object find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TsModel entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(TsModel entity) {
        // Unlike getKey, this expects a non-null entity; an entity with a null id counts as not
        // yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
