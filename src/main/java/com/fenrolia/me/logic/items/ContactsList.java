/*
 * Typed list of server UserContact records, serializable through ArrayList.
 */
package com.fenrolia.me.logic.items;

import com.fenrolia.me.communication.network.items.server.UserContact;

import java.util.ArrayList;

public class ContactsList extends ArrayList<UserContact>  {

	private static final long serialVersionUID = -4145325123782638179L;

}
