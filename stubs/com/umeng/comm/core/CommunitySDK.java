/*
 * Stand-in for the community SDK, a sign-in and community service that can't be had here. No server:
 * a sign-in succeeds at once and its user is kept as the signed-in one.
 */
package com.umeng.comm.core;

import android.content.Context;

import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.login.LoginListener;

public class CommunitySDK {
    public static final int SUCCESS = 200;

    private CommUser mLoginUser = null;

    /**
     * Does nothing in this stub, whereas the SDK's initSDK sets the community service up.
     */
    public void initSDK(Context context) {
    }

    public void loginToUmengServer(Context context, CommUser user, LoginListener listener) {
        listener.onStart();
        mLoginUser = user;
        listener.onComplete(SUCCESS, user);
    }

    public CommUser getLoginUser() {
        return mLoginUser;
    }
}
