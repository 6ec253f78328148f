package net.jalvinex.wansviewplus.main.device.kSeriesCamera.customs;

/** Voice changer settings for talk-back. */
public enum VoiceType {
    VOICE_ORIGIN, VOICE_UNCLE, VOICE_FUNNY
}
