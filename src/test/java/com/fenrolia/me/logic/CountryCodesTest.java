/*
 * Checks that getCountryIndexByISO matches an ISO code regardless of case: "gb" gives dial code 44
 * and "US" gives its country name. An unknown code returns null.
 */
package com.fenrolia.me.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CountryCodesTest {

	@Test
	public void aSimIsoCodeResolvesToItsCountrysDialCode() {
		// CreateAccountFragment passes the SIM's lower-case ISO code.
		assertEquals("44", AppManager.getInstance().getCountryIndexByISO("gb").getDial_code());
		assertEquals("United States", AppManager.getInstance().getCountryIndexByISO("US").getName());
		assertNull(AppManager.getInstance().getCountryIndexByISO("zz"));
	}
}
