package kr.sylemex.btreader_common.popups;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import kr.sylemex.btreader_common.R;
import kr.sylemex.btreader_common.bases.BaseSNSSettingPopup;

/**
 * Popup where the user picks which messenger apps are read aloud; the boxes start from the stored
 * preferences and are written back through saveSnsSetting.
 */
public class MessengerSettingPopUp extends BaseSNSSettingPopup {

    private CheckBox _chkKakao;
    private CheckBox _chkFacebookMessenger;
    private CheckBox _chkWhatsapp;
    private CheckBox _chkWechat;
    private CheckBox _chkMyPeople;
    private CheckBox _chkLine;
    private CheckBox _chkQQ;
    private CheckBox _chkHangout;
    private CheckBox _chkKik;
    private CheckBox _chkTelegram;
    private CheckBox _chkBBM;
    private CheckBox _chkGroupMe;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_messenger_setting);

        Button btnOkay = (Button) findViewById(R.id.btn_ok);
        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAllChecked();
            }
        });

        _chkKakao = (CheckBox) findViewById(R.id.chk_kakao);
        _chkFacebookMessenger = (CheckBox) findViewById(R.id.chk_facebook_messenger);
        _chkWhatsapp = (CheckBox) findViewById(R.id.chk_whatsapp);
        _chkWechat = (CheckBox) findViewById(R.id.chk_wechat);
        _chkMyPeople = (CheckBox) findViewById(R.id.chk_mypeople);
        _chkLine = (CheckBox) findViewById(R.id.chk_line);
        _chkQQ = (CheckBox) findViewById(R.id.chk_qq);
        _chkHangout = (CheckBox) findViewById(R.id.chk_hangout);
        _chkKik = (CheckBox) findViewById(R.id.chk_kik);
        _chkTelegram = (CheckBox) findViewById(R.id.chk_telegram);
        _chkBBM = (CheckBox) findViewById(R.id.chk_bbm);
        _chkGroupMe = (CheckBox) findViewById(R.id.chk_groupme);

        _chkKakao.setChecked(_preferenceHelper.isReadKakaotalk());
        _chkFacebookMessenger.setChecked(_preferenceHelper.isReadFacebookMessenger());
        _chkWhatsapp.setChecked(_preferenceHelper.isReadWhatapp());
        _chkWechat.setChecked(_preferenceHelper.isReadWechat());
        _chkMyPeople.setChecked(_preferenceHelper.isReadMyPeople());
        _chkLine.setChecked(_preferenceHelper.isReadLine());
        _chkQQ.setChecked(_preferenceHelper.isReadQQ());
        _chkHangout.setChecked(_preferenceHelper.isReadHangout());
        _chkKik.setChecked(_preferenceHelper.isReadKik());
        _chkTelegram.setChecked(_preferenceHelper.isReadTelegram());
        _chkBBM.setChecked(_preferenceHelper.isReadBBM());
        _chkGroupMe.setChecked(_preferenceHelper.isReadGroupMe());

        // As in SNSSettingPopUp, a "_ch" package hides the apps that are not used there.
        if (this.getPackageName().contains("_ch")) {
            findViewById(R.id.layout_facebook_messenger).setVisibility(View.GONE);
            findViewById(R.id.layout_hangout).setVisibility(View.GONE);
            findViewById(R.id.line_facebook_messenger).setVisibility(View.GONE);
            findViewById(R.id.line_hangout).setVisibility(View.GONE);
        }
    }

    /**
     * With nothing ticked the choice is saved and the popup closes at once; otherwise the read
     * permission is checked first and the save is left to that path.
     */
    private void checkAllChecked() {
        if (!_chkKakao.isChecked() && !_chkFacebookMessenger.isChecked() && !_chkWhatsapp.isChecked()
                && !_chkWechat.isChecked() && !_chkMyPeople.isChecked() && !_chkLine.isChecked()
                && !_chkQQ.isChecked() && !_chkHangout.isChecked() && !_chkKik.isChecked()
                && !_chkTelegram.isChecked() && !_chkBBM.isChecked() && !_chkGroupMe.isChecked()) {
            saveSnsSetting();
            this.finish();
        } else {
            accessibilityAndNotiMangerSetting();
        }
    }

    @Override
    protected void saveSnsSetting() {
        _preferenceHelper.putReadKakaotalk(_chkKakao.isChecked());
        _preferenceHelper.putReadFacebookMessenger(_chkFacebookMessenger.isChecked());
        _preferenceHelper.putReadWhatsapp(_chkWhatsapp.isChecked());
        _preferenceHelper.putReadWechat(_chkWechat.isChecked());
        _preferenceHelper.putReadMyPeople(_chkMyPeople.isChecked());
        _preferenceHelper.putReadLine(_chkLine.isChecked());
        _preferenceHelper.putReadQQ(_chkQQ.isChecked());
        _preferenceHelper.putReadHangout(_chkHangout.isChecked());
        _preferenceHelper.putReadKik(_chkKik.isChecked());
        _preferenceHelper.putReadTelegram(_chkTelegram.isChecked());
        _preferenceHelper.putReadBBM(_chkBBM.isChecked());
        _preferenceHelper.putReadGroupMe(_chkGroupMe.isChecked());
    }
}
