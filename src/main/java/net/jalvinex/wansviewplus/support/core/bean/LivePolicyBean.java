package net.jalvinex.wansviewplus.support.core.bean;

/** Which live paths the camera allows (1 = allowed). */
public class LivePolicyBean {
    public int p2p;
    public int relay;
}
