/*
 * Holds two int values and a User reference for an outgoing user-activity request. With no
 * explicit constructor, the ints start at 0 and the User at null until the setters run.
 */
package com.fenrolia.me.communication.network.items.outgoing;

import com.fenrolia.me.communication.network.items.server.User;

import java.io.Serializable;

public class UserActivityJson implements Serializable {
    private static final long serialVersionUID = 3361595837001667436L;

    private int userActivityEventFrom;
    private int userActivityEventSize;
    private User userActivityEventFriend;

    public int getUserActivityEventFrom() {
        return userActivityEventFrom;
    }

    public void setUserActivityEventFrom(int userActivityEventFrom) {
        this.userActivityEventFrom = userActivityEventFrom;
    }

    public int getUserActivityEventSize() {
        return userActivityEventSize;
    }

    public void setUserActivityEventSize(int userActivityEventSize) {
        this.userActivityEventSize = userActivityEventSize;
    }

    public User getUserActivityEventFriend() {
        return userActivityEventFriend;
    }

    /**
     * Keeps the given User instance itself, so changes made to that object afterwards are seen
     * here too.
     */
    public void setUserActivityEventFriend(User userActivityEventFriend) {
        this.userActivityEventFriend = userActivityEventFriend;
    }
}
