/*
 * Shows three radio buttons whose XML tags hold integer speed-dial modes. The stored speedDialMode
 * checks the matching button, and every selection change writes the mode straight back to
 * PreferenceHelper. A tap routed through compoundButtonClick checks the radio in the tapped row.
 * When the resulting mode is direct dial or favorite call, it then opens DirectCallPopUp or
 * FavoriteCallPopUp.
 */
package kr.sylemex.btreader_common.popups;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import kr.sylemex.btreader_common.R;
import kr.sylemex.btreader_common.bases.BasePopupActivity;
import kr.sylemex.btreader_common.utils.PreferenceHelper;

public class SpeedDialSettingPopUp extends BasePopupActivity {

    private RadioButton _chkDirectDial;
    private RadioButton _chkFavoriteCall;
    private RadioButton _chkCallHistory;
    /**
     * Holds the currently selected button; changeCheck and the listener keep it updated.
     */
    private RadioButton _selectedCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_speed_dial_setting);
        _chkDirectDial = (RadioButton) findViewById(R.id.chk_direct_dial);
        _chkFavoriteCall = (RadioButton) findViewById(R.id.chk_favorite_call);
        _chkCallHistory = (RadioButton) findViewById(R.id.chk_call_history);
        // Called before the listeners are attached, so the initial setChecked calls do not
        // re-enter changeCheck. It also rewrites the stored mode unchanged.
        changeCheck(PreferenceHelper.instance(
                getApplicationContext()).speedDialMode());
        _chkDirectDial.setOnCheckedChangeListener(checkedChangeListener);
        _chkFavoriteCall.setOnCheckedChangeListener(checkedChangeListener);
        _chkCallHistory.setOnCheckedChangeListener(checkedChangeListener);
    }

    /**
     * Each button is checked exactly when its tag, parsed as an int, equals mode; a tag that is
     * not an integer throws NumberFormatException. For example, mode 2 checks only a button tagged
     * "2". If no tag matches, all three are left unchecked, yet _selectedCheckBox still falls
     * through to _chkCallHistory.
     */
    private void changeCheck(int mode) {

        _chkDirectDial.setChecked(
                mode == Integer.parseInt(_chkDirectDial.getTag().toString()));

        _chkFavoriteCall.setChecked(
                mode == Integer.parseInt(_chkFavoriteCall.getTag().toString()));

        _chkCallHistory.setChecked(
                mode == Integer.parseInt(_chkCallHistory.getTag().toString()));

        if (_chkDirectDial.isChecked()) {
            _selectedCheckBox = _chkDirectDial;
        } else if (_chkFavoriteCall.isChecked()) {
            _selectedCheckBox = _chkFavoriteCall;
        } else {
            _selectedCheckBox = _chkCallHistory;
        }

        // The mode is persisted on every call, even when it has not changed.
        PreferenceHelper.instance(getApplicationContext()).putSpeedDialMode(mode);
    }

    /**
     * Only the newly checked button is handled; the deselected one reports false and is ignored.
     * The setChecked calls inside changeCheck re-enter this listener only for buttons that
     * actually change state: the ones turned off report false, and the one already checked fires
     * nothing. That is why the recursion stops.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(
                CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                _selectedCheckBox = (RadioButton) buttonView;
                changeCheck(Integer.parseInt(_selectedCheckBox.
                        getTag().toString()));
            }
        }
    };

    private void directCallContactedPopup() {
        Intent intent = new Intent(this, DirectCallPopUp.class);
        startActivity(intent);
    }

    private void favoriteCallContactedPopup() {
        Intent intent = new Intent(this, FavoriteCallPopUp.class);
        startActivity(intent);
    }


    /**
     * Walks the tapped view's children recursively, descending into nested groups. A view that is
     * not a ViewGroup does nothing. The popup check below runs once for every RadioButton found,
     * so a row holding one radio opens at most one popup.
     */
    @Override
    public void compoundButtonClick(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;

            for (int i = 0; i < parent.getChildCount(); i++) {
                View childView = parent.getChildAt(i);

                if (childView instanceof ViewGroup) {
                    compoundButtonClick(childView);
                }

                if (childView instanceof CompoundButton) {
                    CompoundButton child = (CompoundButton) childView;

                    if (child instanceof RadioButton) {
                        if (!child.isChecked()) {
                            // Checking the radio fires the listener, which runs changeCheck and
                            // persists the mode before the popup choice below. The popup therefore
                            // matches the new mode.
                            child.setChecked(true);
                        }

                        // Call-history mode opens no popup.
                        if (_chkDirectDial.isChecked()) {
                            directCallContactedPopup();
                        } else if (_chkFavoriteCall.isChecked()) {
                            favoriteCallContactedPopup();
                        }
                    } else if (child instanceof CheckBox) {
                        // CheckBox children are simply toggled.
                        child.setChecked(!child.isChecked());
                    }
                }
            }
        }
    }
}
