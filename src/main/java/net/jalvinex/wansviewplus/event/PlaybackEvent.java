package net.jalvinex.wansviewplus.event;

/** 1 resumed, 2 paused, 3 started again from the beginning, -1 stopped. */
public class PlaybackEvent {
    public int state;

    public PlaybackEvent(int state) {
        this.state = state;
    }
}
