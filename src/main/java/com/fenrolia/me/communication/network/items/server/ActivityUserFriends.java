/*
 * Links two users through a friendship record, holding both User references and a nullable
 * approval flag, and every accessor only stores or returns a field.
 */
package com.fenrolia.me.communication.network.items.server;

import java.io.Serializable;

public class ActivityUserFriends implements Serializable {
    private static final long serialVersionUID = -3307850024679139921L;

    private User userIdFriendUser;
    private User userIdUser;
    /**
     * As a boxed Boolean it has three states: true, false, and null when never set. Unboxing a
     * null into a boolean throws NullPointerException.
     */
    private Boolean userFriendsApprovedEnabled;

    public Boolean getUserFriendsApprovedEnabled() {
        return userFriendsApprovedEnabled;
    }

    public void setUserFriendsApprovedEnabled(Boolean userFriendsApprovedEnabled) {
        this.userFriendsApprovedEnabled = userFriendsApprovedEnabled;
    }

    public User getUserIdFriendUser() {
        return userIdFriendUser;
    }

    public void setUserIdFriendUser(User userIdFriendUser) {
        this.userIdFriendUser = userIdFriendUser;
    }

    public User getUserIdUser() {
        return userIdUser;
    }

    public void setUserIdUser(User userIdUser) {
        this.userIdUser = userIdUser;
    }
}
