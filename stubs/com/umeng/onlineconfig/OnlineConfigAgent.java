/*
 * Replacement for the online config SDK, which no registry serves. It reads the config, one JSON
 * object of string params, from the URL in the system property onlineconfig.url (a file: URL or a
 * server on this machine), keeps the params in SharedPreferences and hands the object to the listener.
 */
package com.umeng.onlineconfig;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONObject;

public class OnlineConfigAgent {
    public static final String URL_PROPERTY = "onlineconfig.url";
    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

    private UmengOnlineConfigureListener mListener = null;

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    public void setDebugMode(boolean debug) {
        OnlineConfigLog.sDebug = debug;
    }

    public void setOnlineConfigListener(UmengOnlineConfigureListener listener) {
        mListener = listener;
    }

    /** The kept value of the param, or null when none was received. */
    public String getConfigParams(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    /** Reads the config on the calling thread; when that fails the params kept before stay. */
    public void updateOnlineConfig(Context context) {
        String url = System.getProperty(URL_PROPERTY);
        JSONObject json;
        try (InputStream in = new URL(url).openStream()) {
            json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            SharedPreferences.Editor editor = prefs(context).edit();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                editor.putString(key, json.getString(key));
            }
            editor.commit();
        } catch (Exception e) {
            OnlineConfigLog.d("OnlineConfigAgent", "no config from " + url + ": " + e);
            return;
        }
        if (mListener != null) {
            mListener.onDataReceived(json);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("onlineconfig", Context.MODE_PRIVATE);
    }
}
