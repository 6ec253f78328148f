package net.jalvinex.wansviewplus.support.core.api;

/** The common outcome callback (success data or a failure code); ErrorCallback adds Throwables. */
public interface BaseCallback<T> extends ResultCallback<T> {
}
