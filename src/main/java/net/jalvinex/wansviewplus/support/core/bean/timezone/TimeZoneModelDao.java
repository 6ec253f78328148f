/*
 * Persists TimeZoneModel objects in the TIME_ZONE_MODEL table for greenDAO, working on the
 * entity's public fields directly. bindValues writes id and the six text fields as statement
 * parameters. readEntity builds or refills an entity from a cursor row, and updateKeyAfterInsert
 * stores the generated row id. Column order in createTable, the Properties ordinals, the bind
 * indexes and the cursor offsets are positional and must change together.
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

/** DAO for table "TIME_ZONE_MODEL" (greenDAO 3 form). */
public class TimeZoneModelDao extends AbstractDao<TimeZoneModel, Long> {

    public static final String TABLENAME = "TIME_ZONE_MODEL";

    public static class Properties {
        /**
         * Ordinals 0 to 6 match the createTable column order and are the offsets readEntity adds
         * to its starting column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Version = new Property(1, String.class, "version", false, "VERSION");
        public final static Property TzGmt = new Property(2, String.class, "tzGmt", false, "TZ_GMT");
        public final static Property TzName = new Property(3, String.class, "tzName", false, "TZ_NAME");
        public final static Property TzString = new Property(4, String.class, "tzString", false, "TZ_STRING");
        public final static Property TzUtc = new Property(5, String.class, "tzUtc", false, "TZ_UTC");
        public final static Property TzValue = new Property(6, String.class, "tzValue", false, "TZ_VALUE");
    }

    public TimeZoneModelDao(DaoConfig config) {
        super(config);
    }

    public TimeZoneModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * ifNotExists adds IF NOT EXISTS, which lets the call run on a database that already has the
     * table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TIME_ZONE_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"VERSION\" TEXT," + // 1: version
                "\"TZ_GMT\" TEXT," + // 2: tzGmt
                "\"TZ_NAME\" TEXT," + // 3: tzName
                "\"TZ_STRING\" TEXT," + // 4: tzString
                "\"TZ_UTC\" TEXT," + // 5: tzUtc
                "\"TZ_VALUE\" TEXT);"); // 6: tzValue
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TIME_ZONE_MODEL\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TimeZoneModel entity) {
        // Clears parameters left by a previous entity on a reused statement; null fields are then
        // skipped and so stored as NULL.
        stmt.clearBindings();
        if (entity.id != null) stmt.bindLong(1, entity.id);
        // The array follows the column order after _id, so element i binds to parameter i + 2. For
        // example, version (i = 0) goes to 2 and tzValue (i = 5) goes to 7. A new field must be
        // inserted here at its column position.
        String[] values = {entity.version, entity.tzGmt, entity.tzName, entity.tzString, entity.tzUtc, entity.tzValue};
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) stmt.bindString(i + 2, values[i]);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TimeZoneModel entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads _id at the row's starting offset; a NULL value stays null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TimeZoneModel readEntity(Cursor cursor, int offset) {
        // Creates an empty entity and delegates to the in-place reader, so both read paths share
        // one column mapping.
        TimeZoneModel entity = new TimeZoneModel();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TimeZoneModel entity, int offset) {
        // offset is where this entity's columns start in the cursor. Each field reads offset plus
        // its Properties ordinal, and NULL columns are kept as null.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.version = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.tzGmt = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.tzName = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.tzString = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.tzUtc = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.tzValue = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
    }

    @Override
    protected final Long updateKeyAfterInsert(TimeZoneModel entity, long rowId) {
        // The inserted row's id becomes the key, so later updates and deletes of this object
        // target that row.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(TimeZoneModel entity) {
        return entity != null ? entity.id : null;
    }

    @Override
    public boolean hasKey(TimeZoneModel entity) {
        // entity must be non-null here; a null id means the object has not been inserted yet.
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
