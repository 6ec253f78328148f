package net.jalvinex.wansviewplus.support.core.video;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Bound by LinkManager.init while the camera SDK runs. The SDK hands every native message to the
 * static onMsg, which passes it on to each registered receiver.
 */
public class CallbackService extends Service {
    private static final List<IMsg> receivers = new CopyOnWriteArrayList<>();

    public static void regIMsg(IMsg receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public static void unregIMsg(IMsg receiver) {
        receivers.remove(receiver);
    }

    public static void onMsg(String sSN, int nMsgType, byte[] stMsg, int nMsgSize, String szUserdata,
                             int nStreamID, int nMsgFlag) {
        for (IMsg receiver : receivers) {
            receiver.onMsg(sSN, nMsgType, stMsg, nMsgSize, szUserdata, nStreamID, nMsgFlag);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }

    public interface IMsg {
        void onMsg(String sSN, int nMsgType, byte[] stMsg, int nMsgSize, String szUserdata,
                   int nStreamID, int nMsgFlag);
    }
}
