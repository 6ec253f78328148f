package net.jalvinex.wansviewplus.support.core.okgo.model;

/** Download progress: fraction 0..1 (0 while the size is unknown), speed in bytes/s. */
public class Progress {
    public float fraction;
    public long speed;
    public long currentSize;
    public long totalSize = -1;
}
