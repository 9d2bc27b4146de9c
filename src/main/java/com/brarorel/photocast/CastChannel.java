/*
 * Bridges the app and a Cast receiver over one custom message namespace. The constructor makes
 * sure a single shared ImageHttpd runs over the static imageList, so the receiver can fetch local
 * images by uuid. Outgoing commands are built as JSON objects, each with a "command" key, and go
 * through sendMessage on the CastSession. Incoming view names from the receiver select the
 * matching action-bar navigation item. The image map and the server are static, so every
 * CastChannel instance shares them.
 */
package com.brarorel.photocast;

import android.content.Context;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.util.Log;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public class CastChannel implements Cast.MessageReceivedCallback {
    /**
     * Static map keyed by uuid, shared with the HTTP server so it can serve the same images.
     */
    public static HashMap<String, ImageMeta> imageList = new HashMap<>();
    /**
     * Static, so a server started by one channel keeps serving for later ones.
     */
    private static ImageHttpd mHttpd;
    private CastSession castSession;
    private String deviceOwner = null;
    private Context mCtx;
    private ActionBar mActionBar;
    public CastChannel(CastSession castSession, Context mContext, int imageQuality, ActionBar actionBar) {
        this.castSession = castSession;
        mActionBar = actionBar;
        mCtx = mContext;
        //init Server

        // A server that could not start, such as when the port was taken, is started anew.
        if(mHttpd == null || !mHttpd.isAlive()){
            try {
                mHttpd = new ImageHttpd(imageList, this.mCtx);
                mHttpd.start();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        // Runs on every construction, even against an already running server, so the quality
        // passed to the latest channel applies to all served images.
        mHttpd.setImageQuality(imageQuality);


        // The device model is sent as "from" with each image so the receiver can show which device
        // cast it.
        deviceOwner = Build.MODEL;
    }

    /**
     * Called when a text message is received.
     */
    @Override
    public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
        try {
            // Each view name maps to navigation index 0 to 3, and the item is only reselected when
            // it differs from the current one. Any other message is just logged.
            if (message.equals("stackView") && mActionBar.getSelectedNavigationIndex() != 0) {
                mActionBar.setSelectedNavigationItem(0);
            } else if (message.equals("magazineView") && mActionBar.getSelectedNavigationIndex() != 1) {
                mActionBar.setSelectedNavigationItem(1);
            } else if (message.equals("fullscreenView") && mActionBar.getSelectedNavigationIndex() != 2) {
                mActionBar.setSelectedNavigationItem(2);
            } else if (message.equals("geoView") && mActionBar.getSelectedNavigationIndex() != 3) {
                mActionBar.setSelectedNavigationItem(3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("PhotoCast", "onMessageReceived: " + message);
    }

    /**
     * Send a text message to the receiver
     *
     * @param message
     */
    private void sendMessage(String message) {
        try {
            // The send completes asynchronously; a failed status is only logged and never retried,
            // and synchronous exceptions are logged the same way.
            castSession.sendMessage(getNamespace(), message)
                    .setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status result) {
                            if (!result.isSuccess()) {

                                Log.e("ContentValues", "Sending message failed");

                            }

                        }
                    });
        } catch (Exception e) {

            Log.e("ContentValues", "Exception while sending message", e);

        }
    }

    /**
     * Throws nothing: an unknown uuid causes a NullPointerException that the catch below only
     * prints.
     */
    public void showImage(String uuid, boolean sendVideo) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("command", "image");
            // Starts with the image's original URI; the branch below replaces it for local images.
            obj.put("url", imageList.get(uuid).fullImageUri);
            // Local images are served from the local HTTP server by uuid instead of their original
            // URI.
            if (imageList.get(uuid).type == ImageMeta.TYPE_LOCAL) {
                // Forms the local server's base URL followed by the uuid, which the server
                // resolves through the same imageList.
                obj.put("url", mHttpd.getBaseUrl() + uuid);
            }

            obj.put("image", uuid);
            obj.put("from", deviceOwner);
            obj.put("latitude", imageList.get(uuid).latitude);
            obj.put("longitude", imageList.get(uuid).longitude);
            obj.put("date", imageList.get(uuid).date);
            if (sendVideo) {
                // The video URI is added only on request; otherwise the key is absent from the
                // message.
                obj.put("video", imageList.get(uuid).videoUri);
            }

            sendMessage(obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends {"command":"switchView","view":mode} to change the receiver's layout.
     */
    public void switchMode(String mode) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("command", "switchView");
            obj.put("view", mode);

            sendMessage(obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The message carries only the "baseImageUrl" command, with no URL value.
     */
    public void initReceiver() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("command", "baseImageUrl");

            sendMessage(obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public String getNamespace() {
        // Must match the namespace the receiver listens on; messages are sent and received only
        // under this string.
        return "urn:x-cast:com.brarorel.HelloCast";
    }

}
