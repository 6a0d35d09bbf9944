/*
 * Runs a chain of startup steps before it opens MainActivity, one step for each Stage value, taken
 * in declared order. runStage handles mCurrentStage. A step that completes at once falls through
 * to runNextStage, which moves to the next enum value and calls runStage again. A step that has to
 * wait for the user or the system returns early and leaves mCurrentStage unchanged. A callback
 * later re-enters runStage for that same stage: onActivityResult after an uninstall or install
 * screen, the package receiver after the engine package is added, the copy task after the APK is
 * written, and the TTS init listener. Each re-run checks the device state again before it lets the
 * chain move on.
 */
package kr.sylemex.btreader_common.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import kr.sylemex.btreader_common.R;
import kr.sylemex.btreader_common.utils.AddressUtil;
import kr.sylemex.btreader_common.utils.BluetoothUtil;
import kr.sylemex.btreader_common.utils.Logging;
import kr.sylemex.btreader_common.utils.PreferenceHelper;
import kr.sylemex.btreader_common.utils.StringUtil;
import kr.sylemex.btreader_common.utils.SystemUtil;

public class StartActivity extends FragmentActivity {

    /**
     * Serves as both the asset name and the file name the APK is copied to in the app's files
     * folder.
     */
    private static final String APK_FILENAME = "LGmTalkBTreader_CN.apk";
    /**
     * Stays at STAGE_NONE until the delayed start; runStage does nothing for STAGE_NONE.
     */
    private Stage mCurrentStage = Stage.STAGE_NONE;
    private TextView mLoadingText;
    /**
     * Set after a successful copy so that re-running the copy stage moves on instead of starting
     * the task again.
     */
    private boolean mIsCopyApkFile = false;
    /**
     * Created only by setDefaultTts and released in onDestroy.
     */
    private TextToSpeech mSystemTts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_start);

        getActionBar().setDisplayShowHomeEnabled(false);

        mLoadingText = (TextView) findViewById(R.id.text_loading);

        // Registered before any stage runs, so an engine installed from the store page is seen.
        registerPackageReceiver();
        checkEnvironments();
    }

    /**
     * The declared order is the run order, because runNextStage steps by ordinal + 1.
     * STAGE_START_MAIN_ACTIVITY must stay last: it returns without stepping, and stepping past the
     * last value would go beyond the array.
     */
    private enum Stage {
        STAGE_NONE,
        STAGE_CHECK_SDK_VERSION,
        STAGE_CHECK_SDCARD,
        STAGE_UNINSTALL_TONE_AND_TALK,
        STAGE_UNINSTALL_MTALK_TTS,
        STAGE_INSTALL_GOOGLE_TTS,
        STAGE_COPY_MTALK_TTS_FILE,
        STAGE_INSTALL_MTALK_TTS,
        STAGE_SET_DEFAULT_TTS,
        STAGE_GET_LAST_MESSAGES,
        STAGE_START_MAIN_ACTIVITY
    }

    /**
     * On failure, or when there are no engines, the chain skips ahead without saving anything. On
     * success it saves the first listed engine's package name and label, then re-runs
     * STAGE_SET_DEFAULT_TTS, which now finds a saved name and moves on.
     */
    private TextToSpeech.OnInitListener mInitListener = new TextToSpeech.OnInitListener() {
        @Override
        public void onInit(int status) {
            Logging.d("TextToSpeech-OnInitListener");
            if (status != TextToSpeech.SUCCESS) {
                Logging.w("TTS init failure");
                runNextStage();
            } else {
                if (mSystemTts.getEngines().size() == 0) {
                    Logging.w("No available TTS engine");
                    runNextStage();
                } else {
                    TextToSpeech.EngineInfo info = mSystemTts.getEngines().get(0);
                    try {
                        Logging.d("ttsPackageName=" + info.name);
                        ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(info.name, 0);
                        String ttsName = (String) getPackageManager().getApplicationLabel(applicationInfo);
                        PreferenceHelper.instance(getApplicationContext()).putIsUseSystemTTS(true);
                        PreferenceHelper.instance(getApplicationContext()).putSystemTTSPackageName(info.name);
                        PreferenceHelper.instance(getApplicationContext()).putSystemTTSName(ttsName);

                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    runStage();
                }
            }
        }
    };

    private BroadcastReceiver mPackageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A "package:" URI carries the package name as its scheme-specific part; for example,
            // "package:com.example.tts" gives "com.example.tts".
            String packageName = intent.getData().getSchemeSpecificPart();
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                Logging.d("Package ADDED : " + packageName);
                // Resumes the chain only while it is waiting in the engine-install stage; other
                // package additions are only logged.
                if (getString(R.string.google_tts_package_name).equals(packageName) && mCurrentStage == Stage.STAGE_INSTALL_GOOGLE_TTS) {
                    runStage();
                }
            } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                Logging.d("Package REMOVED : " + packageName);
            }
        }
    };

    /**
     * An AsyncTask instance can run only once, and mIsCopyApkFile keeps the copy stage from
     * executing it a second time after a success.
     */
    private AsyncTask<String, Void, Boolean> mInstallTask = new AsyncTask<String, Void, Boolean>() {
        @Override
        protected Boolean doInBackground(String... params) {
            // The copy runs off the main thread; onPostExecute then runs back on it, where the
            // stage can continue.
            return copyFile(getFilesDir().getPath(), APK_FILENAME);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (result) {
                mIsCopyApkFile = true;
                runStage();
            } else {
                // A failed copy ends the whole start sequence.
                finish();
            }
        }
    };

    private void registerPackageReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry package: URIs, so the filter needs this scheme to match them.
        intentFilter.addDataScheme("package");
        registerReceiver(mPackageReceiver, intentFilter);
    }

    private void checkEnvironments() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                startRunStage();
            }
        };
        // The Handler is created on the main thread, so the first stage runs there one second
        // after onCreate.
        new Handler().postDelayed(runnable, 1000);
    }

    public void startRunStage() {
        mCurrentStage = Stage.STAGE_CHECK_SDK_VERSION;
        runStage();
    }

    public void runStage() {
        Logging.d("currentStage=[" + mCurrentStage.ordinal() + "] " + mCurrentStage);

        switch (mCurrentStage) {
            case STAGE_CHECK_SDK_VERSION:
                if (!checkSdkVersion()) {
                    finish();
                    return;
                }
                break;

            case STAGE_CHECK_SDCARD:
                if (!checkSdCardInserted()) {
                    finish();
                    return;
                }
                break;

            // Each pass removes at most one package and then waits. onActivityResult re-runs this
            // stage, so several old packages are removed one per pass.
            case STAGE_UNINSTALL_TONE_AND_TALK:
                if (!uninstallToneAndTalk()) {
                    return;
                }
                break;

            case STAGE_UNINSTALL_MTALK_TTS:
                if (!uninstallMTalkTts()) {
                    return;
                }
                break;

            case STAGE_INSTALL_GOOGLE_TTS:
                if (!installGoogleTTs()) {
                    return;
                }
                break;

            case STAGE_COPY_MTALK_TTS_FILE:
                // Only packages that SystemUtil reports as Chinese copy the APK; the others go
                // straight on to the next stage.
                if (!mIsCopyApkFile && SystemUtil.isChinesePackage(getApplicationContext())) {
                    mInstallTask.execute("");
                    return;
                }
                break;

            case STAGE_INSTALL_MTALK_TTS:
                if (!checkTTSAPKInstalled()) {
                    return;
                }
                break;

            case STAGE_SET_DEFAULT_TTS:
                if (!setDefaultTts()) {
                    return;
                }
                break;

            case STAGE_GET_LAST_MESSAGES:
                getLatestMessages();
                break;

            case STAGE_START_MAIN_ACTIVITY:
                // startMainActivity already finishes the activity. The return keeps runNextStage
                // from stepping past the last stage.
                startMainActivity();
                finish();
                return;

            default:
                return;
        }

        runNextStage();
    }

    private void runNextStage() {
        Stage[] stageList = Stage.values();
        // For example, STAGE_CHECK_SDCARD has ordinal 2, so the next stage is ordinal 3,
        // STAGE_UNINSTALL_TONE_AND_TALK.
        mCurrentStage = stageList[mCurrentStage.ordinal() + 1];
        runStage();
    }

    private boolean checkSdkVersion() {
        // JELLY_BEAN is API level 16; any lower level ends the start with a message.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Toast.makeText(this, R.string.msg_not_support_android_os, Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    private boolean checkSdCardInserted() {
        // Any state other than mounted (for example, removed or shared) stops the start.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(getApplicationContext(), R.string.please_insert_the_sd_card, Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    private boolean uninstallToneAndTalk() {
        mLoadingText.setText(R.string.msg_start_activity_another_version);

        String[] checkPackageNames = getResources().getStringArray(R.array.package_names);
        for (String name : checkPackageNames) {
            // This app's own package is skipped, so the package_names list may include it without
            // the app asking to remove itself.
            if (!getPackageName().equals(name) && SystemUtil.isInstalled(getApplicationContext(), name)) {
                uninstallPackage(name, REQ_TONE_AND_TALK_UNINSTALL);
                return false;
            }
        }

        return true;
    }

    private boolean uninstallMTalkTts() {
        boolean isFirstRun = PreferenceHelper.instance(getApplicationContext()).isFirstRun();
        // Older engine packages are removed only while PreferenceHelper reports a first run; on
        // later runs this stage always passes.
        if (isFirstRun) {
            String[] mTalkTTSPackageNames = new String[]{
                    getString(R.string.mtalk_tts_package_name_old),
                    getString(R.string.mtalk_tts_package_name_new)};

            for (String name : mTalkTTSPackageNames) {
                if (SystemUtil.isInstalled(getApplicationContext(), name)) {
                    uninstallPackage(name, REQ_MTALK_TTS_UNINSTALL);
                    return false;
                }
            }
        }

        return true;
    }

    private boolean installGoogleTTs() {
        mLoadingText.setText(R.string.msg_start_activity_tts_engine);

        if (!SystemUtil.isInstalled(getApplicationContext(), getString(R.string.google_tts_package_name))) {
            try {
                // The market: scheme is handled by an installed store app; when none can open it,
                // startActivity throws and the catch below lets the start go on.
                String url = "market://details?id=" + getString(R.string.google_tts_package_name);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_TASK opens the store page in its own task, outside this activity's back
                // stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // The stage now waits for mPackageReceiver to see the engine package added.
                return false;
            } catch (Exception e) {
                // No store to install it from: the start goes on with the engines there are.
                e.printStackTrace();
                return true;
            }
        }

        return true;
    }

    private boolean setDefaultTts() {
        String ttsPackageName = PreferenceHelper.instance(getApplicationContext()).systemTTSPackageName();
        Logging.d("ttsPackageName=" + ttsPackageName);
        // With no saved engine, a TextToSpeech is created, and its listener continues the chain
        // once it is initialised; on later starts the saved name lets this stage pass at once.
        if (ttsPackageName == null || ttsPackageName.isEmpty()) {
            mSystemTts = new TextToSpeech(getApplicationContext(), mInitListener);
            return false;
        }

        return true;
    }

    private void getLatestMessages() {
        ArrayList<String> latestSmsMsg = AddressUtil.latestSMSMessages(getApplicationContext());
        for (String msg : latestSmsMsg) {
            // Each recent SMS text is queued under the same "sms" and "indi_noti_sms" values.
            PreferenceHelper.instance(getApplicationContext())
                    .pushTTSQueue("sms", "indi_noti_sms", msg);
        }
    }

    private void startMainActivity() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void uninstallPackage(String packageName, int reqCode) {
        Logging.d("packageName=" + packageName, ", reqCode=" + reqCode);
        Uri packageURI = Uri.parse("package:" + packageName);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        // Opens the system uninstall confirmation; its result comes back to onActivityResult with
        // reqCode.
        startActivityForResult(uninstallIntent, reqCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logging.d("reqCode=" + requestCode);

        // resultCode is ignored: the stage re-runs and checks the installed state again, so if the
        // user cancels, the same uninstall or install screen appears again.
        if (requestCode == REQ_TONE_AND_TALK_UNINSTALL || requestCode == REQ_MTALK_TTS_UNINSTALL || requestCode == REQ_MTALK_TTS_APK_INSTALL) {
            runStage();
        }

        // A return from the Bluetooth settings screen goes straight to MainActivity.
        if (requestCode == BluetoothUtil.BLUETOOTH_SETTING) {
            startMainActivity();
        }
    }

    /**
     * These three codes must differ, since onActivityResult tells the returning screens apart by
     * them alone.
     */
    private static final int REQ_TONE_AND_TALK_UNINSTALL = 100;
    private static final int REQ_MTALK_TTS_UNINSTALL = 101;
    private static final int REQ_MTALK_TTS_APK_INSTALL = 102;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; leaving the receiver registered would leak it past
        // this activity.
        unregisterReceiver(mPackageReceiver);
        if (mSystemTts != null) {
            mSystemTts.shutdown();
        }
    }


    // TTS APK install
    private boolean checkTTSAPKInstalled() {
        if (SystemUtil.isChinesePackage(getApplicationContext())) {
            mLoadingText.setText(R.string.msg_start_activity_tts_engine);
            boolean isTTSAPKInstalled = false;
            int installedVersion = 0;
            final String newTTSVersion[] = getResources().getStringArray(R.array.new_mtalk_tts_country);
            // isContainNew is true when StringUtil.indexOfAny matches this package name against
            // the new_mtalk_tts_country entries; otherwise isTTSAPKInstalled stays false and the
            // APK is always installed.
            final boolean isContainNew = StringUtil.indexOfAny(getPackageName(), newTTSVersion);

            // Reads the version from the APK file written by the copy stage, which must run before
            // this one.
            int updateVersion = getMTalkTTSUpdateVersionCode(getApplicationContext());

            if (isContainNew) {
                isTTSAPKInstalled = SystemUtil.isInstalled(getApplicationContext(), getString(R.string.mtalk_tts_package_name_new));
                installedVersion = getMTalkTTSInstalledVersionCode(getApplicationContext(), getString(R.string.mtalk_tts_package_name_new));
            }
            // If the archive is 12 and the installed version is 12, the engine is current and the
            // copied APK is deleted; if the archive is 13, or the engine is absent (installed
            // version 0), the install screen opens.
            if (isTTSAPKInstalled && updateVersion <= installedVersion) {
                File outfile = new File(getFilesDir().getPath() + "/" + APK_FILENAME);
                if (outfile.exists()) {
                    outfile.delete();
                }
            } else {
                installAPK();
                // The stage waits; the install screen's result re-runs it through
                // onActivityResult, and the versions are compared again.
                return false;
            }
        }
        return true;
    }


    private boolean copyFile(String dirPath, String filename) {
        boolean result = false;
        byte[] tempdata;
        String fullPath = dirPath + "/" + filename;
        File path = new File(dirPath);
        // Creates the target folder when it is missing; an existing copy is then deleted, so the
        // file is rewritten from scratch.
        if (!path.exists()) {
            path.mkdirs();
        }

        File destPath = new File(fullPath);
        if (destPath.exists()) {
            destPath.delete();
        }

        try (InputStream is = getResources().getAssets().open(filename, AssetManager.ACCESS_BUFFER);
             FileOutputStream fos = new FileOutputStream(destPath)) {
            // Read until the end: one read may return less than the whole asset.
            tempdata = new byte[8192];
            for (int count; (count = is.read(tempdata)) != -1; ) {
                fos.write(tempdata, 0, count);
            }

            // Reached only after the whole asset has been written; any exception on the way leaves
            // the result false.
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static int getMTalkTTSUpdateVersionCode(Context context) {
        // getPackageArchiveInfo parses the APK file without installing it.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(context.getFilesDir().getPath() + "/" + APK_FILENAME, 0);
        return info.versionCode;
    }

    private static int getMTalkTTSInstalledVersionCode(Context context, String ttsPackage) {
        int result = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(ttsPackage, PackageManager.GET_META_DATA);
            // If the package is not installed, the result stays 0, which is below any positive
            // archive version, so the install goes ahead.
            result = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    private void installAPK() {
        // The APK is in the app's own files folder, where no other app can replace it; the
        // package installer is let read it.
        File file = new File(getFilesDir().getPath() + "/" + APK_FILENAME);
        // Passing false for ownerOnly makes the file readable by every app, so the installer can
        // open it.
        file.setReadable(true, false);
        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        // A file: URI that points straight at the copied APK.
        intent.setData(Uri.fromFile(file));
        startActivityForResult(intent, REQ_MTALK_TTS_APK_INSTALL);
    }

}
