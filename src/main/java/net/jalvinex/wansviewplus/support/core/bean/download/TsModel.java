/*
 * Plain data holder for one row of the TS_MODEL table. TsModelDao builds it through the
 * four-argument constructor when reading, refills it through the setters on reload, and reads it
 * through the getters when binding. id stays null until an insert, when the DAO writes the new row
 * id into it.
 */
package net.jalvinex.wansviewplus.support.core.bean.download;

/** One segment of a playlist; tsId is the playlist's m3u8Id (greenDAO entity, table TS_MODEL). */
public class TsModel {
    private Long id;
    private String tsId;
    private String fileName;
    private String locationUrl;

    public TsModel() {
    }

    public TsModel(Long id, String tsId, String fileName, String locationUrl) {
        this.id = id;
        this.tsId = tsId;
        this.fileName = fileName;
        this.locationUrl = locationUrl;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTsId() {
        return tsId;
    }

    public void setTsId(String tsId) {
        this.tsId = tsId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLocationUrl() {
        return locationUrl;
    }

    public void setLocationUrl(String locationUrl) {
        this.locationUrl = locationUrl;
    }
}
