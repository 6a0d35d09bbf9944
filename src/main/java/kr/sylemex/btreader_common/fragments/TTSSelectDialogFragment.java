/*
 * Wraps a TTS selection popup in an AlertDialog, hooking up the base class's OK, cancel and
 * dismiss listeners, and lets saveSetting persist through that popup.
 */
package kr.sylemex.btreader_common.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import kr.sylemex.btreader_common.bases.BaseSelectDialogFragment;
import kr.sylemex.btreader_common.views.TTSSelectPopupView;

public class TTSSelectDialogFragment extends BaseSelectDialogFragment {
	private TTSSelectPopupView _ttsSelectPopupView;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		_ttsSelectPopupView = new TTSSelectPopupView(getActivity());
		_ttsSelectPopupView.setBtnClickListener(okClickListener,
				cancelClickListener);
		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setView(_ttsSelectPopupView).create();

		dialog.setOnDismissListener(onDismissListener);

		return dialog;
	}

	@Override
	protected void saveSetting() {
		// The popup field is set only in onCreateDialog, so this must run after it.
		_ttsSelectPopupView.saveSetting();
	}

}
