/* Stand-in for the community SDK's location manager (see CommunitySDK): keeps the provider in use. */
package com.umeng.comm.core.sdkmanager;

public class LocationSDKManager {
    private static final LocationSDKManager INSTANCE = new LocationSDKManager();

    private Object mProvider = null;

    public static LocationSDKManager getInstance() {
        return INSTANCE;
    }

    public void addAndUse(Object provider) {
        mProvider = provider;
    }
}
