package net.jalvinex.wansviewplus.support.core.bean;

import java.io.Serializable;
import java.util.List;

/** The camera's saved view angles (presets 1..8); an angle without url is an empty slot. */
public class ViewAnglesBean implements Serializable {
    public List<ViewAngle> viewAngles;

    public static class ViewAngle implements Serializable {
        public int viewAngle;
        public String name;
        public String url;
    }
}
