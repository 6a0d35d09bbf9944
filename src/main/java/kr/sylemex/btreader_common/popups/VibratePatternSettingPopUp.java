/*
 * Shows three tappable rows (SMS, messenger and SNS), each labelled with the name of its stored
 * vibration pattern. The name is found by using the stored int as an index into the
 * vibrate_pattern_name string array. Tapping a row opens VibratePatternSelectDialogFragment with a
 * key and the row's current index. When the dialog is dismissed, labelSetting re-reads all three
 * preferences, so the labels and cached indices show whatever is now stored.
 */
package kr.sylemex.btreader_common.popups;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kr.sylemex.btreader_common.R;
import kr.sylemex.btreader_common.bases.BasePopupActivity;
import kr.sylemex.btreader_common.fragments.VibratePatternSelectDialogFragment;
import kr.sylemex.btreader_common.utils.PreferenceHelper;

public class VibratePatternSettingPopUp extends BasePopupActivity {

    private ViewGroup _layoutSMS;
    private ViewGroup _layoutMessenger;
    private ViewGroup _layoutSNS;

    private String[] _patternNames;
    private TextView _textSMS;
    private TextView _textMessenger;
    private TextView _textSNS;

    private int _vibrateSMS;
    private int _vibrateMessenger;
    private int _vibrateSNS;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_vibrate_pattern_setting);

        _layoutSMS = (ViewGroup) findViewById(R.id.layout_sms);
        _layoutMessenger = (ViewGroup) findViewById(R.id.layout_messenger);
        _layoutSNS = (ViewGroup) findViewById(R.id.layout_sns);

        _layoutSMS.setOnClickListener(clickListener);
        _layoutMessenger.setOnClickListener(clickListener);
        _layoutSNS.setOnClickListener(clickListener);

        // The array must be loaded before labelSetting, which indexes into it.
        _patternNames = getResources().getStringArray(R.array.vibrate_pattern_name);
        _textSMS = (TextView) findViewById(R.id.text_sms);
        _textMessenger = (TextView) findViewById(R.id.text_messenger);
        _textSNS = (TextView) findViewById(R.id.text_sns);

        labelSetting();
    }

    /**
     * Stored values are used directly as array indices, so a value outside 0 to length minus 1
     * throws ArrayIndexOutOfBoundsException. This method also refreshes the _vibrate fields that
     * the click listener passes to the next dialog.
     */
    private void labelSetting() {
        _vibrateSMS = PreferenceHelper.instance(getApplicationContext()).vibrateSMS();
        _vibrateMessenger = PreferenceHelper.instance(getApplicationContext()).vibrateMessenger();
        _vibrateSNS = PreferenceHelper.instance(getApplicationContext()).vibrateSNS();

        _textSMS.setText(_patternNames[_vibrateSMS]);
        _textMessenger.setText(_patternNames[_vibrateMessenger]);
        _textSNS.setText(_patternNames[_vibrateSNS]);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The defaults mean that a view matching none of the three ids still opens the SMS
            // dialog.
            String name = "sms";
            int value = _vibrateSMS;
            if (v.getId() == _layoutSMS.getId()) {
                name = "sms";
                value = _vibrateSMS;
            } else if (v.getId() == _layoutMessenger.getId()) {
                name = "messenger";
                value = _vibrateMessenger;
            } else if (v.getId() == _layoutSNS.getId()) {
                name = "sns";
                value = _vibrateSNS;
            }

            // The dialog receives the row key, "sms", "messenger" or "sns", together with that
            // row's current pattern index.
            final VibratePatternSelectDialogFragment fragment = new VibratePatternSelectDialogFragment(name, value);
            // The dismiss listener is attached before show, so closing the dialog always refreshes
            // the labels.
            fragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    labelSetting();
                }
            });
            // The dialog goes through the support fragment manager under the tag "dialog".
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            fragment.show(ft, "dialog");
        }
    };
}
