package net.jalvinex.wansviewplus.support.core.bean;

public class CheckEmailBean {
    public EmailAccount emailAccount;

    public static class EmailAccount {
        /** 1: the e-mail already has an account, 0: it has none. */
        public int isAccount;
    }
}
