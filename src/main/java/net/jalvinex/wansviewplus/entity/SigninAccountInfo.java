package net.jalvinex.wansviewplus.entity;

/**
 * An account signed in on this phone with its last session (greenDAO entity, table
 * SIGNIN_ACCOUNT_INFO). expireTime is in seconds, loginTime in ms.
 */
public class SigninAccountInfo {
    public static final int LOGIN_TYPE_EMAIL = 1;
    public static final int LOGIN_TYPE_PHONE = 2;

    public Long id;
    public String account;
    public String password;
    public int loginType;
    public String uid;
    public String accessToken;
    public String refreshToken;
    public String signToken;
    public long expireTime;
    public long loginTime;
}
