package net.jalvinex.wansviewplus.main.device.group;

import java.util.List;

/** A multi-view group: its name, server id and the device shown in each slot. */
public class GroupInfoData {
    public String name;
    public String groupid;
    public List<ItemInfo> dids;

    public static class ItemInfo {
        public int slot;
        public String did;
    }
}
