/*
 * Models a phone number entry with an id, country code, number string and type. equals and
 * hashCode consider only the number string. Entries that differ in id, country code or type
 * therefore still count as the same phone number in sets and maps.
 */
package com.fenrolia.me.communication.network.items.server;

import com.fenrolia.me.communication.network.items.enums.PhoneNumberType;

import java.io.Serializable;

@SuppressWarnings("ALL")
/**
 * Model for phone number entities
 */
public class PhoneNumber implements Serializable
{
	private static final long serialVersionUID = 1950195754740619975L;
	private Integer phoneNumberId;
	private PhoneNumberType phoneNumberType;
	private Integer phoneNumberCountryCode;
	private String phoneNumberNumber;
	
	public PhoneNumber()
	{
		
	}
	
	public PhoneNumber(Integer phoneNumberId, Integer phoneNumberCountryCode, String phoneNumberNumber, PhoneNumberType phoneNumberType) {
		this.phoneNumberId = phoneNumberId;
		this.phoneNumberCountryCode = phoneNumberCountryCode;
		this.phoneNumberNumber = phoneNumberNumber;
		this.phoneNumberType = phoneNumberType;
	}
	
	public Integer getPhoneNumberCountryCode()
	{
		return phoneNumberCountryCode;
	}

	public void setPhoneNumberCountryCode(Integer phoneNumberCountryCode)
	{
		this.phoneNumberCountryCode = phoneNumberCountryCode;
	}

	public Integer getPhoneNumberId()
	{
		return phoneNumberId;
	}

	public void setPhoneNumberId(Integer phoneNumberId)
	{
		this.phoneNumberId = phoneNumberId;
	}

	public String getPhoneNumberNumber()
	{
		return phoneNumberNumber;
	}

	public void setPhoneNumberNumber(String phoneNumberNumber)
	{
		this.phoneNumberNumber = phoneNumberNumber;
	}

	public PhoneNumberType getPhoneNumberType()
	{
		return phoneNumberType;
	}

	public void setPhoneNumberType(PhoneNumberType phoneNumberType)
	{
		this.phoneNumberType = phoneNumberType;
	}
	
    @Override
    public boolean equals(Object o) {
        if (o instanceof PhoneNumber) {
            // Calls equals on this object's own number, so this instance needs a non-null number.
            // For example, two entries holding "123" with country codes 1 and 44 compare equal.
            return getPhoneNumberNumber().equals(((PhoneNumber) o).getPhoneNumberNumber());
        }

        // The argument is not a PhoneNumber here, so it cannot be this object and Object.equals
        // returns false.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // A null number hashes to 0, and otherwise the hash is the string's hash, which keeps it
        // consistent with equality on the number alone.
        return phoneNumberNumber == null ? 0 : phoneNumberNumber.hashCode();
    }

}
