/*
 * Lets the user pick one of five beep sounds from radio rows, plays each sound as it is chosen,
 * and stores the choice only when saveSetting is called. Each radio button's tag holds its sound
 * key. init checks the button whose tag matches the stored preference, changeCheck keeps the five
 * buttons exclusive by comparing keys, and saveSetting writes the first checked key back. Taps on
 * a row are forwarded to its radio button. The OK and Cancel buttons only run the listeners given
 * to setBtnClickListener, so saving on OK is up to the caller.
 */
package kr.sylemex.btreader_common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import kr.sylemex.btreader_common.R;
import kr.sylemex.btreader_common.utils.BeepSoundUtil;
import kr.sylemex.btreader_common.utils.PreferenceHelper;

public class SoundSelectPopUpView extends LinearLayout {
    private LinearLayout _layoutSound1;
    private LinearLayout _layoutSound2;
    private LinearLayout _layoutSound3;
    private LinearLayout _layoutSound4;
    private LinearLayout _layoutSound5;

    private RadioButton _btnSound1;
    private RadioButton _btnSound2;
    private RadioButton _btnSound3;
    private RadioButton _btnSound4;
    private RadioButton _btnSound5;

    private Button _btnOk;
    private Button _btnCancel;

    /**
     * Reacts only when a button becomes checked. The unchecks made by changeCheck arrive here with
     * false and are ignored, so each selection plays exactly one beep.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(isChecked) {
                BeepSoundUtil.justBeep(getContext(), buttonView.getTag().toString());
                // changeCheck unchecks the other four buttons. The button just checked matches its
                // own tag, so it stays checked and does not fire again.
                changeCheck(buttonView.getTag().toString());
            }
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A tap on a row is forwarded to its compound children. A radio button can only be
            // checked this way, never unchecked, while a check box toggles on each tap.
            if(view instanceof LinearLayout) {
                LinearLayout parent = (LinearLayout) view;
                for(int i = 0; i < parent.getChildCount(); i++) {
                    if(parent.getChildAt(i) instanceof CompoundButton) {
                        CompoundButton child = (CompoundButton) parent.getChildAt(i);
                        if(child instanceof RadioButton) {
                            // An already checked radio is left alone, so tapping the selected row
                            // again changes nothing.
                            if(!child.isChecked()) {
                                child.setChecked(true);
                            }
                        } else if(child instanceof CheckBox) {
                            child.setChecked(!child.isChecked());
                        }
                    }
                }
            }
        }
    };

    public SoundSelectPopUpView(Context context) {
        super(context);
        init(context);
    }

    public SoundSelectPopUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SoundSelectPopUpView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.popup_sound_select, null);
        _layoutSound1 = (LinearLayout) view.findViewById(R.id.layout_sound_1);
        _layoutSound2 = (LinearLayout) view.findViewById(R.id.layout_sound_2);
        _layoutSound3 = (LinearLayout) view.findViewById(R.id.layout_sound_3);
        _layoutSound4 = (LinearLayout) view.findViewById(R.id.layout_sound_4);
        _layoutSound5 = (LinearLayout) view.findViewById(R.id.layout_sound_5);

        _btnSound1 = (RadioButton) view.findViewById(R.id.radio_sound_1);
        _btnSound2 = (RadioButton) view.findViewById(R.id.radio_sound_2);
        _btnSound3 = (RadioButton) view.findViewById(R.id.radio_sound_3);
        _btnSound4 = (RadioButton) view.findViewById(R.id.radio_sound_4);
        _btnSound5 = (RadioButton) view.findViewById(R.id.radio_sound_5);

        _btnOk = (Button) view.findViewById(R.id.btn_ok);
        _btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        // The initial check is made before any checked-change listener is attached, so opening the
        // popup plays no sound. A stored key that matches no tag leaves all five buttons
        // unchecked.
        changeCheck(PreferenceHelper.instance(context).beepSound());

        // The row listener only acts on views that are LinearLayouts, which these rows are cast to
        // above.
        _layoutSound1.setOnClickListener(onClickListener);
        _layoutSound2.setOnClickListener(onClickListener);
        _layoutSound3.setOnClickListener(onClickListener);
        _layoutSound4.setOnClickListener(onClickListener);
        _layoutSound5.setOnClickListener(onClickListener);

        _btnSound1.setOnCheckedChangeListener(checkedChangeListener);
        _btnSound2.setOnCheckedChangeListener(checkedChangeListener);
        _btnSound3.setOnCheckedChangeListener(checkedChangeListener);
        _btnSound4.setOnCheckedChangeListener(checkedChangeListener);
        _btnSound5.setOnCheckedChangeListener(checkedChangeListener);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        addView(view);
    }

    public void setBtnClickListener(View.OnClickListener okListener, View.OnClickListener cancelListener) {
        _btnOk.setOnClickListener(okListener);
        _btnCancel.setOnClickListener(cancelListener);
    }

    private void changeCheck(String beep) {
        // Every radio button needs a tag, since getTag().toString() is called on each one, and
        // beep must be non-null.
        _btnSound1.setChecked(beep.equals(_btnSound1.getTag().toString()));
        _btnSound2.setChecked(beep.equals(_btnSound2.getTag().toString()));
        _btnSound3.setChecked(beep.equals(_btnSound3.getTag().toString()));
        _btnSound4.setChecked(beep.equals(_btnSound4.getTag().toString()));
        _btnSound5.setChecked(beep.equals(_btnSound5.getTag().toString()));
    }

    public void saveSetting() {
        // Starts from the first button's key, so if nothing is checked the first sound is saved.
        // The else-if chain then takes the first checked button in order.
        String beep = _btnSound1.getTag().toString();

        if(_btnSound1.isChecked()) {
            beep = _btnSound1.getTag().toString();
        } else if(_btnSound2.isChecked()) {
            beep = _btnSound2.getTag().toString();
        } else if(_btnSound3.isChecked()) {
            beep = _btnSound3.getTag().toString();
        } else if(_btnSound4.isChecked()) {
            beep = _btnSound4.getTag().toString();
        } else if(_btnSound5.isChecked()) {
            beep = _btnSound5.getTag().toString();
        }

        // This is the only write of the beep preference; cancelling without calling saveSetting
        // keeps the old value.
        PreferenceHelper.instance(getContext()).putBeepSound(beep);
    }
}
