package net.jalvinex.wansviewplus.support.core.bean.cloudPaymentHistory;

/** One payment of an order (ms timestamp). */
public class TransactionBean {
    public long transactionTs;
    public String amountCurrency;
    public String amountValue;
}
