/*
 * Opens the app's greenDAO database and replaces the inherited onUpgrade with a MigrationHelper
 * migration of the listed DAO tables whenever the schema version rises. SchemaCallback lets
 * MigrationHelper call DaoMaster's create-all-tables and drop-all-tables operations during that
 * migration.
 */
package net.jalvinex.wansviewplus.db

import android.content.Context
import net.jalvinex.wansviewplus.entity.DaoMaster
import net.jalvinex.wansviewplus.entity.SigninAccountInfoDao
import net.jalvinex.wansviewplus.entity.ThirdAccountInfoDao
import net.jalvinex.wansviewplus.support.core.bean.AlarmBeanDao
import net.jalvinex.wansviewplus.support.core.bean.download.M3U8ModelDao
import net.jalvinex.wansviewplus.support.core.bean.download.TaskModelDao
import net.jalvinex.wansviewplus.support.core.bean.download.TsModelDao
import net.jalvinex.wansviewplus.support.core.bean.timezone.TimeZoneModelDao
import net.jalvinex.wansviewplus.support.core.bean.timezone.TzDistrictModelDao
import org.greenrobot.greendao.database.Database

class AppDatabaseHelper(context: Context, name: String) : DaoMaster.DevOpenHelper(context, name) {

    override fun onUpgrade(db: Database?, oldVersion: Int, newVersion: Int) {
        // An equal or lower version skips migration entirely. A DAO must appear in this list for
        // its table to take part in the migration; DAOs left out are not passed to
        // MigrationHelper.
        if (oldVersion < newVersion) {
            MigrationHelper.migrate(db, SchemaCallback(),
                    SigninAccountInfoDao::class.java,
                    M3U8ModelDao::class.java,
                    TaskModelDao::class.java,
                    TsModelDao::class.java,
                    TimeZoneModelDao::class.java,
                    TzDistrictModelDao::class.java,
                    ThirdAccountInfoDao::class.java,
                    AlarmBeanDao::class.java
            )
        }
    }

    /**
     * Handed to MigrationHelper so it can create and drop every DaoMaster table; the ifNotExists
     * and ifExists flags pass straight through.
     */
    class SchemaCallback : MigrationHelper.Callback {
        override fun createAllTables(db: Database?, ifNotExists: Boolean) {
            DaoMaster.createAllTables(db, ifNotExists)
        }

        override fun dropAllTables(db: Database?, ifExists: Boolean) {
            DaoMaster.dropAllTables(db, ifExists)
        }

    }
}
