/*
 * Typed ArrayList of CountryCodeItem entries.
 */
package com.fenrolia.me.logic.items;

import java.util.ArrayList;

public class CountriesList extends ArrayList<CountryCodeItem> {
}
