/*
 * A serializable pair that links a service provider id to a phone number id and carries no other
 * data. The two-argument constructor sets both ids. With the no-argument constructor, both ids
 * stay null until their setters are called.
 */
package com.fenrolia.me.communication.network.items.server;

import java.io.Serializable;

public class ServiceProviderPhoneNumbers implements Serializable {


    /**
     * Fixed stream version; changing it breaks deserialization of previously written instances.
     */
    private final static long serialVersionUID = -506427213596281766L;
    private Integer serviceProviderId;
    private Integer phoneNumberId;

    public ServiceProviderPhoneNumbers(Integer serviceProviderId, Integer phoneNumberId) {
        this.serviceProviderId = serviceProviderId;
        this.phoneNumberId = phoneNumberId;
    }

    public ServiceProviderPhoneNumbers() {

    }

    public Integer getServiceProviderId() {
        return serviceProviderId;
    }

    public void setServiceProviderId(Integer serviceProviderId) {
        this.serviceProviderId = serviceProviderId;
    }

    public Integer getPhoneNumberId() {
        return phoneNumberId;
    }

    public void setPhoneNumberId(Integer phoneNumberId) {
        this.phoneNumberId = phoneNumberId;
    }

}
