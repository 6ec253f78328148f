package net.jalvinex.wansviewplus.support.core.bean;

/** A yes/no answer of the store ("true" when done). */
public class UpdateBean {
    public String value;
}
