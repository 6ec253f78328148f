/*
 * Maps one download playlist row to an object and loads its segments on demand. The DAO attaches a
 * DaoSession to each entity it loads, and getTsInfos then queries the segment table once for rows
 * whose TsId equals this playlist's id, caching the result. A model built by hand has no session,
 * so its segment list stays whatever setTsInfos was given.
 */
package net.jalvinex.wansviewplus.support.core.bean.download;

import java.util.List;

import net.jalvinex.wansviewplus.entity.DaoSession;

/** One playlist of a download task (greenDAO entity, table M3_U8_MODEL). */
public class M3U8Model {
    private String m3u8Id;
    private String m3u8TaskId;
    private String url;
    private List<TsModel> tsInfos;
    /**
     * Transient so it is not treated as data; set only through __setDaoSession, which M3U8ModelDao
     * calls when it attaches the entity.
     */
    private transient DaoSession daoSession;

    public M3U8Model() {
    }

    public M3U8Model(String m3u8Id, String m3u8TaskId, String url) {
        this.m3u8Id = m3u8Id;
        this.m3u8TaskId = m3u8TaskId;
        this.url = url;
    }

    public String getM3u8Id() {
        return m3u8Id;
    }

    public void setM3u8Id(String m3u8Id) {
        this.m3u8Id = m3u8Id;
    }

    public String getM3u8TaskId() {
        return m3u8TaskId;
    }

    public void setM3u8TaskId(String m3u8TaskId) {
        this.m3u8TaskId = m3u8TaskId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The playlist's segments (to-many on TsModel.tsId), loaded once when attached. */
    public List<TsModel> getTsInfos() {
        // Queries only when nothing is cached and a session exists; the query result replaces the
        // null and later calls reuse it, ordered by ascending segment Id.
        if (tsInfos == null && daoSession != null) {
            tsInfos = daoSession.getTsModelDao().queryBuilder()
                    .where(TsModelDao.Properties.TsId.eq(m3u8Id)).orderAsc(TsModelDao.Properties.Id).list();
        }
        return tsInfos;
    }

    /**
     * Replaces the cached list; setting null lets the next get query again if a session is
     * attached.
     */
    public void setTsInfos(List<TsModel> tsInfos) {
        this.tsInfos = tsInfos;
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
