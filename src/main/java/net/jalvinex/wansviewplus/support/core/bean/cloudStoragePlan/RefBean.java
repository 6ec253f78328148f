package net.jalvinex.wansviewplus.support.core.bean.cloudStoragePlan;

import java.io.Serializable;

/** A store reference (product id) of a plan package. */
public class RefBean implements Serializable {
    public String id;
    public String type;
    public String group;
}
