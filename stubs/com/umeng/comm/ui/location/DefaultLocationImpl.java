/* Stand-in for the community SDK's default location provider (see CommunitySDK): plain, no device. */
package com.umeng.comm.ui.location;

public class DefaultLocationImpl {
}
