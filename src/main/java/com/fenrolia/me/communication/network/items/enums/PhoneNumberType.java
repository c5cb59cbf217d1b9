/*
 * Enumerates phone number kinds, each holding a literal string identical to its constant name,
 * exposed through getLiteral.
 */
package com.fenrolia.me.communication.network.items.enums;

public enum PhoneNumberType {
	TollFree("TollFree"), Fax("Fax"), PrimaryPhone("PrimaryPhone"), YPTracking(
			"YPTracking"), AfterHoursHotlineEmergency(
			"AfterHoursHotlineEmergency"), AnsweringMachine("AnsweringMachine"), Mobile(
			"Mobile"), ChildrensLine("ChildrensLine"), DataLine("DataLine"), 
			Pager("Pager"), 
			HomeOffice("HomeOffice"), 
			Office("Office"), 
			HomeNumber("HomeNumber"), 
			SecondaryNumber("SecondaryNumber"),
			ShopNumber("ShopNumber");
	
	
	

	private final String _type;

	private PhoneNumberType(String type) {
		this._type = type;
	}

	/**
	 * Returns the stored literal, which for every constant here matches name(); changing one
	 * literal would make the two differ.
	 */
	public String getLiteral() {
		return _type;
	}
}
