/*
 * Shows favorite-call contacts, loaded once from AddressUtil when the adapter is built, as list
 * rows with a name, a phone number and a checkbox. Selection for deletion is a list of row
 * positions that only matters in CHOICE_MODE_MULTIPLE: toggling the mode clears it, select() flips
 * one position, and the select-all and deselect-all calls fill or empty it. deleteSelectedContact
 * removes the chosen rows from the backing list, which contacts() hands out directly.
 */
package kr.sylemex.btreader_common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;

import kr.sylemex.btreader_common.R;
import kr.sylemex.btreader_common.beans.ContactBean;
import kr.sylemex.btreader_common.utils.AddressUtil;
import kr.sylemex.btreader_common.viewholders.ContactViewHolder;

public class FavoriteCallAdapter extends BaseAdapter {
	private ArrayList<ContactBean> _items = new ArrayList<ContactBean>();
	// CHOICE_MODE_MULTIPLE while items can be selected for deletion
	public int choiceMode = ListView.CHOICE_MODE_NONE; 
	/**
	 * Positions into _items, not contacts; they stay valid only while _items is unchanged.
	 */
	private ArrayList<Integer> _willBeDeletePosition;

	public FavoriteCallAdapter(Context context)
	{
		_items.addAll(AddressUtil.favoriteCallContacts(context));
		_willBeDeletePosition = new ArrayList<Integer>();
		notifyDataSetChanged();
	}
	
	public void add(ContactBean contact)
	{
		_items.add(contact);
		notifyDataSetChanged();
	}
	
	public ArrayList<ContactBean> contacts()
	{
		// Returns the backing list itself, so changes a caller makes to it change what the adapter
		// shows.
		return _items;
	}
	
	public void toggleChoiceMode()
	{
		if(choiceMode == ListView.CHOICE_MODE_NONE)
		{
			choiceMode = ListView.CHOICE_MODE_MULTIPLE;
		}
		else
		{
			choiceMode = ListView.CHOICE_MODE_NONE;
		}
		
		// Clearing on each toggle keeps a selection from carrying over into the next time multiple
		// choice is entered.
		_willBeDeletePosition.clear();
		notifyDataSetChanged();
	}
	
	public void selectAll()
	{
		_willBeDeletePosition.clear();
		// With 3 items the selection becomes [0, 1, 2].
		for(int i = 0 ; i < _items.size() ; i++)
			_willBeDeletePosition.add(i);
		
		notifyDataSetChanged();
	}
	
	public void deselectAll()
	{
		_willBeDeletePosition.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Toggles a position in or out of the selection, and does nothing outside CHOICE_MODE_MULTIPLE.
	 */
	public void select(int position)
	{
		if(choiceMode == ListView.CHOICE_MODE_MULTIPLE)
		{
			// Working on string copies makes remove(selected) remove by value; on the Integer list
			// an int argument would pick the remove-by-index overload. Example: selection [0, 2],
			// position 2 gives ["0", "2"], "2" is removed, leaving [0]; position 1 would give [0,
			// 2, 1].
			ArrayList<String> temp = new ArrayList<String>(); 
			for(Integer i : _willBeDeletePosition)
			{
				temp.add(i.toString());
			}
			
			String selected = Integer.valueOf(position).toString();
			
			if(!temp.contains(selected))
				temp.add(selected);
			else
				temp.remove(selected);

			_willBeDeletePosition.clear();
			for(String s : temp)
			{
				_willBeDeletePosition.add(Integer.valueOf(s));
			}
			
			notifyDataSetChanged();
		}
	}
	
	public boolean isSelectAll()
	{
		// Compares sizes only; with no items and no selection it returns true.
		return _items.size() == _willBeDeletePosition.size();
	}
	
	public void deleteSelectedContact()
	{
		// Sorting descending means each removal leaves the lower positions still to be removed in
		// place; for [1, 3], index 3 goes first, then 1. The method leaves the position list as it
		// is and does not call notifyDataSetChanged.
		Collections.sort(_willBeDeletePosition);
		Collections.reverse(_willBeDeletePosition);
		for(Integer position : _willBeDeletePosition)
		{
			// intValue() picks remove(int), removing by index rather than by an equal object.
			_items.remove(position.intValue());
		}
	}
	
	public int selectedCount()
	{
		return _willBeDeletePosition.size();
	}

	@Override
	public int getCount() {
		return _items.size();
	}

	@Override
	public Object getItem(int position) {
		return _items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row position doubles as the id, so ids are not stable across deletions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactViewHolder holder;
		ContactBean bean = _items.get(position);
		
		if(convertView == null)
		{
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_contact_list_item, null);
			holder = new ContactViewHolder(convertView);
			convertView.setTag(holder);
		}
		else
			holder = (ContactViewHolder)convertView.getTag();
		
		holder.textName.setText(bean.getName());
		holder.textPhone.setText(bean.getPhoneNumber());
		// The checkbox shows only in multiple choice mode and is hidden with GONE otherwise,
		// taking no space.
		holder.checkbox.setVisibility(choiceMode == ListView.CHOICE_MODE_MULTIPLE ? View.VISIBLE : View.GONE);
		// The int position is boxed to an Integer, so contains matches by value.
		holder.checkbox.setChecked(_willBeDeletePosition.contains(position));
		
		return convertView;
	}

}
