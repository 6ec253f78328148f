/*
 * One advertisement: image urls, a start and end time in ms, a duration in seconds and a click
 * target.
 */
package net.jalvinex.wansviewplus.support.core.bean.advertise;

import java.io.Serializable;

public class AdvertisementBean implements Serializable {
    public AdvertiseUrl androidAdvUrls;
    /** ms */
    public long startTimestamp;
    public long endTimestamp;
    public int durationSec;
    public String clickUrl;
    public String clickUrlTitle;
}
