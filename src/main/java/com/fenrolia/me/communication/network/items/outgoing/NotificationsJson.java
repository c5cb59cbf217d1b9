/*
 * Holds two int values for an outgoing notifications request; both are set by the only
 * constructor, and each can be replaced through its setter.
 */
package com.fenrolia.me.communication.network.items.outgoing;

import java.io.Serializable;

public class NotificationsJson implements Serializable {
    private static final long serialVersionUID = 6294139213926551944L;

    private int notificationFrom;
    private int notificationSize;

    /**
     * Nothing is validated, so any int, negatives included, is kept exactly as passed.
     */
    public NotificationsJson(int notificationFrom, int notificationSize) {
        this.notificationFrom = notificationFrom;
        this.notificationSize = notificationSize;
    }

    public int getNotificationFrom() {
        return notificationFrom;
    }

    public void setNotificationFrom(int notificationFrom) {
        this.notificationFrom = notificationFrom;
    }

    public int getNotificationSize() {
        return notificationSize;
    }

    public void setNotificationSize(int notificationSize) {
        this.notificationSize = notificationSize;
    }
}
