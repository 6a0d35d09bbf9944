/*
 * Base for dialog fragments with OK and Cancel buttons: subclasses attach okClickListener and
 * cancelClickListener to their own views. OK saves through saveSetting first; both then call the
 * optional dismiss listener by hand with the current dialog and dismiss the fragment.
 */
package kr.sylemex.btreader_common.bases;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.view.View;

public abstract class BaseSelectDialogFragment extends DialogFragment {

	protected DialogInterface.OnDismissListener onDismissListener;
	
	protected View.OnClickListener okClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			saveSetting();
			
			// The stored listener is called directly here, before dismiss(), rather than being
			// registered on the Dialog.
			if(onDismissListener != null)
				onDismissListener.onDismiss(getDialog());
			dismiss();			
		}
	};
	
	protected View.OnClickListener cancelClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			if(onDismissListener != null)
				onDismissListener.onDismiss(getDialog());
			dismiss();			
		}
	};
	
	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener)
	{
		this.onDismissListener = onDismissListener;
	}
	
	
	/**
	 * Runs only on OK, before the dismiss listener is told.
	 */
	protected abstract void saveSetting();
}
