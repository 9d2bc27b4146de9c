// Stand-in for the Google Cast framework of Play services (not served before AndroidX; no Chromecast here): a session with the stand-in receiver, which keeps every message it gets, in order, for
// runs and tests to read, answers each with success, and can send messages back.
package com.google.android.gms.cast.framework;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CastSession extends Session {
    /** What the stand-in receiver got, in order. */
    public final List<String> receivedMessages = new ArrayList<>();

    private final HashMap<String, Cast.MessageReceivedCallback> mCallbacks = new HashMap<>();
    private final CastDevice mCastDevice = new CastDevice();

    public CastDevice getCastDevice() {
        return mCastDevice;
    }

    /**
     * The namespace is ignored and success comes at once; a real session sends the message to the
     * device.
     */
    public PendingResult<Status> sendMessage(String namespace, String message) {
        receivedMessages.add(message);
        return new PendingResult<>(Status.SUCCESS);
    }

    public void setMessageReceivedCallbacks(String namespace, Cast.MessageReceivedCallback callback) throws IOException {
        mCallbacks.put(namespace, callback);
    }

    /** The stand-in receiver sends a message to the app; it arrives on the main thread. */
    public void sendMessageFromReceiver(final String namespace, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Cast.MessageReceivedCallback callback = mCallbacks.get(namespace);
                if (callback != null) {
                    callback.onMessageReceived(mCastDevice, namespace, message);
                }
            }
        });
    }
}
