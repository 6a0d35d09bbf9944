/*
 * Backs a single-choice popup list of TTSBean entries, showing each bean's name in the text1 view
 * of a freshly inflated row. addAll replaces the whole contents and refreshes the list, while
 * clear and add change the contents without notifying it.
 */
package kr.sylemex.btreader_common.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import kr.sylemex.btreader_common.R;
import kr.sylemex.btreader_common.beans.TTSBean;

public class TTSSelectPopUpListAdapter extends BaseAdapter {
	private ArrayList<TTSBean> _items = new ArrayList<TTSBean>();
	
	public void addAll(ArrayList<TTSBean> items)
	{
		// Clearing first makes this a replace rather than an append.
		_items.clear();
		_items.addAll(items);
		this.notifyDataSetChanged();
	}
	
	public void clear()
	{
		// No notify here; the list view picks up the change at the next notifyDataSetChanged.
		_items.clear();
	}
	
	public void add(TTSBean item)
	{
		_items.add(item);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TTSBean bean = _items.get(position);
		// A new row is inflated on every call, so convertView is never reused.
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_list_item_single_choice, null);

		TextView name = (TextView)v.findViewById(android.R.id.text1);
		name.setText(bean.name);
		return v;
	}

}
