/*
 * Shows a sound choice popup inside an AlertDialog, wiring the base class's OK, cancel and dismiss
 * listeners to it, and saves through that popup.
 */
package kr.sylemex.btreader_common.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import kr.sylemex.btreader_common.bases.BaseSelectDialogFragment;
import kr.sylemex.btreader_common.views.SoundSelectPopUpView;

public class SoundSelectDialogFragment extends BaseSelectDialogFragment {

    private SoundSelectPopUpView soundSelectPopUpView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
	soundSelectPopUpView = new SoundSelectPopUpView(getActivity());
	soundSelectPopUpView.setBtnClickListener(okClickListener,
		cancelClickListener);
	AlertDialog dialog = new AlertDialog.Builder(getActivity())
		.setView(soundSelectPopUpView).create();

	dialog.setOnDismissListener(onDismissListener);

	return dialog;
    }

    @Override
    protected void saveSetting() {
	// Uses the view built in onCreateDialog, so onCreateDialog must have run first.
	soundSelectPopUpView.saveSetting();
    }

}
