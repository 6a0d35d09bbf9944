/*
 * Caches the name text, number text and checkbox of one row view, found once by their ids, so
 * callers can reach them without repeated lookups.
 */
package kr.sylemex.btreader_common.viewholders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import kr.sylemex.btreader_common.R;

public class ContactViewHolder {
	
	public TextView textName;
	public TextView textPhone;
	public CheckBox checkbox;
	
	public ContactViewHolder(View view) {
		textName = (TextView) view.findViewById(R.id.text_name);
		textPhone = (TextView) view.findViewById(R.id.text_number);
		checkbox = (CheckBox) view.findViewById(android.R.id.checkbox);
	}

}
