package net.jalvinex.wansviewplus.event;

/** 0: the home screen is in front, any other value: it went to the background. */
public class WindowChangeEvent {
    public int state;

    public WindowChangeEvent(int state) {
        this.state = state;
    }
}
