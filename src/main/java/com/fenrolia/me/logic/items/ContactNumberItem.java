/*
 * Holds a single phone number string for a contact; it is set at construction and can be replaced
 * through the setter.
 */
package com.fenrolia.me.logic.items;

public class ContactNumberItem {
    private String phoneNumberNumber;

    public String getPhoneNumberNumber() {
        return phoneNumberNumber;
    }

    public void setPhoneNumberNumber(String phoneNumberNumber) {
        this.phoneNumberNumber = phoneNumberNumber;
    }

    public ContactNumberItem(String phoneNumberNumber){
        this.phoneNumberNumber = phoneNumberNumber;
    }
}
