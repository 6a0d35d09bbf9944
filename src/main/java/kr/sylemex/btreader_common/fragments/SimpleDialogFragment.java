/*
 * Setters only store values, and onCreateDialog builds the dialog from a SimpleDialogView, so
 * every setter must run before the dialog is shown. An OK or cancel handler that was never set
 * falls back to a listener that just dismisses the dialog.
 */
package kr.sylemex.btreader_common.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;

import kr.sylemex.btreader_common.views.SimpleDialogView;

public class SimpleDialogFragment extends DialogFragment {
    private String title;
    private int titleIconResId = 0;
    private String message;
    private String okString;
    private View view;
    private View.OnClickListener onOkClickListener;
    private View.OnClickListener onCancelClickListener;

    private View.OnClickListener dismissListener = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
	    dismiss();
	}
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
	SimpleDialogView simpleDialogView = new SimpleDialogView(getActivity());
	simpleDialogView.setTitle(title);
	simpleDialogView.setTitleIcon(titleIconResId);
	// The message and the custom view are applied only when given. The title and icon are always
	// passed, with the icon as 0 unless setTitleIcon was called.
	if (!TextUtils.isEmpty(message)) {
	    simpleDialogView.setMessage(message);
	}

	if (view != null) {
	    simpleDialogView.setView(view);
	}

	// okString stays null when setOnOkClickLitener was never called, and it goes to the view as
	// is.
	simpleDialogView.setOkClickListener(okString,
		onOkClickListener == null ? dismissListener : onOkClickListener);
	simpleDialogView
		.setCancelClickListener(onCancelClickListener == null ? dismissListener
			: onCancelClickListener);

	return new AlertDialog.Builder(getActivity()).setView(simpleDialogView)
		.create();
    }

    public void setTitle(String title) {
	this.title = title;
    }

    public void setTitleIcon(int resId) {
	titleIconResId = resId;
    }

    public void setMessage(String message) {
	this.message = message;
    }

    public void setView(View view) {
	this.view = view;
    }

    /**
     * A null listener here still gets the dismissing default.
     */
    public void setOnOkClickLitener(String okString,
	    View.OnClickListener onClickListener) {
	this.okString = okString;
	this.onOkClickListener = onClickListener;
    }

    public void setOnCancelClickLitener(View.OnClickListener onClickListener) {
	onCancelClickListener = onClickListener;
    }
}
