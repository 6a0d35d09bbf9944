package kr.sylemex.btreader_common.bases;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

/**
 * Base of the setting popups. Their layouts' rows call compoundButtonClick, so a tap anywhere on
 * a row toggles the button it holds.
 */
public abstract class BasePopupActivity extends FragmentActivity {

	public void compoundButtonClick(View view) {
		if (view instanceof ViewGroup) {
			ViewGroup row = (ViewGroup) view;

			for (int i = 0; i < row.getChildCount(); i++) {
				if (row.getChildAt(i) instanceof CompoundButton) {
					((CompoundButton) row.getChildAt(i)).toggle();
				}
			}
		}
	}
}
