package kr.sylemex.btreader_common.popups;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import kr.sylemex.btreader_common.R;
import kr.sylemex.btreader_common.bases.BasePopupActivity;
import kr.sylemex.btreader_common.utils.PreferenceHelper;

/**
 * The other read options: read only with the screen off, beep only, and lower music instead of
 * pausing it. OK saves them, Cancel leaves them as they were.
 */
public class EtcReadSettingPopUp extends BasePopupActivity {

    private CheckBox _chkReadWhenDisplayOff;
    private CheckBox _chkBeepOnly;
    private CheckBox _chkReduceVolume;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_etc_read_setting);

        final PreferenceHelper preferenceHelper = PreferenceHelper.instance(getApplicationContext());

        _chkReadWhenDisplayOff = (CheckBox) findViewById(R.id.chk_read_when_display_off);
        _chkBeepOnly = (CheckBox) findViewById(R.id.chk_beep_only);
        _chkReduceVolume = (CheckBox) findViewById(R.id.chk_reduce_volume);

        _chkReadWhenDisplayOff.setChecked(preferenceHelper.isReadWhenDisplayOff());
        _chkBeepOnly.setChecked(preferenceHelper.isBeepOnly());
        _chkReduceVolume.setChecked(preferenceHelper.isReduceVolumeWhenMusicPlaying());

        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preferenceHelper.putReadWhenDisplayOff(_chkReadWhenDisplayOff.isChecked());
                preferenceHelper.putBeepOnly(_chkBeepOnly.isChecked());
                preferenceHelper.putReduceVolumeWhenMusicPlaying(_chkReduceVolume.isChecked());
                finish();
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
