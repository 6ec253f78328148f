/*
 * Builds one instance of each of the eight DAOs for a single database connection and registers
 * each one under its entity class, so generic session calls can find the right DAO from an
 * entity's type. Each DAO gets its own copy of the config that DaoMaster prepared, with an
 * identity scope of the requested type, so entity caches belong to one session. The session owns
 * these DAOs and passes itself to each one. The getters hand them out unchanged.
 */
package net.jalvinex.wansviewplus.entity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import net.jalvinex.wansviewplus.support.core.bean.AlarmBeanDao;
import net.jalvinex.wansviewplus.support.core.bean.download.M3U8ModelDao;
import net.jalvinex.wansviewplus.support.core.bean.download.TaskModelDao;
import net.jalvinex.wansviewplus.support.core.bean.download.TsModelDao;
import net.jalvinex.wansviewplus.support.core.bean.timezone.TimeZoneModelDao;
import net.jalvinex.wansviewplus.support.core.bean.timezone.TzDistrictModelDao;

/** The DAOs of one database connection (greenDAO 3 form). */
public class DaoSession extends AbstractDaoSession {

    private final SigninAccountInfoDao signinAccountInfoDao;
    private final ThirdAccountInfoDao thirdAccountInfoDao;
    private final AlarmBeanDao alarmBeanDao;
    private final M3U8ModelDao m3U8ModelDao;
    private final TaskModelDao taskModelDao;
    private final TsModelDao tsModelDao;
    private final TimeZoneModelDao timeZoneModelDao;
    private final TzDistrictModelDao tzDistrictModelDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // Each DAO class must already be registered in DaoMaster's constructor. Otherwise config()
        // gets null from the map and calling clone() on it throws a NullPointerException.
        signinAccountInfoDao = new SigninAccountInfoDao(config(daoConfigMap, SigninAccountInfoDao.class, type), this);
        thirdAccountInfoDao = new ThirdAccountInfoDao(config(daoConfigMap, ThirdAccountInfoDao.class, type), this);
        alarmBeanDao = new AlarmBeanDao(config(daoConfigMap, AlarmBeanDao.class, type), this);
        m3U8ModelDao = new M3U8ModelDao(config(daoConfigMap, M3U8ModelDao.class, type), this);
        taskModelDao = new TaskModelDao(config(daoConfigMap, TaskModelDao.class, type), this);
        tsModelDao = new TsModelDao(config(daoConfigMap, TsModelDao.class, type), this);
        timeZoneModelDao = new TimeZoneModelDao(config(daoConfigMap, TimeZoneModelDao.class, type), this);
        tzDistrictModelDao = new TzDistrictModelDao(config(daoConfigMap, TzDistrictModelDao.class, type), this);

        // Maps each entity class to its DAO, so AbstractDaoSession methods such as insert(entity)
        // can find the DAO from the entity's class.
        registerDao(net.jalvinex.wansviewplus.entity.SigninAccountInfo.class, signinAccountInfoDao);
        registerDao(net.jalvinex.wansviewplus.entity.ThirdAccountInfo.class, thirdAccountInfoDao);
        registerDao(net.jalvinex.wansviewplus.support.core.bean.AlarmBean.class, alarmBeanDao);
        registerDao(net.jalvinex.wansviewplus.support.core.bean.download.M3U8Model.class, m3U8ModelDao);
        registerDao(net.jalvinex.wansviewplus.support.core.bean.download.TaskModel.class, taskModelDao);
        registerDao(net.jalvinex.wansviewplus.support.core.bean.download.TsModel.class, tsModelDao);
        registerDao(net.jalvinex.wansviewplus.support.core.bean.timezone.TimeZoneModel.class, timeZoneModelDao);
        registerDao(net.jalvinex.wansviewplus.support.core.bean.timezone.TzDistrictModel.class, tzDistrictModelDao);
    }

    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> map,
                                    Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        // The config is cloned so that initIdentityScope sets a new scope on this session's copy
        // only. The master's shared config stays unchanged, and two sessions never share cached
        // entities.
        DaoConfig config = map.get(daoClass).clone();
        config.initIdentityScope(type);
        return config;
    }

    public SigninAccountInfoDao getSigninAccountInfoDao() {
        return signinAccountInfoDao;
    }

    public ThirdAccountInfoDao getThirdAccountInfoDao() {
        return thirdAccountInfoDao;
    }

    public AlarmBeanDao getAlarmBeanDao() {
        return alarmBeanDao;
    }

    public M3U8ModelDao getM3U8ModelDao() {
        return m3U8ModelDao;
    }

    public TaskModelDao getTaskModelDao() {
        return taskModelDao;
    }

    public TsModelDao getTsModelDao() {
        return tsModelDao;
    }

    public TimeZoneModelDao getTimeZoneModelDao() {
        return timeZoneModelDao;
    }

    public TzDistrictModelDao getTzDistrictModelDao() {
        return tzDistrictModelDao;
    }
}
