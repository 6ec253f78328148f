/*
 * Defines the app's SQLite schema, version 1, for greenDAO. createAllTables and dropAllTables call
 * the static table methods of the same eight DAOs. The constructor registers those DAO classes so
 * that the base class builds a config for each one, and newSession passes those configs to a
 * DaoSession. OpenHelper creates the tables when the database is first made. DevOpenHelper handles
 * an upgrade by dropping every table and recreating it, so stored rows are lost. Adding a table
 * means adding its DAO to all three lists.
 */
package net.jalvinex.wansviewplus.entity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

import net.jalvinex.wansviewplus.support.core.bean.AlarmBeanDao;
import net.jalvinex.wansviewplus.support.core.bean.download.M3U8ModelDao;
import net.jalvinex.wansviewplus.support.core.bean.download.TaskModelDao;
import net.jalvinex.wansviewplus.support.core.bean.download.TsModelDao;
import net.jalvinex.wansviewplus.support.core.bean.timezone.TimeZoneModelDao;
import net.jalvinex.wansviewplus.support.core.bean.timezone.TzDistrictModelDao;

/** Master of the app database schema (greenDAO 3 form): creates tables and sessions. */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Both the open helper and the base master receive this number. Raising it makes the Android
     * open helper call onUpgrade on existing databases, and under DevOpenHelper that erases all
     * data.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists false, an existing table makes its CREATE statement fail, and the
        // tables after it are then not created.
        SigninAccountInfoDao.createTable(db, ifNotExists);
        ThirdAccountInfoDao.createTable(db, ifNotExists);
        AlarmBeanDao.createTable(db, ifNotExists);
        M3U8ModelDao.createTable(db, ifNotExists);
        TaskModelDao.createTable(db, ifNotExists);
        TsModelDao.createTable(db, ifNotExists);
        TimeZoneModelDao.createTable(db, ifNotExists);
        TzDistrictModelDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        SigninAccountInfoDao.dropTable(db, ifExists);
        ThirdAccountInfoDao.dropTable(db, ifExists);
        AlarmBeanDao.dropTable(db, ifExists);
        M3U8ModelDao.dropTable(db, ifExists);
        TaskModelDao.dropTable(db, ifExists);
        TsModelDao.dropTable(db, ifExists);
        TimeZoneModelDao.dropTable(db, ifExists);
        TzDistrictModelDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the Android database in greenDAO's Database interface, so both constructors go
        // through the same path.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration builds a DaoConfig from that DAO's table and Properties and stores it
        // in daoConfigMap, which newSession passes on.
        registerDaoClass(SigninAccountInfoDao.class);
        registerDaoClass(ThirdAccountInfoDao.class);
        registerDaoClass(AlarmBeanDao.class);
        registerDaoClass(M3U8ModelDao.class);
        registerDaoClass(TaskModelDao.class);
        registerDaoClass(TsModelDao.class);
        registerDaoClass(TimeZoneModelDao.class);
        registerDaoClass(TzDistrictModelDao.class);
    }

    public DaoSession newSession() {
        // The Session identity scope caches loaded entities, so loading the same key twice in one
        // session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /** Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}. */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passes false because onCreate runs only for a database that has no tables yet.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all tables on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists is true so that a table that is already missing does not stop the drop.
            // onCreate then rebuilds all tables empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
