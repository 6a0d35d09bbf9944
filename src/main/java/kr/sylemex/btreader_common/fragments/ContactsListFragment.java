package kr.sylemex.btreader_common.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SearchView;
import android.widget.Toast;

import java.util.ArrayList;

import kr.sylemex.btreader_common.R;
import kr.sylemex.btreader_common.adapters.ContactsAdapter;
import kr.sylemex.btreader_common.beans.ContactBean;
import kr.sylemex.btreader_common.listeners.OnContactsSelectedListener;

import org.json.JSONArray;

public class ContactsListFragment extends ListFragment {

	private int _maxSelectableCount;
	private ContactsAdapter _adapter;
	private String _searchTerm;
	private OnContactsSelectedListener _contactsSelectedListener;

	private ArrayList<ContactBean> _selectedContacts;

	/**
	 * The system recreates the fragment through this one, with the arguments it was given.
	 */
	public ContactsListFragment() {
		_selectedContacts = new ArrayList<ContactBean>();
	}

	/**
	 * A count of 1 makes a single tap report the selection at once. Any other count lets taps
	 * accumulate until that many contacts are chosen. The count goes in the arguments, so a
	 * fragment recreated by the system keeps it.
	 */
	public ContactsListFragment(int maxSelectableCount) {
		this();
		Bundle arguments = new Bundle();
		arguments.putInt("max_selectable_count", maxSelectableCount);
		setArguments(arguments);
	}

	public interface ContactsQuery {
		final static int QUERY_ID = 1;

		@SuppressLint("InlinedApi")
		final static Uri CONTENT_URI = Phone.CONTENT_URI;

		final static Uri FILTER_URI = Phone.CONTENT_FILTER_URI;

		/**
		 * Keeps only rows that have a non-empty display name and at least one phone number.
		 */
		final static String SELECTION = ContactsContract.Data.DISPLAY_NAME
				+ "<>''" + " and has_phone_number=1";

		@SuppressLint("InlinedApi")
		final static String SORT_ORDER = Contacts.SORT_KEY_PRIMARY;

		@SuppressLint("InlinedApi")
		final static String[] PROJECTION = {

		Phone._ID,

		Contacts.LOOKUP_KEY,

		Phone.DISPLAY_NAME_PRIMARY,

		Phone.NUMBER,

		Phone.CONTACT_ID };
		/**
		 * These indexes must match the order of PROJECTION above, because the click handler reads
		 * the cursor columns by these positions.
		 */
		final static int ID = 0;
		final static int LOOKUP_KEY = 1;
		final static int DISPLAY_NAME = 2;
		final static int PHONE_NUMBER = 3;
		final static int CONTACT_ID = 4;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contact_list, container,
				false);

		SearchView searview = (SearchView) view.findViewById(R.id.searchView1);
		SearchManager searchManager = (SearchManager) getActivity()
				.getSystemService(Context.SEARCH_SERVICE);
		searview.setSearchableInfo(searchManager
				.getSearchableInfo(getActivity().getComponentName()));
		searview.setOnQueryTextListener(queryTextListener);

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// If the host activity does not implement the listener, the field stays null and
		// onSelectEnd will throw once a contact is picked.
		try {
			_contactsSelectedListener = (OnContactsSelectedListener) activity;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		_maxSelectableCount = getArguments().getInt("max_selectable_count");

		// Create the adapter; its cursor is set in onLoadFinished()
		_adapter = new ContactsAdapter(getActivity(), _maxSelectableCount);
		setListAdapter(_adapter);

		getListView().setOnItemClickListener(itemClickListener);

		getLoaderManager().initLoader(ContactsQuery.QUERY_ID, null,
				loaderCallbacks);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// The position is used directly as the cursor row, which assumes the adapter adds no
			// header rows.
			Cursor cursor = _adapter.getCursor();
			cursor.moveToPosition(position);

			String contactId = cursor.getString(ContactsQuery.CONTACT_ID);
			String name = cursor.getString(ContactsQuery.DISPLAY_NAME);
			String phoneNumber = cursor.getString(ContactsQuery.PHONE_NUMBER);

			ContactBean contact = new ContactBean(getActivity(), contactId,
					name, phoneNumber);

			// In single-select mode the contact is added and the listener is told right away, with
			// no limit check.
			if (_maxSelectableCount == 1) {
				_selectedContacts.add(contact);
				onSelectEnd();
			} else {
				// When the limit is reached, the tap is refused and a toast is shown. The same
				// contact can be added again while there is room, since duplicates are not
				// checked.
				if (_selectedContacts.size() == _maxSelectableCount) {
					Toast.makeText(getActivity(), 
							R.string.up_to_5_contacts_can_be_selected,
							Toast.LENGTH_SHORT).show();
				} else {
					_selectedContacts.add(contact);

					_adapter.select(contactId);
				}
			}
		}

	};

	private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

		// Called when a new Loader needs to be created
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {

			Loader<Cursor> loader = null;
			if (id == ContactsQuery.QUERY_ID) {
				Uri contentUri = ContactsQuery.CONTENT_URI;
				// A non-empty search term switches to the filter URI. The term is URI-encoded so
				// that characters such as '/' stay inside one path segment.
				if (!TextUtils.isEmpty(_searchTerm)) {
					contentUri = Uri.withAppendedPath(
							ContactsQuery.FILTER_URI,
							Uri.encode(_searchTerm));

				}
				loader = new CursorLoader(getActivity(), contentUri,
								ContactsQuery.PROJECTION,
								ContactsQuery.SELECTION, null,
								ContactsQuery.SORT_ORDER);

			}
			return loader;
		}

		// Called when a previously created loader has finished loading
		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

			if (loader.getId() == ContactsQuery.QUERY_ID) {

				// swapCursor does not close the old cursor, so ownership of it stays with the
				// loader.
				_adapter.swapCursor(data);
			}
		}

		// Called when a previously created loader is reset, making the data
		// unavailable
		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			if (loader.getId() == ContactsQuery.QUERY_ID) {
				_adapter.swapCursor(null);
			}
		}
	};

	private SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {

		@Override
		public boolean onQueryTextSubmit(String query) {
			// Returning false lets the SearchView do its default submit handling, since filtering
			// already happens as the text changes.
			return false;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			// An empty query is treated as null, so clearing the search box resets to the
			// unfiltered list.
			String newFilter = !TextUtils.isEmpty(newText) ? newText : null;
			// Don't do anything if the filter is empty
			if (_searchTerm == null && newFilter == null) {
				return true;
			}

			// Don't do anything if the new filter is the same as the current
			// filter
			if (_searchTerm != null && _searchTerm.equals(newFilter)) {
				return true;
			}

			// Updates current filter to new filter
			_searchTerm = newFilter;

			// Restarts the loader. This triggers onCreateLoader(), which builds
			// the necessary content Uri from _searchTerm.
			getLoaderManager().restartLoader(ContactsQuery.QUERY_ID, null,
					loaderCallbacks);
			
			return true;
		}
	};

	private void onSelectEnd() {
		_contactsSelectedListener.onContactSelected();
	}

	/**
	 * Produces a JSON array of each selected contact's object, or "[]" when none has been
	 * selected.
	 */
	public String selectedContactJsonString() {
		JSONArray result = new JSONArray();

		for (ContactBean contact : _selectedContacts) {
			result.put(contact.toJsonObject());
		}

		return result.toString();
	}
}
