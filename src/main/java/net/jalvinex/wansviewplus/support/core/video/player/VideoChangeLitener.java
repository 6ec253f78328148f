package net.jalvinex.wansviewplus.support.core.video.player;

/** What a player reports to the screen showing it (on the main thread). */
public interface VideoChangeLitener {
    void onLoadComplet();

    void onFirstBufferChanged(float percent);

    void onBufferChanged(float percent);

    void onSurfaceChange();

    void onTimeChange(long time);

    void onEnd();

    void onError();

    void onVideoStop();
}
