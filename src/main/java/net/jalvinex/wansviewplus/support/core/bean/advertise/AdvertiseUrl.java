/*
 * Holds an advertisement image url under the large field.
 */
package net.jalvinex.wansviewplus.support.core.bean.advertise;

import java.io.Serializable;

public class AdvertiseUrl implements Serializable {
    public String large;
}
