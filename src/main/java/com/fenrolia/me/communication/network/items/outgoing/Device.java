package com.fenrolia.me.communication.network.items.outgoing;

import java.io.Serializable;

/**
 * A device registered for push notifications: its GCM registration id, IMEI and type.
 */
public class Device implements Serializable {

	private static final long serialVersionUID = 1L;

	private String deviceToken;

	private String deviceUdid;

	private String deviceType;

	public Device(String deviceToken, String deviceUdid, String deviceType) {
		this.deviceToken = deviceToken;
		this.deviceUdid = deviceUdid;
		this.deviceType = deviceType;
	}
}
