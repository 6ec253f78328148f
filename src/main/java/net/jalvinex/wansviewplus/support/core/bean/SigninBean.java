package net.jalvinex.wansviewplus.support.core.bean;

/** The session a sign-in or token refresh hands back. */
public class SigninBean {
    public String uid;
    public String accessToken;
    public String refreshToken;
    public String signToken;
    /** Expiry of accessToken, seconds since the epoch. */
    public long expireTime;
    public Ident ident;

    public static class Ident {
        public int status;
    }
}
