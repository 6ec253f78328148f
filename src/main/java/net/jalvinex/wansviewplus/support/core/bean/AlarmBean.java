package net.jalvinex.wansviewplus.support.core.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * An alarm (event) of a camera, as the event service lists it and as the alert tab stores it
 * (greenDAO entity, table ALARM_BEAN). triggerSource: 1 alert, 2 visitor, 4 tamper.
 */
public class AlarmBean {
    public Long id;
    public String did;
    /** Event timestamp as the server writes it. */
    public String cts;
    public String ctime;
    public String cdate;
    public int triggerSource;
    /** 1 when a cognitive of type "humanoid" / "face" was found. */
    public int human;
    public int face;
    public String snapshotUrl;
    public String videoUrl;
    public ArrayList<Cognitives> cognitives;

    public AlarmBean() {
    }

    public AlarmBean(Long id, String did, String cts, String ctime, String cdate, int triggerSource, int human,
                     int face, String snapshotUrl, String videoUrl, ArrayList<Cognitives> cognitives) {
        this.id = id;
        this.did = did;
        this.cts = cts;
        this.ctime = ctime;
        this.cdate = cdate;
        this.triggerSource = triggerSource;
        this.human = human;
        this.face = face;
        this.snapshotUrl = snapshotUrl;
        this.videoUrl = videoUrl;
        this.cognitives = cognitives;
    }

    public static class Cognitives {
        public String type;
    }

    /** Stores the cognitives list as JSON text. */
    public static class CognitivesConverter implements PropertyConverter<ArrayList<Cognitives>, String> {
        @Override
        public ArrayList<Cognitives> convertToEntityProperty(String databaseValue) {
            return databaseValue == null ? null
                    : new Gson().fromJson(databaseValue, new TypeToken<ArrayList<Cognitives>>() {}.getType());
        }

        @Override
        public String convertToDatabaseValue(ArrayList<Cognitives> entityProperty) {
            return entityProperty == null ? null : new Gson().toJson(entityProperty);
        }
    }
}
