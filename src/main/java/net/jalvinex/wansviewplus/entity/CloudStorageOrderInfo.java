/*
 * Flattens a cloud storage order into list rows. getTittle, getData and getFoot each copy the
 * order's fields through the private constructor, then mark the row as the head, attach a device,
 * or mark it as the foot. The public constructor copies an existing row's order fields into a new
 * device row that holds only a device id. Rows are Serializable, so a whole row can be passed
 * between components.
 */
package net.jalvinex.wansviewplus.entity;

import java.io.Serializable;
import java.util.List;

import net.jalvinex.wansviewplus.support.core.bean.cloudStoragePlan.CloudStorageDeviceBean;
import net.jalvinex.wansviewplus.support.core.bean.cloudStoragePlan.CloudStorageOrderBean;

/**
 * One row of the cloud order list: an order's head (plan, device count), one of its devices, or
 * its foot (add cameras). Every row carries the order's data.
 */
public class CloudStorageOrderInfo implements Serializable {
    public boolean isHead;
    public boolean isFoot;
    public String _id;
    public String level;
    public String status;
    public String trialPeriod;
    public int deviceNum;
    public String limitDevices;
    public String cycleDays;
    public CloudStorageOrderBean.Paypal paypal;
    public long validTsEnd;
    public CloudStorageDeviceBean device;
    public CloudStorageOrderBean.Product product;

    private CloudStorageOrderInfo(CloudStorageOrderBean.CloudStorageOrder order) {
        _id = order._id;
        level = order.level;
        status = order.status;
        // A missing trial period becomes the string "0", so code that reads trialPeriod never sees
        // null.
        trialPeriod = order.trialPeriod == null ? "0" : order.trialPeriod;
        // The device count is taken once, when the row is built, and a null device list counts as
        // 0. Later changes to order.devices do not change deviceNum.
        deviceNum = order.devices == null ? 0 : order.devices.size();
        limitDevices = order.limitDevices;
        cycleDays = order.cycleDays;
        // paypal and product are references to the order's own objects, not copies, so every row
        // built from one order shares them.
        paypal = order.paypal;
        validTsEnd = order.validTsEnd;
        product = order.product;
    }

    /** A device row made from the order's foot row. */
    public CloudStorageOrderInfo(CloudStorageOrderInfo foot, String did) {
        // Copies every order field but leaves isHead and isFoot false, so the new row is a plain
        // device row even when it is built from the foot row. Its device is a new bean with only
        // did set.
        _id = foot._id;
        level = foot.level;
        status = foot.status;
        trialPeriod = foot.trialPeriod;
        deviceNum = foot.deviceNum;
        limitDevices = foot.limitDevices;
        cycleDays = foot.cycleDays;
        paypal = foot.paypal;
        validTsEnd = foot.validTsEnd;
        product = foot.product;
        device = new CloudStorageDeviceBean();
        device.did = did;
    }

    public static CloudStorageOrderInfo getTittle(CloudStorageOrderBean.CloudStorageOrder order, List<String> relDids) {
        CloudStorageOrderInfo info = new CloudStorageOrderInfo(order);
        info.isHead = true;
        return info;
    }

    /**
     * Neither flag is set, so a row with both flags false and a non-null device is one of the
     * order's device rows.
     */
    public static CloudStorageOrderInfo getData(CloudStorageOrderBean.CloudStorageOrder order, CloudStorageDeviceBean device, List<String> relDids) {
        CloudStorageOrderInfo info = new CloudStorageOrderInfo(order);
        info.device = device;
        return info;
    }

    public static CloudStorageOrderInfo getFoot(CloudStorageOrderBean.CloudStorageOrder order, List<String> relDids) {
        CloudStorageOrderInfo info = new CloudStorageOrderInfo(order);
        info.isFoot = true;
        return info;
    }
}
