package net.jalvinex.wansviewplus.entity;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.TimeZone;

import net.jalvinex.wansviewplus.support.utils.LocaleUtils;

/** This phone as the vendor services see it ("agent"): name, id, time zone offset, app language. */
public class LocalInfo {
    public String deviceName;
    public String deviceId;
    /** Offset of the phone's time zone from UTC, seconds. */
    public int timeZone;

    public LocalInfo(Context context) {
        deviceName = Build.MODEL;
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        timeZone = TimeZone.getDefault().getRawOffset() / 1000;
    }

    public String getAppLang() {
        return LocaleUtils.getLanguage3();
    }
}
