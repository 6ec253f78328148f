package net.jalvinex.wansviewplus.support.core.bean;

/** A country of the phone-code list (asset countrycode.json, array "content"). */
public class CountryCodesBean {
    public String locale;
    public String en;
    public String code;
    public String countryName;
    public boolean isSelected;
}
