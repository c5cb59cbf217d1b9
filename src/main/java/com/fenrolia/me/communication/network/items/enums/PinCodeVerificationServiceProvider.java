/*
 * Enumerates pin code verification providers, each holding its own name string, returned by
 * getType.
 */
package com.fenrolia.me.communication.network.items.enums;

public enum PinCodeVerificationServiceProvider {
	Twilio("Twilio"), Clickatell("Clickatell");
	
	private final String _type;

	private PinCodeVerificationServiceProvider(String type) {
		this._type = type;
	}

	public String getType() {
		return _type;
	}

	/**
	 * Returns one fixed key for every constant, unlike getType.
	 */
	public String getName() {
		return "PinCode_pinCodeVerificationServiceProvider";
	}
}
