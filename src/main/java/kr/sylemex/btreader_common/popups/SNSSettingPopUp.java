/*
 * Lets the user pick which social services get read, with one checkbox per service, each seeded
 * from the inherited _preferenceHelper. Pressing OK runs checkAllChecked: if nothing is checked it
 * saves the all-false state and closes, otherwise it hands off to the base class's
 * accessibilityAndNotiMangerSetting. When the package name contains "_ch", the Facebook and
 * Twitter rows and their separator lines are hidden. Only the Between box has a change listener,
 * which shows a toast when it is turned on.
 */
package kr.sylemex.btreader_common.popups;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import kr.sylemex.btreader_common.R;
import kr.sylemex.btreader_common.bases.BaseSNSSettingPopup;

public class SNSSettingPopUp extends BaseSNSSettingPopup {

    private CheckBox _chkFacebook;
    private CheckBox _chkTwitter;
    private CheckBox _chkPath;
    private CheckBox _chkSnapchat;
    private CheckBox _chkBetween;
    private CheckBox _chkKakaostory;
    private CheckBox _chkInstagram;
    private CheckBox _chkBand;
    private CheckBox _chkWeibo;

    private ViewGroup _layoutFacebook;
    private ViewGroup _layoutTwitter;
    private View _lineFacebook;
    private View _lineTwitter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_sns_setting);

        Button btnOkay = (Button) findViewById(R.id.btn_ok);
        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAllChecked();
            }
        });

        _chkFacebook = (CheckBox) findViewById(R.id.chk_facebook);
        _chkTwitter = (CheckBox) findViewById(R.id.chk_twitter);
        _chkPath = (CheckBox) findViewById(R.id.chk_path);
        _chkSnapchat = (CheckBox) findViewById(R.id.chk_snapchat);
        _chkBetween = (CheckBox) findViewById(R.id.chk_between);
        _chkKakaostory = (CheckBox) findViewById(R.id.chk_kakaostory);
        _chkInstagram = (CheckBox) findViewById(R.id.chk_instagram);
        _chkBand = (CheckBox) findViewById(R.id.chk_band);
        _chkWeibo = (CheckBox) findViewById(R.id.chk_weibo);

        // The boxes are seeded before the listener is attached at the later line, so restoring a
        // stored checked state for Between does not show the toast.
        _chkFacebook.setChecked(_preferenceHelper.isReadFacebook());
        _chkTwitter.setChecked(_preferenceHelper.isReadTwitter());
        _chkPath.setChecked(_preferenceHelper.isReadPath());
        _chkSnapchat.setChecked(_preferenceHelper.isReadSnapchat());
        _chkBetween.setChecked(_preferenceHelper.isReadBetween());
        _chkKakaostory.setChecked(_preferenceHelper.isReadKakaoStory());
        _chkInstagram.setChecked(_preferenceHelper.isReadInstagram());
        _chkBand.setChecked(_preferenceHelper.isReadBand());
        _chkWeibo.setChecked(_preferenceHelper.isReadWeibo());
        // Between is the only box with a listener; the other boxes change silently.
        _chkBetween.setOnCheckedChangeListener(checkedChangeListener);

        _layoutFacebook = (ViewGroup) findViewById(R.id.layout_facebook);
        _layoutTwitter = (ViewGroup) findViewById(R.id.layout_twitter);
        _lineFacebook = findViewById(R.id.line_facebook);
        _lineTwitter = findViewById(R.id.line_twitter);

        // This must run after the row and line views are looked up above, because checkIsChinese
        // dereferences all four fields.
        checkIsChinese();
    }

    private void checkIsChinese() {
        // This is a substring match, so "_ch" anywhere in the package name hides the rows. Hidden
        // boxes keep their checked state and are still read by checkAllChecked and saveSnsSetting.
        if (this.getPackageName().contains("_ch")) {
            _layoutFacebook.setVisibility(View.GONE);
            _layoutTwitter.setVisibility(View.GONE);
            _lineFacebook.setVisibility(View.GONE);
            _lineTwitter.setVisibility(View.GONE);
        }
    }

    /**
     * Saving happens here only when all nine boxes are unchecked, which stores false for each one.
     * If any box is checked, this branch does not call saveSnsSetting and does not finish.
     */
    private void checkAllChecked() {
        if (!_chkFacebook.isChecked() && !_chkTwitter.isChecked()
                && !_chkPath.isChecked() && !_chkSnapchat.isChecked()
                && !_chkBetween.isChecked() && !_chkKakaostory.isChecked() && !_chkInstagram.isChecked()
                && !_chkBand.isChecked() && !_chkWeibo.isChecked()) {
            saveSnsSetting();
            this.finish();
        } else {
            accessibilityAndNotiMangerSetting();
        }
    }

    @Override
    protected void saveSnsSetting() {
        // Each box is written back to the same preference it was read from in onCreate, one to
        // one.
        _preferenceHelper.putReadFacebook(_chkFacebook.isChecked());
        _preferenceHelper.putReadTwitter(_chkTwitter.isChecked());
        _preferenceHelper.putReadPath(_chkPath.isChecked());
        _preferenceHelper.putReadSnapchat(_chkSnapchat.isChecked());
        _preferenceHelper.putReadBetween(_chkBetween.isChecked());
        _preferenceHelper.putReadKakaoStory(_chkKakaostory.isChecked());
        _preferenceHelper.putReadInstagram(_chkInstagram.isChecked());
        _preferenceHelper.putReadBand(_chkBand.isChecked());
        _preferenceHelper.putReadWeibo(_chkWeibo.isChecked());
    }

    /**
     * This is a field initializer, so it already holds a listener when onCreate attaches it.
     * Unchecking Between, or a change on any other button, does nothing.
     */
    protected CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (b && compoundButton.getId() == _chkBetween.getId()) {
                Toast.makeText(SNSSettingPopUp.this, getString(R.string.msg_between), Toast.LENGTH_LONG).show();
            }
        }
    };

}
