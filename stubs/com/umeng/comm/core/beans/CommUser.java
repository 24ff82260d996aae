/* Stand-in for the community SDK's user (see CommunitySDK): an id and a name. */
package com.umeng.comm.core.beans;

public class CommUser {
    public String id;
    public String name;

    @Override
    public String toString() {
        return "CommUser{id=" + id + ", name=" + name + "}";
    }
}
