/*
 * Holds the values of an outgoing activity request in mutable fields that callers fill through
 * setters before the object is sent. There is no explicit constructor, so a new instance starts
 * with a null type list, zeroed ints and a null user id.
 */
package com.fenrolia.me.communication.network.items.outgoing;

import java.io.Serializable;
import java.util.ArrayList;

public class ActivityJson implements Serializable {
    private static final long serialVersionUID = 3361595837001667436L;

    private ArrayList<String> activityEventTypes;
    private int activityEventFrom;
    private int activityEventSize;
    /**
     * Boxed so it can stay null until setActivityUserId runs, unlike the two int fields.
     */
    private Integer activityEventUserId;

    /**
     * Unboxes the Integer field to int, so calling this before any setActivityUserId throws a
     * NullPointerException.
     */
    public int getActivityUserId() {
        return activityEventUserId;
    }

    public void setActivityUserId(int activityUserId) {
        this.activityEventUserId = activityUserId;
    }

    public ArrayList<String> getActivityEventTypes() {
        return activityEventTypes;
    }

    public void setActivityEventTypes(ArrayList<String> activityEventTypes) {
        this.activityEventTypes = activityEventTypes;
    }

    public int getActivityEventFrom() {
        return activityEventFrom;
    }

    public void setActivityEventFrom(int activityEventFrom) {
        this.activityEventFrom = activityEventFrom;
    }

    public int getActivityEventSize() {
        return activityEventSize;
    }

    public void setActivityEventSize(int activityEventSize) {
        this.activityEventSize = activityEventSize;
    }
}
