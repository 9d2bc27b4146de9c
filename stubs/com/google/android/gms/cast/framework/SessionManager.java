// Stand-in for the Google Cast framework of Play services (not served before AndroidX; no Chromecast here): starts and ends sessions with the stand-in receiver and tells the listeners.
package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SessionManager {
    private final List<SessionManagerListener> mListeners = new ArrayList<>();
    private CastSession mCurrentSession;

    public CastSession getCurrentCastSession() {
        return mCurrentSession;
    }

    public void addSessionManagerListener(SessionManagerListener listener) {
        mListeners.add(listener);
    }

    public void removeSessionManagerListener(SessionManagerListener listener) {
        mListeners.remove(listener);
    }

    void startSession() {
        CastSession session = new CastSession();
        for (SessionManagerListener listener : new ArrayList<>(mListeners)) {
            listener.onSessionStarting(session);
        }
        mCurrentSession = session;
        session.mConnected = true;
        String sessionId = UUID.randomUUID().toString();
        for (SessionManagerListener listener : new ArrayList<>(mListeners)) {
            listener.onSessionStarted(session, sessionId);
        }
    }

    /**
     * Takes no stopCasting flag, unlike the Cast framework's public endCurrentSession(boolean),
     * and this stub can only be called from inside its package.
     */
    void endCurrentSession() {
        CastSession session = mCurrentSession;
        for (SessionManagerListener listener : new ArrayList<>(mListeners)) {
            listener.onSessionEnding(session);
        }
        session.mConnected = false;
        mCurrentSession = null;
        for (SessionManagerListener listener : new ArrayList<>(mListeners)) {
            // The error code is always 0 here, whereas the Cast framework passes the reason the
            // session ended.
            listener.onSessionEnded(session, 0);
        }
    }
}
