/*
 * Lists the text-to-speech engines the user can choose from. On saveSetting it stores the choice
 * and broadcasts an action matching the kind of engine chosen. The list fills in two steps. An
 * extra entry named by the tts_lg string is added at once when both SystemUtil checks pass.
 * Installed engines are appended only after a temporary TextToSpeech instance reports its init,
 * because that instance is needed to query them. After that, selectTTS checks the row that matches
 * the stored preferences, and the temporary instance is shut down.
 */
package kr.sylemex.btreader_common.views;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.speech.tts.TextToSpeech;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import kr.sylemex.btreader_common.R;
import kr.sylemex.btreader_common.adapters.TTSSelectPopUpListAdapter;
import kr.sylemex.btreader_common.beans.TTSBean;
import kr.sylemex.btreader_common.utils.PreferenceHelper;
import kr.sylemex.btreader_common.utils.SystemUtil;

public class TTSSelectPopupView extends LinearLayout {
    private ListView _listview;
    private Button _btnOk;
    private Button _btnCancel;

    private TextToSpeech _systemTTS;
    private TTSSelectPopUpListAdapter _adapter;

    public TTSSelectPopupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public TTSSelectPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TTSSelectPopupView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.popup_tts_select, null);
        _btnOk = (Button) view.findViewById(R.id.btn_ok);
        _btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        _adapter = new TTSSelectPopUpListAdapter();
        _listview = (ListView) view.findViewById(android.R.id.list);
        _listview.setAdapter(_adapter);
        _listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Must run after the adapter is set on the list, because rows are added to that adapter
        // and then checked in the list.
        loadTTSEngines();

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        addView(view);
    }

    private void loadTTSEngines() {
        try {
            // Any earlier instance is shut down before a new one is made. init is the only caller,
            // so on first load the field is still null.
            if (_systemTTS != null) {
                _systemTTS.stop();
                _systemTTS.shutdown();
                _systemTTS = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (SystemUtil.isChineseSystemLanguage(getContext()) && SystemUtil.isChinesePackage(getContext())) {
            // Added before any system engine, so it sits at position 0. selectTTS looks for it at
            // that position.
            TTSBean lgTTS = new TTSBean(getContext().getString(R.string.mtalk_tts_package_name_new), getContext().getString(R.string.tts_lg));
            _adapter.add(lgTTS);
        }

        // The installed engines are added later, in initListener. Until then only the extra entry,
        // if any, is listed.
        _systemTTS = new TextToSpeech(getContext(), initListener);
    }

    private TextToSpeech.OnInitListener initListener = new TextToSpeech.OnInitListener() {
        // On a failed init the list keeps only the extra entry, if one was added, nothing is
        // preselected, and the instance is shut down all the same.
        public void onInit(int status) {
            if (status == TextToSpeech.SUCCESS) {
                for (TextToSpeech.EngineInfo info : _systemTTS.getEngines()) {
                    try {
                        // Each engine's package is resolved to its app label. If the lookup fails,
                        // the error is printed and the engine is skipped, so the list can hold
                        // fewer rows than there are engines.
                        ApplicationInfo applicationInfo = getContext().getPackageManager().getApplicationInfo(info.name, 0);
                        String name = (String) getContext().getPackageManager().getApplicationLabel(applicationInfo);
                        TTSBean bean = new TTSBean(info.name, name);
                        _adapter.add(bean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                _systemTTS.shutdown();
                _systemTTS = null;

                // The list is refreshed once after all rows are added, and then selectTTS marks
                // the stored choice.
                _adapter.notifyDataSetChanged();
                selectTTS();
            } else {
                _systemTTS.shutdown();
                _systemTTS = null;
            }
        }
    };

    private void selectTTS() {

        // Unchecking every row makes getCheckedItemPosition return -1 below, unless the search
        // finds a match.
        for (int i = 0; i < _adapter.getCount(); i++) {
            _listview.setItemChecked(i, false);
        }

        if (PreferenceHelper.instance(getContext()).isUseSystemTTS()) {
            for (int i = 0; i < _adapter.getCount(); i++) {
                TTSBean bean = (TTSBean) _adapter.getItem(i);

                // Rows are matched on bean.name, the same value saveSetting stores through
                // putSystemTTSName. The first equal row wins.
                if (PreferenceHelper.instance(getContext()).systemTTSName().equals(bean.name)) {
                    _listview.setItemChecked(i, true);
                    break;
                }
            }

            // No saved match: the first system engine is checked, at position 1 behind the extra
            // entry when that is present, else at position 0.
            if (_listview.getCheckedItemPosition() < 0) {
                if (_adapter.getCount() > 1 && getContext().getString(R.string.tts_lg).equals(((TTSBean) _adapter.getItem(0)).name)) {
                    _listview.setItemChecked(1, true);
                } else {
                    _listview.setItemChecked(0, true);
                }
            }

        } else {
            // When no system engine is in use, row 0 is checked. That row is the extra entry when
            // it is present, and the first system engine otherwise.
            _listview.setItemChecked(0, true);
        }
    }

    public void setBtnClickListener(View.OnClickListener okListener, View.OnClickListener cancelListener) {
        _btnOk.setOnClickListener(okListener);
        _btnCancel.setOnClickListener(cancelListener);
    }

    public void saveSetting() {
        int row = _listview.getCheckedItemPosition();
        // With no engine row checked (none listed, or none chosen yet) nothing is saved.
        if (row < 0 || row >= _adapter.getCount()) {
            return;
        }
        Intent intent = new Intent();
        TTSBean tts = (TTSBean) _adapter.getItem(row);

        // The extra entry is recognised by its name equalling the tts_lg string. Choosing it
        // clears the system-engine flag and leaves the stored engine name and package as they
        // were.
        if (getContext().getString(R.string.tts_lg).equals(tts.name)) {
            PreferenceHelper.instance(getContext()).putIsUseSystemTTS(false);
            intent.setAction(getContext().getString(R.string.action_init_mtalk_tts));
        } else {
            PreferenceHelper.instance(getContext()).putIsUseSystemTTS(true);
            PreferenceHelper.instance(getContext()).putSystemTTSName(tts.name);
            PreferenceHelper.instance(getContext()).putSystemTTSPackageName(tts.packageName);
            intent.setAction(getContext().getString(R.string.action_init_system_tts));
        }

        // The intent carries only an action. The preferences above are written before it is sent.
        getContext().sendBroadcast(intent);
    }
}
