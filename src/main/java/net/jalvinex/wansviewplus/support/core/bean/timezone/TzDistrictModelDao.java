/*
 * Persists TzDistrictModel objects in the TZ_DISTRICT_MODEL table for greenDAO, reading and
 * writing the entity's public fields directly. The table has the _id key, tzName, tzUtc and nine
 * further text columns, en through ko. bindValues writes them as statement parameters, readEntity
 * builds or refills an entity from a cursor row through the string helper, and
 * updateKeyAfterInsert stores the generated row id. The Properties ordinals, createTable column
 * order, bind indexes and cursor offsets are positional and must stay in step.
 */
package net.jalvinex.wansviewplus.support.core.bean.timezone;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import net.jalvinex.wansviewplus.entity.DaoSession;

/** DAO for table "TZ_DISTRICT_MODEL" (greenDAO 3 form). */
public class TzDistrictModelDao extends AbstractDao<TzDistrictModel, Long> {

    public static final String TABLENAME = "TZ_DISTRICT_MODEL";

    public static class Properties {
        /**
         * Ordinals 0 to 11 are column positions; readEntity adds each one to the row's starting
         * offset.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TzName = new Property(1, String.class, "tzName", false, "TZ_NAME");
        public final static Property TzUtc = new Property(2, String.class, "tzUtc", false, "TZ_UTC");
        public final static Property En = new Property(3, String.class, "en", false, "EN");
        public final static Property Zh = new Property(4, String.class, "zh", false, "ZH");
        public final static Property Jp = new Property(5, String.class, "jp", false, "JP");
        public final static Property De = new Property(6, String.class, "de", false, "DE");
        public final static Property Fr = new Property(7, String.class, "fr", false, "FR");
        public final static Property It = new Property(8, String.class, "it", false, "IT");
        public final static Property Es = new Property(9, String.class, "es", false, "ES");
        public final static Property Pt = new Property(10, String.class, "pt", false, "PT");
        public final static Property Ko = new Property(11, String.class, "ko", false, "KO");
    }

    public TzDistrictModelDao(DaoConfig config) {
        super(config);
    }

    public TzDistrictModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists adds IF NOT EXISTS, so creating the table again does not fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TZ_DISTRICT_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TZ_NAME\" TEXT," + // 1: tzName
                "\"TZ_UTC\" TEXT," + // 2: tzUtc
                "\"EN\" TEXT," + // 3: en
                "\"ZH\" TEXT," + // 4: zh
                "\"JP\" TEXT," + // 5: jp
                "\"DE\" TEXT," + // 6: de
                "\"FR\" TEXT," + // 7: fr
                "\"IT\" TEXT," + // 8: it
                "\"ES\" TEXT," + // 9: es
                "\"PT\" TEXT," + // 10: pt
                "\"KO\" TEXT);"); // 11: ko
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TZ_DISTRICT_MODEL\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TzDistrictModel entity) {
        // Old parameters are cleared because the statement may be reused; every null field below
        // is skipped and ends up as NULL in the row.
        stmt.clearBindings();
        if (entity.id != null) stmt.bindLong(1, entity.id);
        // Element i binds to parameter i + 2 because _id takes parameter 1. For example, tzName (i
        // = 0) goes to 2, en (i = 2) to 4 and ko (i = 10) to 12. The array order must match
        // createTable and the Properties ordinals.
        String[] values = {entity.tzName, entity.tzUtc, entity.en, entity.zh, entity.jp, entity.de, entity.fr,
                entity.it, entity.es, entity.pt, entity.ko};
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) stmt.bindString(i + 2, values[i]);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TzDistrictModel entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first column of the entity's slice of the cursor; NULL yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TzDistrictModel readEntity(Cursor cursor, int offset) {
        // A fresh entity is filled by the in-place reader, so the column mapping lives in one
        // method.
        TzDistrictModel entity = new TzDistrictModel();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TzDistrictModel entity, int offset) {
        // id gets its own NULL check because it is read as a long, not a string.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        // Text columns go through string(), so a NULL column becomes null. Each index is offset
        // plus the field's ordinal, from 1 for tzName to 11 for ko.
        entity.tzName = string(cursor, offset + 1);
        entity.tzUtc = string(cursor, offset + 2);
        entity.en = string(cursor, offset + 3);
        entity.zh = string(cursor, offset + 4);
        entity.jp = string(cursor, offset + 5);
        entity.de = string(cursor, offset + 6);
        entity.fr = string(cursor, offset + 7);
        entity.it = string(cursor, offset + 8);
        entity.es = string(cursor, offset + 9);
        entity.pt = string(cursor, offset + 10);
        entity.ko = string(cursor, offset + 11);
    }

    /**
     * Shared NULL check for the text columns: returns null for a NULL column, else the column's
     * string value.
     */
    private static String string(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    @Override
    protected final Long updateKeyAfterInsert(TzDistrictModel entity, long rowId) {
        // The row id from the insert becomes the entity key, so a later update of the same object
        // hits that row.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(TzDistrictModel entity) {
        return entity != null ? entity.id : null;
    }

    @Override
    public boolean hasKey(TzDistrictModel entity) {
        // Requires a non-null entity; a null id marks an object that has not been inserted.
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
