/*
 * Carries two int values and a broadcast id for an outgoing request. The only constructor takes
 * all three, so every instance starts fully populated, and the setters can later overwrite any one
 * of them on its own.
 */
package com.fenrolia.me.communication.network.items.outgoing;

import java.io.Serializable;

public class BroadcastFriendsJson implements Serializable {
    private static final long serialVersionUID = 8398418233726350577L;

    private int userFriendBroadcastsFrom;
    private int userFriendBroadcastsSize;
    private int broadcastId;

    /**
     * Values are stored as given with no range check, so zero or negative values pass through
     * unchanged; with no no-argument constructor, an instance can only be made by passing all
     * three.
     */
    public BroadcastFriendsJson(int userFriendBroadcastsFrom, int userFriendBroadcastsSize, int broadcastId) {
        this.userFriendBroadcastsFrom = userFriendBroadcastsFrom;
        this.userFriendBroadcastsSize = userFriendBroadcastsSize;
        this.broadcastId = broadcastId;
    }

    public int getUserFriendBroadcastsFrom() {
        return userFriendBroadcastsFrom;
    }

    public void setUserFriendBroadcastsFrom(int userFriendBroadcastsFrom) {
        this.userFriendBroadcastsFrom = userFriendBroadcastsFrom;
    }

    public int getUserFriendBroadcastsSize() {
        return userFriendBroadcastsSize;
    }

    public void setUserFriendBroadcastsSize(int userFriendBroadcastsSize) {
        this.userFriendBroadcastsSize = userFriendBroadcastsSize;
    }

    public int getBroadcastId() {
        return broadcastId;
    }

    public void setBroadcastId(int broadcastId) {
        this.broadcastId = broadcastId;
    }
}
