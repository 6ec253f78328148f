package net.jalvinex.store;

import android.os.RemoteException;

/** Where a store command answers: the page's JavaScript function callbackName gets json. */
public interface ResponseCallback {
    void onResult(String callbackName, String json) throws RemoteException;
}
