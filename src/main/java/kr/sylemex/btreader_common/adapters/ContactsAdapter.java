/*
 * Binds rows of a contacts cursor to list items, showing each row's name and phone number and
 * checking its box when the row's contact id is in a selection list that select() adds to. The
 * adapter starts with no cursor, and getCount reports zero until a cursor is supplied. Each bind
 * re-derives the checked state from the selection list.
 */
package kr.sylemex.btreader_common.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import kr.sylemex.btreader_common.R;
import kr.sylemex.btreader_common.fragments.ContactsListFragment.ContactsQuery;
import kr.sylemex.btreader_common.viewholders.ContactViewHolder;

public class ContactsAdapter extends CursorAdapter{
	private LayoutInflater _inflater;
	/**
	 * Only read in bindView, where a value above 1 makes the row checkbox visible.
	 */
	private int _maxSelectableCount;
	private ArrayList<String> _selectedContacts;
	
	
	public ContactsAdapter(Context context, int maxSelectableCount) {
		// Starts with a null cursor and no flags; rows appear once a cursor is given to the
		// adapter.
		super(context, null, 0);
		_inflater = LayoutInflater.from(context);
		_maxSelectableCount = maxSelectableCount;
		
	
		_selectedContacts = new ArrayList<String>();
		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
		View listItem = _inflater.inflate(R.layout.view_contact_list_item, viewGroup, false);
		ContactViewHolder holder = new ContactViewHolder(listItem);
		// The holder is kept as the view tag so bindView can reach the child views of a recycled
		// row without looking them up again.
		listItem.setTag(holder);
		
		return listItem;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ContactViewHolder holder = (ContactViewHolder)view.getTag();
		
		// Columns are read by their index in ContactsQuery.PROJECTION, so the cursor must come from
		// that projection.
		String id = cursor.getString(ContactsQuery.CONTACT_ID);
		String displayName = cursor.getString(ContactsQuery.DISPLAY_NAME);
		String displayNumber = cursor.getString(ContactsQuery.PHONE_NUMBER);
		
		holder.textName.setText(displayName);
		holder.textPhone.setText(displayNumber);
		// Set on every bind so a recycled row does not keep the checked state of the contact it
		// showed before.
		holder.checkbox.setChecked(_selectedContacts.contains(id));
		
		if(_maxSelectableCount > 1)
		{
			holder.checkbox.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public int getCount() {
		// Guards the null cursor the constructor starts with, so the list reports itself as empty.
		return (getCursor() == null) ? 0 : super.getCount();
	}
	
	public void select(String id)
	{
		// Ids are not checked for duplicates; contains() in bindView still reports true either
		// way.
		_selectedContacts.add(id);
		notifyDataSetChanged();
	}
}
