/*
 * Holds one service provider ID string; its accessors are named getPhoneNumberNumber and
 * setPhoneNumberNumber but read and write serviceProviderId.
 */
package com.fenrolia.me.logic.items;

public class ProviderIdItem {
    private String serviceProviderId;

    public String getPhoneNumberNumber() {
        return serviceProviderId;
    }

    public void setPhoneNumberNumber(String serviceProviderId) {
        this.serviceProviderId = serviceProviderId;
    }

    public ProviderIdItem(String serviceProviderId){
        this.serviceProviderId = serviceProviderId;
    }

}
