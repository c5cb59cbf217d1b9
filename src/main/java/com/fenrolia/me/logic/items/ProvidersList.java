/*
 * Typed ArrayList of ProviderIdItem entries.
 */
package com.fenrolia.me.logic.items;

import java.util.ArrayList;

public class ProvidersList extends ArrayList<ProviderIdItem>  {
}
