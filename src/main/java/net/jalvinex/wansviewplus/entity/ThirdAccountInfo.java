package net.jalvinex.wansviewplus.entity;

/** A third-party sign-in (type "google") of an account (greenDAO entity, table THIRD_ACCOUNT_INFO). */
public class ThirdAccountInfo {
    public Long id;
    public String account;
    public String type;
    public String email;
    public String token;
}
