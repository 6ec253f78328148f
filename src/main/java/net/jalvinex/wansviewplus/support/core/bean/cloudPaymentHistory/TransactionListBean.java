/*
 * Holds a list of payment transactions under the transactions field.
 */
package net.jalvinex.wansviewplus.support.core.bean.cloudPaymentHistory;

import java.util.List;

public class TransactionListBean {
    public List<TransactionBean> transactions;
}
