package net.jalvinex.wansviewplus.support.core.bean;

/** Answer of the camera's LAN probe; its arrival alone tells that the camera is reachable. */
public class LanProbeBean {
}
