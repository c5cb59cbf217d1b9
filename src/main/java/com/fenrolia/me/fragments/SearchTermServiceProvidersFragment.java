/*
 * Runs the same result screen as its parent but queries by free search term instead of category
 * ids, sending the business logic's search radius cast to int with both the provider and the ad
 * requests.
 */
package com.fenrolia.me.fragments;

import com.fenrolia.me.logic.AppManager;

public class SearchTermServiceProvidersFragment extends SearchServiceProvidersFragment{
    @Override
    protected void getInitialProviders() {
        AppManager.getInstance().
                getBusinessLogic().getServiceProvideBySearchTem(_handler, _searchTerm, _city, 0,
                20, _sortByDistance, _openNow,
                AppManager.getInstance().getLocationManager().getCustomLocation(),
                (int)AppManager.getInstance().getBusinessLogic().getSearchRadius());
        AppManager.getInstance().
                getBusinessLogic().getAdForSearchTerm(_handler, _searchTerm, _city, 0,
                20, _sortByDistance,
                AppManager.getInstance().getLocationManager().getCustomLocation(),
                (int)AppManager.getInstance().getBusinessLogic().getSearchRadius());
    }

    @Override
    protected void getMoreProviders() {
        // Paging follows the parent: the offset is the list size less the adapter's extra items,
        // with pages of 20.
        AppManager.getInstance().
                getBusinessLogic().getServiceProvideBySearchTem(_handler, _searchTerm, _city,
                _serviceProviders.size() - _adapter.getExtraItemsCount(),
                20, _sortByDistance, _openNow,
                AppManager.getInstance().getLocationManager().getCustomLocation(),
                (int)AppManager.getInstance().getBusinessLogic().getSearchRadius());
    }
}
