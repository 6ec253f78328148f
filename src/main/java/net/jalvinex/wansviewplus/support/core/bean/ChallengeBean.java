/*
 * Holds the two key strings of a challenge answer, filled by field name.
 */
package net.jalvinex.wansviewplus.support.core.bean;

public class ChallengeBean {
    public String clientSecretKey;
    public String serverPubKey;
}
