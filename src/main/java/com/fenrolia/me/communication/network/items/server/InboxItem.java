/*
 * Pairs a Broadcast with a BroadcastNotification for one inbox entry and hands both back exactly
 * as given, with no checks. Unlike the other items here, it does not implement Serializable.
 */
package com.fenrolia.me.communication.network.items.server;

import com.fenrolia.me.communication.network.items.BroadcastNotification;

public class InboxItem
{
	private Broadcast _broadcast;
	private BroadcastNotification _notification;

	public InboxItem(Broadcast broadcast, BroadcastNotification notification)
	{
		_broadcast = broadcast;
		_notification = notification;
	}

	public Broadcast getBroadcast()
	{
		return _broadcast;
	}

	public void setBroadcast(Broadcast _broadcast)
	{
		this._broadcast = _broadcast;
	}

	public BroadcastNotification getNotification()
	{
		return _notification;
	}

	public void setNotification(BroadcastNotification _notification)
	{
		this._notification = _notification;
	}

}
