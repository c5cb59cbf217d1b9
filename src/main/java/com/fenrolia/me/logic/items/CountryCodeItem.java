package com.fenrolia.me.logic.items;

/**
 * One country of the phone number country picker, read from the CountryCodes.json asset. The
 * dial code holds digits only, without "+".
 */
public class CountryCodeItem {

	private String name;

	private String dial_code;

	private String code;

	public String getName() {
		return name;
	}

	public String getDial_code() {
		return dial_code;
	}

	public String getCode() {
		return code;
	}
}
