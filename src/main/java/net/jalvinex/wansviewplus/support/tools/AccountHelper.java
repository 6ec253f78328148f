/*
 * Both getInstance methods only return account.AccountManager's singleton; the nested
 * AccountManager lets callers write AccountHelper.AccountManager.getInstance() and still get that
 * same object.
 */
package net.jalvinex.wansviewplus.support.tools;

/** Another way callers reach the one account singleton. */
public class AccountHelper {

    public static net.jalvinex.wansviewplus.support.tools.account.AccountManager getInstance() {
        return net.jalvinex.wansviewplus.support.tools.account.AccountManager.getInstance();
    }

    public static class AccountManager {
        public static net.jalvinex.wansviewplus.support.tools.account.AccountManager getInstance() {
            return net.jalvinex.wansviewplus.support.tools.account.AccountManager.getInstance();
        }
    }
}
