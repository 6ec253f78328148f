package net.jalvinex.wansviewplus.support.core.bean;

import java.util.List;

/** The session a sign-in or token refresh hands back. */
public class SigninBean {
    public String uid;
    public String accessToken;
    public String refreshToken;
    public String signToken;
    /** Expiry of accessToken, seconds since the epoch. */
    public long expireTime;
    public Ident ident;

    /** The signed-in user: status, names, bound e-mail and phone, region, linked ally accounts. */
    public static class Ident {
        public int status;
        public String uid;
        public String username;
        public String alias;
        public String email;
        public String phone;
        public String identType;
        public String region;
        public String continent;
        public List<ThirdAccount> thirdAccounts;

        public String getUserName() {
            return username;
        }

        public String getAlias() {
            return alias;
        }

        public String getEmail() {
            return email;
        }

        public String getPhone() {
            return phone;
        }

        public String getRegion() {
            return region;
        }

        public List<ThirdAccount> getThirdAccounts() {
            return thirdAccounts;
        }
    }

    /** An ally (Google) account linked to the user. */
    public static class ThirdAccount {
        public String email;

        public String getEmail() {
            return email;
        }
    }
}
