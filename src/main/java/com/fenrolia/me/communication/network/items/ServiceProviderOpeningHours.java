/*
 * Holds one opening-hours row for a service provider: the provider id, a creation timestamp, a day
 * value and open and close values. Every field is a primitive, so a freshly built instance reads 0
 * everywhere rather than null. It is Serializable.
 */
package com.fenrolia.me.communication.network.items;

import java.io.Serializable;

public class ServiceProviderOpeningHours implements Serializable {
    /**
     * Fixed serialization version; changing it makes rows serialized earlier unreadable.
     */
    private static final long serialVersionUID = 5218665696129887898L;

    /**
     * Primitive int, so an unset provider id reads 0, not null.
     */
    private int serviceProviderId;
    private long serviceProviderOpeningHoursCreatedAt;
    /**
     * Primitive long fields default to 0 when not set, so a row with no day, open or close value
     * cannot be told apart from one holding zeros.
     */
    private long serviceProviderOpeningHoursDay;
    private long serviceProviderOpeningHoursOpen;
    private long serviceProviderOpeningHoursClose;

    public int getServiceProviderId() {
        return serviceProviderId;
    }

    public void setServiceProviderId(int serviceProviderId) {
        this.serviceProviderId = serviceProviderId;
    }

    public long getServiceProviderOpeningHoursDay() {
        return serviceProviderOpeningHoursDay;
    }

    public void setServiceProviderOpeningHoursDay(long serviceProviderOpeningHoursDay) {
        this.serviceProviderOpeningHoursDay = serviceProviderOpeningHoursDay;
    }

    public long getServiceProviderOpeningHoursOpen() {
        return serviceProviderOpeningHoursOpen;
    }

    public void setServiceProviderOpeningHoursOpen(long serviceProviderOpeningHoursOpen) {
        this.serviceProviderOpeningHoursOpen = serviceProviderOpeningHoursOpen;
    }

    public long getServiceProviderOpeningHoursClose() {
        return serviceProviderOpeningHoursClose;
    }

    public void setServiceProviderOpeningHoursClose(long serviceProviderOpeningHoursClose) {
        this.serviceProviderOpeningHoursClose = serviceProviderOpeningHoursClose;
    }

    public long getServiceProviderOpeningHoursCreatedAt() {
        return serviceProviderOpeningHoursCreatedAt;
    }

    public void setServiceProviderOpeningHoursCreatedAt(long serviceProviderOpeningHoursCreatedAt) {
        this.serviceProviderOpeningHoursCreatedAt = serviceProviderOpeningHoursCreatedAt;
    }

}
