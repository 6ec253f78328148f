/*
 * Maps ThirdAccountInfo objects to rows of THIRD_ACCOUNT_INFO for greenDAO, in the same way as the
 * sign-in account DAO. bindValues fills a statement from an entity, readEntity fills an entity
 * from a cursor row, and updateKeyAfterInsert copies the row id into the entity. Unlike the
 * sign-in table, ACCOUNT here has no UNIQUE constraint, so several third-party rows can share one
 * account. Every column except the key may be NULL.
 */
package net.jalvinex.wansviewplus.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "THIRD_ACCOUNT_INFO" (greenDAO 3 form). */
public class ThirdAccountInfoDao extends AbstractDao<ThirdAccountInfo, Long> {

    public static final String TABLENAME = "THIRD_ACCOUNT_INFO";

    public static class Properties {
        /**
         * Ordinals must match the CREATE column order, the bind index minus one, and the cursor
         * offset used in readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Account = new Property(1, String.class, "account", false, "ACCOUNT");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
        public final static Property Email = new Property(3, String.class, "email", false, "EMAIL");
        public final static Property Token = new Property(4, String.class, "token", false, "TOKEN");
    }

    public ThirdAccountInfoDao(DaoConfig config) {
        super(config);
    }

    public ThirdAccountInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // All data columns are plain nullable TEXT, so an insert succeeds even when every field is
        // null.
        db.execSQL("CREATE TABLE " + constraint + "\"THIRD_ACCOUNT_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ACCOUNT\" TEXT," + // 1: account
                "\"TYPE\" TEXT," + // 2: type
                "\"EMAIL\" TEXT," + // 3: email
                "\"TOKEN\" TEXT);"); // 4: token
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"THIRD_ACCOUNT_INFO\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ThirdAccountInfo entity) {
        // Clearing first makes each null field below become SQL NULL instead of a value left over
        // from an earlier entity.
        stmt.clearBindings();
        // Leaving a null id unbound lets AUTOINCREMENT assign the key on insert.
        if (entity.id != null) stmt.bindLong(1, entity.id);
        if (entity.account != null) stmt.bindString(2, entity.account);
        if (entity.type != null) stmt.bindString(3, entity.type);
        if (entity.email != null) stmt.bindString(4, entity.email);
        if (entity.token != null) stmt.bindString(5, entity.token);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ThirdAccountInfo entity) {
        // Both overloads end in the same binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key at offset + 0. A NULL key gives null instead of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ThirdAccountInfo readEntity(Cursor cursor, int offset) {
        ThirdAccountInfo entity = new ThirdAccountInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ThirdAccountInfo entity, int offset) {
        // Every field goes through an isNull check because every column is nullable. Reading a
        // NULL TEXT column without the check would not give null reliably.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.account = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.type = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.email = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.token = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
    }

    @Override
    protected final Long updateKeyAfterInsert(ThirdAccountInfo entity, long rowId) {
        // Copies the new row id into the entity so that it can be updated or deleted later.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(ThirdAccountInfo entity) {
        // Returns null for a null entity and for one that has not been inserted yet.
        return entity != null ? entity.id : null;
    }

    @Override
    public boolean hasKey(ThirdAccountInfo entity) {
        // An entity with a null id counts as unsaved.
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
