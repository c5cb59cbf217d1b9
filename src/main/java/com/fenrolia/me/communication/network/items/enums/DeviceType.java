/*
 * Enumerates client device kinds, each carrying a string equal to its constant name that getType
 * returns.
 */
package com.fenrolia.me.communication.network.items.enums;

public enum DeviceType {
	iOS("iOS"), 
	Android("Android"), 
	WindowsMobile("WindowsMobile"), 
	Web("Web"), 
	Unknown("Unknown");
	
	private final String _type;

	private DeviceType(String type) {
		this._type = type;
	}

	public String getType() {
		return _type;
	}
	 
}
