/*
 * Maps playlist rows of table M3_U8_MODEL to M3U8Model objects and back, keyed by the text m3u8Id.
 * Property ordinals match column positions: bindValues fills statement slots 1 to 3 and the read
 * methods use cursor columns offset+0 to offset+2. When an entity is attached, it also receives
 * the DaoSession so it can load its own segments. The static createTable and dropTable methods
 * manage the table's schema, and schema changes must keep the column order, the bind slots and the
 * cursor offsets in step.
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

/** DAO for table "M3_U8_MODEL" (greenDAO 3 form). */
public class M3U8ModelDao extends AbstractDao<M3U8Model, String> {

    public static final String TABLENAME = "M3_U8_MODEL";

    public static class Properties {
        /**
         * The ordinal is the column's position; M3u8Id is marked as the primary key by the true
         * flag.
         */
        public final static Property M3u8Id = new Property(0, String.class, "m3u8Id", true, "M3U8_ID");
        public final static Property M3u8TaskId = new Property(1, String.class, "m3u8TaskId", false, "M3U8_TASK_ID");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
    }

    /**
     * Set only by the two-argument constructor; with the one-argument form attachEntity hands
     * entities a null session and their segment lists never load.
     */
    private DaoSession daoSession;

    public M3U8ModelDao(DaoConfig config) {
        super(config);
    }

    public M3U8ModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * With ifNotExists true the statement adds IF NOT EXISTS, so running it on a database that
     * already has the table does not fail.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"M3_U8_MODEL\" (" + //
                "\"M3U8_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: m3u8Id
                "\"M3U8_TASK_ID\" TEXT," + // 1: m3u8TaskId
                "\"URL\" TEXT);"); // 2: url
    }

    /**
     * With ifExists true a missing table is not an error.
     */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"M3_U8_MODEL\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, M3U8Model entity) {
        // Bindings are cleared first, so a null field is left unbound and stored as NULL instead
        // of keeping a value from an earlier row.
        stmt.clearBindings();
        // Statement slots are 1-based, so column 0 (m3u8Id) goes into slot 1.
        if (entity.getM3u8Id() != null) stmt.bindString(1, entity.getM3u8Id());
        if (entity.getM3u8TaskId() != null) stmt.bindString(2, entity.getM3u8TaskId());
        if (entity.getUrl() != null) stmt.bindString(3, entity.getUrl());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, M3U8Model entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void attachEntity(M3U8Model entity) {
        super.attachEntity(entity);
        // Gives the entity its session so getTsInfos can run its lazy query.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of the row that starts at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public M3U8Model readEntity(Cursor cursor, int offset) {
        // Builds the entity through the three-argument constructor; a NULL column becomes a null
        // field.
        return new M3U8Model(
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    public void readEntity(Cursor cursor, M3U8Model entity, int offset) {
        // Refills an existing entity in the same column order as readEntity above.
        entity.setM3u8Id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setM3u8TaskId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final String updateKeyAfterInsert(M3U8Model entity, long rowId) {
        // The key is text, so the SQLite rowId is ignored and the entity's own id is kept.
        return entity.getM3u8Id();
    }

    @Override
    public String getKey(M3U8Model entity) {
        // A null entity yields a null key instead of an exception.
        return entity != null ? entity.getM3u8Id() : null;
    }

    @Override
    public boolean hasKey(M3U8Model entity) {
        // An entity whose id is null counts as having no key.
        return entity.getM3u8Id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Rows of this entity may be updated in place.
        return true;
    }
}
