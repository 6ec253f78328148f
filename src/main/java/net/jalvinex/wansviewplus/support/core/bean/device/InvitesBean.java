package net.jalvinex.wansviewplus.support.core.bean.device;

/** A pending invitation row (InviteAdapter shows none of its fields yet). */
public class InvitesBean {
}
