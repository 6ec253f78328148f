/*
 * migrate snapshots each existing table named by the given DAO classes, lets the callback drop and
 * recreate the whole schema, then refills each table from its snapshot and drops that snapshot.
 * The steps must run in this order: snapshots have to exist before dropAllTables runs, and columns
 * are compared only after createAllTables has built the new shape.
 */
package net.jalvinex.wansviewplus.db;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Upgrades the schema without losing rows: each table is copied to a temp table, all tables are
 * dropped and created again, then the columns that both versions have are copied back.
 */
public final class MigrationHelper {

    public interface Callback {
        void createAllTables(Database db, boolean ifNotExists);

        void dropAllTables(Database db, boolean ifExists);
    }

    @SafeVarargs
    public static void migrate(Database db, Callback callback, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        List<DaoConfig> configs = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            DaoConfig config = new DaoConfig(db, daoClass);
            configs.add(config);
            // A table missing from the old schema gets no snapshot, so it starts empty after the
            // upgrade.
            if (tableExists(db, config.tablename)) {
                db.execSQL("DROP TABLE IF EXISTS \"" + temp(config) + "\"");
                db.execSQL("CREATE TEMP TABLE \"" + temp(config) + "\" AS SELECT * FROM \"" + config.tablename + "\"");
            }
        }
        // The drop tolerates missing tables, and the create runs without IF NOT EXISTS because
        // every table is gone by then.
        callback.dropAllTables(db, true);
        callback.createAllTables(db, false);
        for (DaoConfig config : configs) {
            if (!tableExists(db, temp(config))) continue;
            List<String> oldColumns = columns(db, temp(config));
            List<String> kept = new ArrayList<>();
            // Copies only columns present in both shapes; for example, old A, B, C and new A, C, D
            // copy A and C, drop B's data, and leave D at its default.
            for (String column : columns(db, config.tablename)) {
                if (oldColumns.contains(column)) kept.add("\"" + column + "\"");
            }
            // With no shared column no rows are copied, but the snapshot is still dropped.
            if (!kept.isEmpty()) {
                String list = TextUtils.join(",", kept);
                db.execSQL("INSERT INTO \"" + config.tablename + "\" (" + list + ") SELECT " + list + " FROM \"" + temp(config) + "\"");
            }
            db.execSQL("DROP TABLE \"" + temp(config) + "\"");
        }
    }

    private static String temp(DaoConfig config) {
        return config.tablename + "_TEMP";
    }

    private static boolean tableExists(Database db, String table) {
        // Counts matches in the main catalog and in the temp catalog; a count above zero in either
        // row means the name exists.
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type IN ('table','temp') AND name = ?"
                + " UNION ALL SELECT COUNT(*) FROM sqlite_temp_master WHERE name = ?", new String[]{table, table})) {
            while (c.moveToNext()) {
                if (c.getInt(0) > 0) return true;
            }
            return false;
        }
    }

    private static List<String> columns(Database db, String table) {
        List<String> names = new ArrayList<>();
        // table_info returns one row per column, and only each row's name is kept, in column
        // order.
        try (Cursor c = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null)) {
            while (c.moveToNext()) names.add(c.getString(c.getColumnIndexOrThrow("name")));
        }
        return names;
    }
}
