/* Replacement for the online config SDK's listener (see OnlineConfigAgent): gets each config read. */
package com.umeng.onlineconfig;

import org.json.JSONObject;

public interface UmengOnlineConfigureListener {
    void onDataReceived(JSONObject json);
}
