package com.fenrolia.me.logic;

import static org.junit.Assert.assertEquals;

import com.fenrolia.me.AppTestBase;
import com.fenrolia.me.communication.network.items.server.User;

import org.junit.Test;

/** The saved hosts are restored by every test's setup; the picture addresses built from the host are not read back elsewhere. */
public class ConstsTest extends AppTestBase {

	@Test
	public void thePictureAddressesFollowTheSavedHost() {
		User user = new User();
		user.setUserId(7);
		assertEquals(server.url() + "api/userPhotos/redirectToUserPhoto?userId=7&photoType=Small", user.getUserPhoto().getSmallPhoto());
		assertEquals(server.url() + "api/serviceProviderPhotos/redirectToServiceProviderPhoto?serviceProviderId=3&photoType=Small",
				String.format(Consts.BUSINESS_PICTURE_PREFIX, 3, "Small"));
		assertEquals(server.url() + "api/photo/redirectToPhoto?photoId=5&photoType=Original", String.format(Consts.PICTURE_PREFIX, 5, "Original"));
	}
}
