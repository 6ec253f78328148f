/*
 * Maps SigninAccountInfo objects to rows of SIGNIN_ACCOUNT_INFO for greenDAO. DaoMaster calls
 * createTable and dropTable. bindValues writes an entity's fields into a prepared statement for
 * insert or update, readEntity reads a cursor row back into an entity, and updateKeyAfterInsert
 * stores the row id that SQLite assigns. Four things share the same column order: the Properties
 * ordinals, the CREATE statement, the 1-based bind indexes and the 0-based cursor offsets. A new
 * column must go in the same position in all four.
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

/** DAO for table "SIGNIN_ACCOUNT_INFO" (greenDAO 3 form). */
public class SigninAccountInfoDao extends AbstractDao<SigninAccountInfo, Long> {

    public static final String TABLENAME = "SIGNIN_ACCOUNT_INFO";

    public static class Properties {
        /**
         * The ordinal is the column position. Ordinal 0 is read at cursor offset + 0 and bound at
         * statement index 1. Id is the primary key and is stored in the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Account = new Property(1, String.class, "account", false, "ACCOUNT");
        public final static Property Password = new Property(2, String.class, "password", false, "PASSWORD");
        public final static Property LoginType = new Property(3, int.class, "loginType", false, "LOGIN_TYPE");
        public final static Property Uid = new Property(4, String.class, "uid", false, "UID");
        public final static Property AccessToken = new Property(5, String.class, "accessToken", false, "ACCESS_TOKEN");
        public final static Property RefreshToken = new Property(6, String.class, "refreshToken", false, "REFRESH_TOKEN");
        public final static Property SignToken = new Property(7, String.class, "signToken", false, "SIGN_TOKEN");
        public final static Property ExpireTime = new Property(8, long.class, "expireTime", false, "EXPIRE_TIME");
        public final static Property LoginTime = new Property(9, long.class, "loginTime", false, "LOGIN_TIME");
    }

    public SigninAccountInfoDao(DaoConfig config) {
        super(config);
    }

    public SigninAccountInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ACCOUNT is UNIQUE, so a plain insert of a second row with the same account fails. SQLite
        // still allows several rows whose account is NULL. LOGIN_TYPE, EXPIRE_TIME and LOGIN_TIME
        // are NOT NULL to match their primitive fields.
        db.execSQL("CREATE TABLE " + constraint + "\"SIGNIN_ACCOUNT_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ACCOUNT\" TEXT UNIQUE ," + // 1: account
                "\"PASSWORD\" TEXT," + // 2: password
                "\"LOGIN_TYPE\" INTEGER NOT NULL ," + // 3: loginType
                "\"UID\" TEXT," + // 4: uid
                "\"ACCESS_TOKEN\" TEXT," + // 5: accessToken
                "\"REFRESH_TOKEN\" TEXT," + // 6: refreshToken
                "\"SIGN_TOKEN\" TEXT," + // 7: signToken
                "\"EXPIRE_TIME\" INTEGER NOT NULL ," + // 8: expireTime
                "\"LOGIN_TIME\" INTEGER NOT NULL );"); // 9: loginTime
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SIGNIN_ACCOUNT_INFO\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SigninAccountInfo entity) {
        // The statement is reused for many entities. Clearing it first means an index left unbound
        // is stored as SQL NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
        // A null id is left unbound, so on insert the AUTOINCREMENT key picks the next row id.
        if (entity.id != null) stmt.bindLong(1, entity.id);
        if (entity.account != null) stmt.bindString(2, entity.account);
        if (entity.password != null) stmt.bindString(3, entity.password);
        // Primitive fields are always bound, so the NOT NULL columns always get a value, 0 by
        // default.
        stmt.bindLong(4, entity.loginType);
        if (entity.uid != null) stmt.bindString(5, entity.uid);
        if (entity.accessToken != null) stmt.bindString(6, entity.accessToken);
        if (entity.refreshToken != null) stmt.bindString(7, entity.refreshToken);
        if (entity.signToken != null) stmt.bindString(8, entity.signToken);
        stmt.bindLong(9, entity.expireTime);
        stmt.bindLong(10, entity.loginTime);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SigninAccountInfo entity) {
        // Wraps the Android statement so that both overloads use the same binding code.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets this entity's columns start partway through a wider cursor row. For example,
        // with offset 5 the id is read from column 5.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SigninAccountInfo readEntity(Cursor cursor, int offset) {
        SigninAccountInfo entity = new SigninAccountInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SigninAccountInfo entity, int offset) {
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.account = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.password = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        // No null check is made for this column because it is declared NOT NULL.
        entity.loginType = cursor.getInt(offset + 3);
        entity.uid = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.accessToken = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.refreshToken = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
        entity.signToken = cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
        entity.expireTime = cursor.getLong(offset + 8);
        entity.loginTime = cursor.getLong(offset + 9);
    }

    @Override
    protected final Long updateKeyAfterInsert(SigninAccountInfo entity, long rowId) {
        // Writes the new row id back into the entity, so later update or delete calls on the same
        // object find its row.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(SigninAccountInfo entity) {
        // Returns null both for a null entity and for one that has not been inserted yet.
        return entity != null ? entity.id : null;
    }

    @Override
    public boolean hasKey(SigninAccountInfo entity) {
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update rows of this table in place.
        return true;
    }
}
