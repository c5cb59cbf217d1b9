/*
 * Checks that a term search ranks a later page from its offset. With 20 passed as both page
 * arguments, the first row comes back ranked 21 and the next 22. The ranks come from the app's
 * handling of the reply, not from their order in the list.
 */
package com.fenrolia.me.communication.network;

import static org.junit.Assert.assertEquals;

import com.fenrolia.me.AppTestBase;
import com.fenrolia.me.communication.network.items.SearchResult;
import com.fenrolia.me.communication.network.items.server.ServiceProvider;
import com.fenrolia.me.logic.AppManager;

import java.util.List;

import org.junit.Test;

/** The logic's handling of a search reply: a later page's rows are ranked on from the page's offset. */
public class BackendRequestsTest extends AppTestBase {

	@Test
	public void termSearchPageIsRankedFromItsOffset() throws Exception {
		logInAsDana();
		List<SearchResult<ServiceProvider>> page = (List<SearchResult<ServiceProvider>>) send(1016,
				handler -> AppManager.getInstance().getBusinessLogic().getServiceProvideBySearchTem(handler, "st", "New York", 20, 20, false, false, null, 5));
		// One-based ranks continue after the 20 rows of the earlier page: 21, then 22.
		assertEquals(21, page.get(0).searchResultResult.getServiceProviderRank());
		assertEquals(22, page.get(1).searchResultResult.getServiceProviderRank());
	}
}
