/*
 * Lists the user's favorite service providers in an animated expandable list. On resume it sets
 * the title and, when no list has been shown yet, requests the favorites behind a progress dialog;
 * `onNetDataDone` then builds the adapter, context menu and empty view. Tapping a child opens that
 * provider's profile. Long-pressing a child offers removal, which sends a request and updates the
 * adapter at once, or a mistake report, whose dialog answers through `onDialogClick`. The view is
 * inflated once and reused; `onDestroy` closes the adapter and drops the cached list.
 */
package com.fenrolia.me.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrolia.me.R;
import com.fenrolia.me.communication.network.items.server.ServiceProvider;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.ui.DialogUtils;
import com.fenrolia.me.ui.UiUtils;
import com.fenrolia.me.ui.adapters.FavoriteServiceProvidesAdapter;
import com.fenrolia.me.views.AnimatedExpandableListView;

import java.io.Serializable;
import java.util.ArrayList;

public class FavoriteServiceProvidersFragment extends BaseFragment implements DialogUtils.IReportDialogListener {

	protected ArrayList<ServiceProvider> _serviceProviders;
	protected View _fragmentView;
	protected FavoriteServiceProvidesAdapter _adapter;

	protected AnimatedExpandableListView _providersListView;

	/**
	 * Item ids added in `onCreateContextMenu` and matched in `onContextItemSelected`.
	 */
	private final static int ID_REMOVE_FAV = 10;
	private final static int ID_REPORT = 11;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated only on first creation. Later calls detach the cached view from its old parent,
		// because a view can have only one parent.
		if (_fragmentView == null) {
			_fragmentView = inflater.inflate(
					R.layout.favorites_service_providers_layout, container,
					false);
			initViews(_fragmentView);
			initListeners();
		} else {
			if (_fragmentView.getParent() != null)
				((ViewGroup) _fragmentView.getParent())
						.removeView(_fragmentView);
		}
        return _fragmentView;
	}

	@Override
	public boolean onBackPressed() {
		return super.onBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();
		doResume();
		// Sets the shared search layout height to `getPxValue(290)` minus the action-bar height.
		UiUtils.setSearchLayoutHeight(UiUtils.getPxValue(290)
				- getAbHeight());
	}
	
	protected void doResume() {
		setActionBar(getString(R.string.action_fav), 1, Color.BLACK);
		getFavorites();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menu.clear();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_search) {
			// Compares simple class names, so an open `SearchFragment` is not pushed again; the
			// item still counts as handled.
			if (!getBaseActivity().getCurrentFragment().getClass()
					.getSimpleName().equals(SearchFragment.class.getSimpleName()))
				getBaseActivity().replaceFragmentContent(SearchFragment.class,
						true, R.anim.anim_alpha2, R.anim.anim_alpha,
						R.anim.anim_alpha2, R.anim.anim_alpha, null);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@SuppressLint("NewApi")
	@Override
	public void initViews(View view) {
		_providersListView = (AnimatedExpandableListView) view
				.findViewById(R.id.items_list);
		// The relative-bounds method exists only from API 18 and follows layout direction; older
		// devices fall back to absolute left/right bounds.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			_providersListView.setIndicatorBoundsRelative(
					UiUtils.getPxValue(12), UiUtils.getPxValue(19));
		} else {
			_providersListView.setIndicatorBounds(UiUtils.getPxValue(12),
					UiUtils.getPxValue(19));
		}

		_providersListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// We call collapseGroupWithAnimation(int) and
						// expandGroupWithAnimation(int) to animate group
						// expansion/collapse.
						if (_providersListView.isGroupExpanded(groupPosition)) {
							_providersListView
									.collapseGroupWithAnimation(groupPosition);

						} else {
							_providersListView
									.expandGroupWithAnimation(groupPosition);
						}
						// Returning true consumes the click, so the list's own unanimated
						// expand/collapse does not also run.
						return true;
					}

				});
	}

	public void getFavorites() {
		// Fetches when nothing is cached or the cached list has not been shown yet. The list is
		// cleared in onDestroy, so the cache lasts for this fragment instance. The result arrives
		// as network code 1010.
		if (_serviceProviders == null || _adapter == null) {
			showProgressDialog();
			AppManager.getInstance().getBusinessLogic()
					.getFavorites(_handler);
		}
	}

	@Override
	public void initListeners() {

		_providersListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						Bundle bundle = new Bundle();
						// The child is cast to `Serializable` so it can travel in the bundle to
						// the profile fragment under `EXTRA_BUSINESS`.
						bundle.putSerializable("EXTRA_BUSINESS", (Serializable) _adapter.getChild(groupPosition, childPosition));
						getBaseActivity().replaceFragmentContent(
								ServiceProviderProfileFragment.class, true,
								R.anim.anim_alpha2, R.anim.anim_alpha,
								R.anim.anim_alpha2, R.anim.anim_alpha, bundle);
						return true;
					}
				});
	}

	@Override
	public void onNetDataDone(Object data, int network) {
		// Dismissed on every result code, including removal responses.
		dismissProgressDialog();
		
		// 1010: favorites retrieved, 1011: favorite removed
		if (network == 1010) {
			if (data != null)
				_serviceProviders = (ArrayList<ServiceProvider>) data;
			// If the fragment is hidden when the data arrives, the list is stored but no adapter
			// is made, so `getFavorites` fetches again on the next resume.
			if (isVisible() && _serviceProviders != null) {
				_adapter = new FavoriteServiceProvidesAdapter(getActivity(),
						_serviceProviders);
				_providersListView.setAdapter(_adapter);
				setupContextMenu();
				// "You" fills the placeholder in the `no_results_fav` format string.
				setEmptyView("You");
			}
		} else if (network == 1011) {
			if (isVisible()) {
				Toast.makeText(getActivity(),
						getString(R.string.provider_removed), Toast.LENGTH_SHORT)
						.show();
				// The provider was already removed locally in `onContextItemSelected`; this only
				// refreshes the list.
				if (_adapter != null)
					_adapter.notifyDataSetChanged();
			}
		}
	}

	protected void setupContextMenu() {
		registerForContextMenu(_providersListView);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {

		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;

		// The packed position encodes whether a group or child was pressed, plus its indices;
		// `child` has meaning only for child rows.
		int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		int group = ExpandableListView.getPackedPositionGroup(info.packedPosition);
		int child = ExpandableListView.getPackedPositionChild(info.packedPosition);

		// Null and group positions add no items, so no menu appears for them.
		if (type == ExpandableListView.PACKED_POSITION_TYPE_NULL) {

		} else if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {

		} else {
			Object obj = _providersListView.getExpandableListAdapter()
					.getChild(group, child);
			if (obj == null)
				return;
			if (obj instanceof ServiceProvider) {
				final ServiceProvider provider = (ServiceProvider) obj;
				final View titleView = DialogUtils.setupTItleView(getActivity(), provider, -1); 
				menu.setHeaderView(titleView);
				// Waits 150 ms so the menu dialog exists, then looks up the platform title divider
				// by name and makes it transparent; any failure, such as a missing view, is caught
				// and printed.
				titleView.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						try {
							int dividerId = getActivity().getResources().getIdentifier("android:id/titleDivider", null, null);
							((ViewGroup)titleView.getParent()).findViewById(dividerId).setBackgroundColor(0);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 150);
				// Both items share group and order; only their ids decide the action.
				menu.add(0, ID_REMOVE_FAV, 1, "Remove from favorites");
				menu.add(0, ID_REPORT, 1, "Found a mistake ?");
			}
		}
	}

	@Override   
	public boolean onContextItemSelected(MenuItem item) {
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item
				.getMenuInfo();
		int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		int group = ExpandableListView.getPackedPositionGroup(info.packedPosition);
		int child = ExpandableListView.getPackedPositionChild(info.packedPosition);
		if (type == ExpandableListView.PACKED_POSITION_TYPE_NULL) {
			
			return super.onContextItemSelected(item);
		}
			

		if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
			
			return super.onContextItemSelected(item);
		} else { // type == PACKED_POSITION_TYPE_CHILD
			Object obj = _providersListView.getExpandableListAdapter().getChild(group,
					child);
			if (obj != null && obj instanceof ServiceProvider) {
				ServiceProvider provider = ((ServiceProvider) obj);
				if (item.getItemId() == ID_REMOVE_FAV) {
					ArrayList<String> idList = new ArrayList<String>();
					// The removal request takes provider ids as strings in a list; here it holds
					// just this one.
					idList.add(provider.getServiceProviderId() + "");
					AppManager
							.getInstance()
							.getBusinessLogic()
							.removeServiceProvidersRequest(_handler, idList);
					// The row is removed locally right away instead of waiting for the 1011
					// response.
					if (_adapter != null)
						_adapter.removeProvider(provider);
				} else if (item.getItemId() == ID_REPORT && getActivity() != null) {
					Dialog dialog = DialogUtils.createReportMistakeDialog(getActivity(), this, provider);
					dialog.show();
					try {
						// Same divider hiding as in the context menu, applied after the dialog is
						// shown so its views exist.
						int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
						dialog.findViewById(dividerId).setBackgroundColor(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// Any child-row selection is reported handled, whichever item id it had.
			return true;
		}
	}

	protected void setEmptyView(String user) {
		// Skips setup when hidden or before the views exist.
		if (!isVisible() || _fragmentView == null || _providersListView == null)
			return;
		TextView emptyView = (TextView) _fragmentView.findViewById(R.id.empty_view);
		emptyView.setTypeface(AppManager.getInstance().getTypeFaceLight());
		emptyView.setText(String.format(getString(R.string.no_results_fav), user));
		_providersListView.setEmptyView(emptyView);
	}

	@Override
	public void onNetError(int errorCode, Object errorInfo, int requestCode) {
		dismissProgressDialog();
	}
	
	@Override
	public void onDestroy() {
		if (_adapter != null)
			_adapter.close();
		// Cleared so that if this instance is shown again, `getFavorites` sees no cache and
		// fetches anew.
		_serviceProviders = null;
		super.onDestroy();
	}

	@Override
	public void onDialogClick(boolean addressChk, boolean nameChk, boolean phoneChk, ServiceProvider provider) {
		// Forwards the checkbox choices and the provider to `AppManager`, which sends the report
		// email.
		AppManager.getInstance().sendReportMistakeEmail(getActivity(), provider, addressChk, phoneChk, nameChk);
	}
	
	@Override
	public void handleContainerMargins() {
		addContainerMargins();
	}
}
