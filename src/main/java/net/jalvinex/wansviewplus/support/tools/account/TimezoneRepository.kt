/*
 * Keeps a local copy of the server's timezone and district lists in two greenDAO tables, and
 * answers lookups from that copy. syncTimezones replaces each table whenever the payload carries
 * its list, and it stamps every timezone row with the payload version, which getLocalVersion reads
 * back. Timezones are matched by tzName and districts by their English name. getDistrictName then
 * picks the name column for the current language. Both DAOs come from the application's DAO
 * session the first time the object is used, so the MainApplication instance must exist by then.
 */
package net.jalvinex.wansviewplus.support.tools.account

import net.jalvinex.wansviewplus.main.application.MainApplication
import net.jalvinex.wansviewplus.support.core.bean.TimezoneInfo
import net.jalvinex.wansviewplus.support.core.bean.timezone.TimeZoneModel
import net.jalvinex.wansviewplus.support.core.bean.timezone.TimeZoneModelDao
import net.jalvinex.wansviewplus.support.core.bean.timezone.TzDistrictModel
import net.jalvinex.wansviewplus.support.core.bean.timezone.TzDistrictModelDao
import net.jalvinex.wansviewplus.support.utils.LocaleUtils

object TimezoneRepository {

    private val timeZoneDao: TimeZoneModelDao
    private val tzDistrictDao: TzDistrictModelDao

    /**
     * Runs once, on first access to the object. Both DAOs are then reused for every later call.
     */
    init {
        timeZoneDao = MainApplication.getInstance().daoSession.timeZoneModelDao
        tzDistrictDao = MainApplication.getInstance().daoSession.tzDistrictModelDao
    }


    /**
     * 同步时区
     * @param timeZoneInfo
     */
    fun syncTimezones(timeZoneInfo: TimezoneInfo) {
        val timezoneList = timeZoneInfo.timeZones
        // A null list leaves the stored timezones as they are. An empty list clears the table and
        // inserts nothing.
        if(timezoneList != null) {
            timeZoneDao.deleteAll()
            timezoneList.forEach {
                val timeZoneModel = TimeZoneModel()
                // Every row gets the same payload version, so any row can report it later.
                timeZoneModel.version = timeZoneInfo.version
                timeZoneModel.tzGmt = it.tzGmt
                timeZoneModel.tzName = it.tzName
                timeZoneModel.tzString = it.tzString
                timeZoneModel.tzUtc = it.tzUtc
                timeZoneModel.tzValue = it.tzValue
                timeZoneDao.insertOrReplace(timeZoneModel)
            }
        }

        val distList = timeZoneInfo.tzDistricts
        // The district table is handled on its own: a payload with timezones but a null district
        // list keeps the old districts.
        if (distList != null) {
            tzDistrictDao.deleteAll()
            distList.forEach {
                val districtModel = TzDistrictModel()
                districtModel.tzName = it.tzName
                districtModel.tzUtc = it.tzUtc
                districtModel.en = it.en
                districtModel.zh = it.zh
                districtModel.jp = it.jp
                districtModel.de = it.de
                districtModel.fr = it.fr
                districtModel.it = it.it
                districtModel.es = it.es
                districtModel.pt = it.pt
                districtModel.ko = it.ko
                tzDistrictDao.insertOrReplace(districtModel)
            }
        }
    }

    /**
     * 获取本地的数据版本
     */
    fun getLocalVersion(): String {
        // An empty or null query result returns this initial value. Otherwise the version of the
        // first row is returned, and sync gives that version to all rows.
        var version = ""
        timeZoneDao.queryBuilder()?.list()?.let {
            if (it.size > 0) {
                return timeZoneDao.queryBuilder().list()[0].version
            }
        }
        return version
    }

    fun findTimeZone(tzName: String): TimeZoneModel? {
        // Returns null when no row matches. greenDAO's unique() throws if more than one row has
        // the same tzName.
        return timeZoneDao.queryBuilder()
            .where(TimeZoneModelDao.Properties.TzName.eq(tzName))
            .unique()
    }

    fun findDistrict(tzDistrict: String): TzDistrictModel? {
        // Matches on the English column, so the caller must pass the English district name.
        return tzDistrictDao.queryBuilder().where(TzDistrictModelDao.Properties.En.eq(tzDistrict))
            .unique()

    }

    fun getDistrictName(tzDistrict: String?): String? {
        // A null argument and an unknown district both give an empty string, because districtName
        // starts out empty.
        if (tzDistrict == null) return ""
        var districtName: String? = "";
        tzDistrictDao.queryBuilder().where(TzDistrictModelDao.Properties.En.eq(tzDistrict))
            .unique()?.let {
                // The device language picks the column, and "ja" reads the jp column. Any other
                // language, including pt and ko, falls back to English even though those columns
                // are stored.
                when(LocaleUtils.getLanguage3()) {
                    "zh" -> districtName = it.zh
                    "de" -> districtName = it.de
                    "fr" -> districtName = it.fr
                    "it" -> districtName = it.it
                    "es" -> districtName = it.es
                    "ja" -> districtName = it.jp
                    else -> districtName = it.en
                }
            }
        return districtName
    }

    fun listDistricts(): MutableList<TzDistrictModel>? {
        // Returns every stored district row. The query sets no ordering.
        return tzDistrictDao.queryBuilder().list()
    }
}
