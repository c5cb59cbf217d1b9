/*
 * Generic event record that holds an analytics action, a creation time, a payload of type T, a
 * simple user-agent string and an optional position with an approximate-location flag. The
 * constructor fills everything except the from and size values, which stay null until their
 * setters run. Every field is also public, so callers may read or write the fields directly and
 * skip the accessors.
 */
package com.fenrolia.me.communication.network.items.server;

import com.fenrolia.me.communication.network.items.enums.AnalyticsEventAction;

/**
 * T is the type of the payload object; nothing here limits it, and null is accepted.
 */
public class UserActivityEvent <T> {
    /**
     * Not taken by the constructor, so it stays null after construction until
     * setUserActivityEventFrom or a direct field write sets it.
     */
    public Integer userActivityEventFrom;
    /**
     * Like the from value, it is left null by the constructor and only set afterwards.
     */
    public Integer userActivityEventSize;
    public AnalyticsEventAction userActivityEventAnalyticsEventAction;
    /**
     * A Long wrapper: the constructor stores whatever it is given, including null, and applies no
     * unit or range check.
     */
    public Long userActivityEventCreatedAt;
    public T userActivityEventObject;
    public String userActivityEventSimpleUserAgent;
    /**
     * Wrapper type, so a missing coordinate can be null; neither coordinate is range-checked here.
     */
    public Double userActivityEventLatitude;
    public Double userActivityEventLongitude;
    /**
     * Primitive boolean, so it can never be null; the constructor always sets it from its
     * argument.
     */
    public boolean userActivityEventApproximateLocation;

    /**
     * Arguments are positional, and latitude and longitude are both Double, so swapping them still
     * compiles and silently stores the wrong coordinates.
     */
    public UserActivityEvent(
            AnalyticsEventAction userActivityEventAnalyticsEventAction,
            Long userActivityEventCreatedAt,
            T userActivityEventObject,
            String userActivityEventSimpleUserAgent,
            Double userActivityEventLatitude,
            Double userActivityEventLongitude,
            boolean userActivityEventApproximateLocation
    ) {
        this.userActivityEventAnalyticsEventAction = userActivityEventAnalyticsEventAction;
        this.userActivityEventCreatedAt = userActivityEventCreatedAt;
        this.userActivityEventObject = userActivityEventObject;
        this.userActivityEventSimpleUserAgent = userActivityEventSimpleUserAgent;
        this.userActivityEventLatitude = userActivityEventLatitude;
        this.userActivityEventLongitude = userActivityEventLongitude;
        this.userActivityEventApproximateLocation = userActivityEventApproximateLocation;
    }

    public Integer getUserActivityEventFrom() {
        return userActivityEventFrom;
    }

    /**
     * The field is public, so this setter is not the only path that writes it, and nothing here
     * validates the value.
     */
    public void setUserActivityEventFrom(Integer userActivityEventFrom) {
        this.userActivityEventFrom = userActivityEventFrom;
    }

    public Integer getUserActivityEventSize() {
        return userActivityEventSize;
    }

    public void setUserActivityEventSize(Integer userActivityEventSize) {
        this.userActivityEventSize = userActivityEventSize;
    }

    public Double getUserActivityEventLatitude() {
        return userActivityEventLatitude;
    }

    public void setUserActivityEventLatitude(Double userActivityEventLatitude) {
        this.userActivityEventLatitude = userActivityEventLatitude;
    }

    public Double getUserActivityEventLongitude() {
        return userActivityEventLongitude;
    }

    public void setUserActivityEventLongitude(Double userActivityEventLongitude) {
        this.userActivityEventLongitude = userActivityEventLongitude;
    }

    public AnalyticsEventAction getUserActivityEventAnalyticsEventAction() {
        return userActivityEventAnalyticsEventAction;
    }

    public void setUserActivityEventAnalyticsEventAction(AnalyticsEventAction userActivityEventAnalyticsEventAction) {
        this.userActivityEventAnalyticsEventAction = userActivityEventAnalyticsEventAction;
    }

    public Long getUserActivityEventCreatedAt() {
        return userActivityEventCreatedAt;
    }

    public void setUserActivityEventCreatedAt(Long userActivityEventCreatedAt) {
        this.userActivityEventCreatedAt = userActivityEventCreatedAt;
    }

    public T getUserActivityEventObject() {
        return userActivityEventObject;
    }

    public void setUserActivityEventObject(T userActivityEventObject) {
        this.userActivityEventObject = userActivityEventObject;
    }

    public String getUserActivityEventSimpleUserAgent() {
        return userActivityEventSimpleUserAgent;
    }

    public void setUserActivityEventSimpleUserAgent(String userActivityEventSimpleUserAgent) {
        this.userActivityEventSimpleUserAgent = userActivityEventSimpleUserAgent;
    }

    public boolean isUserActivityEventApproximateLocation() {
        return userActivityEventApproximateLocation;
    }

    /**
     * Only changes the flag; the stored coordinates are left as they are.
     */
    public void setUserActivityEventApproximateLocation(boolean userActivityEventApproximateLocation) {
        this.userActivityEventApproximateLocation = userActivityEventApproximateLocation;
    }
}
