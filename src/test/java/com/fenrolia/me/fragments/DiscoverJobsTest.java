/*
 * Robolectric tests cover discovering businesses. Each test starts at the discover tab or directly
 * on a category's results, moves between fragments by tapping adapter rows, menu items and
 * buttons, and checks what the next fragment shows. The assertions read visible rows, the results
 * fragments' _serviceProviders lists, the map's markers and a list of row distances. Search paths
 * go through the floating button to the search fragment, and from there to suggestions, term
 * results or results for another place.
 */
package com.fenrolia.me.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrolia.me.R;
import com.fenrolia.me.communication.network.items.SearchResult;
import com.fenrolia.me.communication.network.items.server.ServiceProvider;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Categories, sub-categories, search, results, maps, adding a nearby business. */
public class DiscoverJobsTest extends ScreensTestBase {

	@Test
	public void discoverTabListsTheCategoriesAndACategoryOpensItsResults() throws Exception {
		Activity main = discover();
		tapRowInAdapters(main, "Food & Drink");
		waitFor(() -> rowInAdapters(main, "Bleecker Street Trattoria") != null);
		// The category filters its results, so a business from the health category must not be
		// listed.
		assertEquals(null, rowInAdapters(main, "Bright Smile Dental"));
		((View) rowInAdapters(main, "Bleecker Street Trattoria")[2]).findViewById(R.id.like_count).performClick();
		assertEquals("1 Fenrolia-ers recommend Bleecker Street Trattoria", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
	}

	@Test
	public void theResultsHeaderDrillsIntoSubCategories() throws Exception {
		Activity main = results("Food & Drink");
		// The category header opens the sub-category picker, which is then drilled down two
		// levels.
		shown(main, SearchServiceProvidersFragment.class).getView().findViewById(R.id.category_text).performClick();
		settle();
		tapRowInAdapters(main, "Restaurants");
		tapRowInAdapters(main, "Japanese");
		// Both sides are checked: the sushi bar appears and another restaurant from the parent
		// category is gone.
		waitFor(() -> rowInAdapters(main, "Sora Sushi Bar") != null && rowInAdapters(main, "Chelsea Pasta Lab") == null);
	}

	@Test
	public void resultsWithoutFriendsFavouritesInviteFriends() throws Exception {
		Activity main = results("Food & Drink");
		shown(main, SearchServiceProvidersFragment.class).getView().findViewById(R.id.category_text).performClick();
		settle();
		tapRowInAdapters(main, "Restaurants");
		tapRowInAdapters(main, "American");
		waitFor(() -> rowInAdapters(main, "Hudson Diner") != null);
		// This sub-category has no friends' favourites, so the list offers an invite row, and
		// tapping it starts a send intent with a store link.
		tapRowInAdapters(main, "No favorites here yet. Invite your friends!");
		Intent share = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Check out Fenrolia! Android: https://play.google.com/"));
	}

	@Test
	public void searchSuggestsAsYouTypeAndASuggestionOpensTheBusiness() throws Exception {
		Activity main = discover();
		// The floating button opens search, and the trending list shows before anything is typed.
		shown(main, CategoriesGridFragment.class).getView().findViewById(R.id.fab).performClick();
		settle();
		waitFor(() -> rowInAdapters(main, "Trending Searches") != null);
		type((EditText) shown(main, SearchFragment.class).getView().findViewById(R.id.search_text), "sushi");
		tapRowInAdapters(main, "Sora Sushi Bar");
		waitFor(() -> shown(main, ServiceProviderProfileFragment.class) != null);
		waitForText(main, "E 9th St");
	}

	@Test
	public void aSearchedTermComesBackAsARecentSearchNextToTrendingCategories() throws Exception {
		Activity main = discover();
		shown(main, CategoriesGridFragment.class).getView().findViewById(R.id.fab).performClick();
		settle();
		EditText box = (EditText) shown(main, SearchFragment.class).getView().findViewById(R.id.search_text);
		type(box, "ramen");
		// The search action on the keyboard submits the term, which opens the term results and
		// stores the term as a recent search.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
		waitFor(() -> shown(main, SearchTermServiceProvidersFragment.class) != null && rowInAdapters(main, "Midtown Ramen House") != null);
		backTo(main, SearchFragment.class);
		// After going back, clearing the box brings back the empty-query view, where recent
		// searches sit beside the trending categories, one of which is tapped next.
		type(box, "");
		waitFor(() -> rowInAdapters(main, "Recent Searches") != null && rowInAdapters(main, "ramen") != null);
		tapRowInAdapters(main, "Italian");
		waitFor(() -> shown(main, SearchServiceProvidersFragment.class) != null && rowInAdapters(main, "Bleecker Street Trattoria") != null);
	}

	@Test
	public void searchInAnotherPlace() throws Exception {
		Activity main = discover();
		shown(main, CategoriesGridFragment.class).getView().findViewById(R.id.fab).performClick();
		settle();
		View search = shown(main, SearchFragment.class).getView();
		type((EditText) search.findViewById(R.id.search_text), "sushi");
		waitFor(() -> rowInAdapters(main, "Sora Sushi Bar") != null);
		// Tapping my-location swaps in a place field that offers completions.
		search.findViewById(R.id.my_location_text).performClick();
		AutoCompleteTextView place = (AutoCompleteTextView) search.findViewById(R.id.location_text);
		place.setText("San Fra");
		waitFor(() -> place.isPopupShowing());
		// The first suggestion is selected and completed, which sets the new place for the same
		// query.
		place.setListSelection(0);
		place.performCompletion();
		// The results move to the new place: a sushi counter there appears and the local sushi bar
		// is gone.
		waitWhileTimePasses(() -> rowInAdapters(main, "SoMa Sushi Counter") != null && rowInAdapters(main, "Sora Sushi Bar") == null);
		assertShows(main, "San Francisco");
	}

	@Test
	public void resultsSortByDistanceOrShowOnlyWhatIsOpenNow() throws Exception {
		Activity main = results("Food & Drink");
		pickMenuItem(main, R.id.action_sort);
		waitFor(() -> {
			List<Double> d = distances(main);
			// Sorted ascending means the list equals its own sorted copy, and requiring more than
			// one entry keeps a single row from passing trivially.
			return d.size() > 1 && d.equals(d.stream().sorted().collect(Collectors.toList()));
		});
		pickMenuItem(main, R.id.action_sort_open_now);
		waitFor(() -> shown(main, SearchServiceProvidersFragment.class)._serviceProviders != null);
		// Only service provider rows must be open now, and rows of other result types are skipped.
		for (SearchResult<?> r : shown(main, SearchServiceProvidersFragment.class)._serviceProviders) {
			if (r.searchResultResult instanceof ServiceProvider) {
				assertEquals(false, ((ServiceProvider) r.searchResultResult).getServiceProviderClosed());
			}
		}
	}

	@Test
	public void theSponsoredRowOpensTheAdvertisedBusiness() throws Exception {
		Activity main = results("Food & Drink");
		// The recommended sort is picked first, and the sponsored row is then tapped through to
		// the advertised business's profile.
		pickMenuItem(main, R.id.action_sort_recommended);
		tapRowInAdapters(main, "Happy hour rolls");
		waitFor(() -> shown(main, ServiceProviderProfileFragment.class) != null);
		waitForText(main, "48 E 9th St");
	}

	@Test
	public void resultsPageTwentyAtATime() throws Exception {
		Activity main = discover();
		shown(main, CategoriesGridFragment.class).getView().findViewById(R.id.fab).performClick();
		settle();
		EditText box = (EditText) shown(main, SearchFragment.class).getView().findViewById(R.id.search_text);
		// A two-letter term matches enough businesses to fill more than one page.
		type(box, "st");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
		waitFor(() -> shown(main, SearchTermServiceProvidersFragment.class) != null && rowInAdapters(main, " Mi. ") != null);
		SearchTermServiceProvidersFragment results = shown(main, SearchTermServiceProvidersFragment.class);
		// The first page holds exactly 20 results.
		assertEquals(20, results._serviceProviders.size());
		ListView list = (ListView) results.getView().findViewById(R.id.items_list);
		// Selecting the last row reaches the end of the list, which loads the next page, giving 25
		// in all, so the second page holds 5.
		list.setSelection(list.getCount() - 1);
		waitFor(() -> results._serviceProviders.size() == 25);
		// Reaching the end a second time must not add more, since all 25 results are already
		// there.
		list.setSelection(list.getCount() - 1);
		settle();
		assertEquals(25, results._serviceProviders.size());
	}

	@Test
	public void resultsOnAMapOpenTheBusinessOfAPin() throws Exception {
		Activity main = results("Food & Drink");
		shown(main, SearchServiceProvidersFragment.class).getView().findViewById(R.id.map_button).performClick();
		waitWhileTimePasses(() -> map(main) != null && !map(main).getMarkers().isEmpty());
		GoogleMap map = map(main);
		// The category shows 14 pins, and pin index 2 is expected to belong to the trattoria.
		assertEquals(14, map.getMarkers().size());
		Marker pin = map.getMarkers().get(2);
		assertEquals("Bleecker Street Trattoria", pin.getTitle());
		// The info window listener is called directly with that pin, and it opens the pin's
		// business profile.
		map.getOnInfoWindowClickListener().onInfoWindowClick(pin);
		settle();
		waitFor(() -> shown(main, ServiceProviderProfileFragment.class) != null);
		waitForText(main, "221 Bleecker St");
	}

	@Test
	public void aSmallerRadiusOnTheMapNarrowsTheResults() throws Exception {
		Activity main = results("Food & Drink");
		pickMenuItem(main, R.id.action_change_radius);
		// The test waits until the radius fragment has its circle before pressing done.
		waitFor(() -> shown(main, MapSortFragment.class) != null && shown(main, MapSortFragment.class)._radiusCircle != null);
		// Done with the bar as it opens: its full range, 15 miles, which finds the businesses again.
		pickMenuItem(main, R.id.action_done_filter);
		waitFor(() -> shown(main, SearchServiceProvidersFragment.class) != null && rowInAdapters(main, "Bleecker Street Trattoria") != null);
		pickMenuItem(main, R.id.action_change_radius);
		waitFor(() -> shown(main, MapSortFragment.class) != null && shown(main, MapSortFragment.class)._radiusCircle != null);
		// Dragged to just above the bar's start, where the 0.5-mile floor holds.
		((SeekBar) shown(main, MapSortFragment.class).getView().findViewById(R.id.radius_seekbar)).setProgress(1);
		pickMenuItem(main, R.id.action_done_filter);
		// Sora Sushi Bar's ad row, then the one result within half a mile: Sora Sushi Bar.
		waitFor(() -> shown(main, SearchServiceProvidersFragment.class) != null && distances(main).equals(Arrays.asList(0.41, 0.41)));
	}

	@Test
	public void addANearbyBusinessToMyRecommendations() throws Exception {
		Activity main = discover();
		drawer(main, R.id.drawer_add_nearby);
		// The dialog that the drawer choice shows is put off with its later button, and the hint
		// is dismissed before a row is tapped.
		ShadowDialog.getLatestDialog().findViewById(R.id.later_button).performClick();
		dismissHint(shown(main, AddNearbyServiceProvidersFragment.class));
		tapRowInAdapters(main, "Sora Sushi Bar");
		assertEquals("Business added", ShadowToast.getTextOfLatestToast());
		// After a business is added, the add-nearby fragment is no longer shown.
		assertTrue(shown(main, AddNearbyServiceProvidersFragment.class) == null);
	}
}
