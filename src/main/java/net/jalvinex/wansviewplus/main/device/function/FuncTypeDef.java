package net.jalvinex.wansviewplus.main.device.function;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** The tags of the live-view function panels. */
@Retention(RetentionPolicy.SOURCE)
@StringDef({"PTZ", "POSITION", "ZOOM", "LIGHT_CONTROL", "ALARM_WHISTLE", "VOICE_CHANGE", "TALK_MODE", "ACTIVE", "RECORD"})
public @interface FuncTypeDef {
}
