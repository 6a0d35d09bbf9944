/*
 * Installs the engine APK bundled in this app's assets, and shows no screen of its own. For
 * packages that SystemUtil flags as needing the older engine, it first copies in the background
 * every asset whose name contains "dat" into a folder on external storage. It goes on only if all
 * of those copies succeed. A second background task then copies the APK into the app's files
 * folder and opens the system installer. Any failed copy ends the activity, and so does a return
 * from the installer, whatever its result.
 */
package kr.sylemex.btreader_common.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import kr.sylemex.btreader_common.utils.SystemUtil;

public class TTSAPKInstallActivity extends Activity {
    /**
     * Built once, when the class loads, from the external storage root.
     */
    private static final String DB_PATH = Environment.getExternalStorageDirectory().getPath() + "/LGmTalkSFDB";
    private static final String APK_FILENAME = "LGmTalkBTreader_CN.apk";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SystemUtil.isForOldVersionTTS(getApplicationContext())) {
            dbFileCopyTask.execute();
        } else {
            copyAPKFile();
        }
    }

    private AsyncTask<Void, Void, Boolean> dbFileCopyTask = new AsyncTask<Void, Void, Boolean>() {

        @Override
        protected Boolean doInBackground(Void... params) {
            return copyDBFile();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Without its database the engine can't speak: no install then.
            if (result) {
                copyAPKFile();
            } else {
                finish();
            }
        }
    };

    private boolean copyDBFile() {
        String[] list;
        try {
            list = getAssets().list("");
            // An empty asset list counts as success, so the APK install still goes ahead.
            if (list.length != 0) {
                for (String file : list) {
                    // "dat" is matched anywhere in the name, so "update.txt" is copied as well as
                    // "voice.dat". The first failed copy stops the loop and blocks the install.
                    if (file.contains("dat") && !copyFile(DB_PATH, file)) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private void copyAPKFile() {
        // installTask can run only once per activity instance, and each path through onCreate
        // reaches this call at most once.
        installTask.execute("");
    }

    private AsyncTask<String, Void, Boolean> installTask = new AsyncTask<String, Void, Boolean>() {
        @Override
        protected Boolean doInBackground(String... params) {
            return copyFile(getFilesDir().getPath(), APK_FILENAME);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                installAPK();
            } else {
                finish();
            }
        }
    };

    private boolean copyFile(String dirPath, String filename) {
        boolean result = false;
        byte[] tempdata;

        String fullPath = dirPath + "/" + filename;
        File path = new File(dirPath);
        if (!path.exists()) {
            path.mkdirs();
        }

        File destPath = new File(fullPath);
        if (destPath.exists()) {
            // Deletes any earlier copy first, so every run writes the file from scratch.
            destPath.delete();
        }

        try (InputStream is = getResources().getAssets().open(filename, AssetManager.ACCESS_BUFFER);
             FileOutputStream fo = new FileOutputStream(destPath)) {
            // Read until the end: one read may return less than the whole asset.
            tempdata = new byte[8192];
            for (int count; (count = is.read(tempdata)) != -1; ) {
                fo.write(tempdata, 0, count);
            }

            // Reached only after the whole asset has been written; any exception leaves the result
            // false.
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static final int REQ_MTALK_TTS_APK_INSTALL = 102;

    private void installAPK() {
        // The APK is in the app's own files folder, where no other app can replace it; the
        // package installer is let read it.
        File file = new File(getFilesDir().getPath() + "/" + APK_FILENAME);
        // Passing false for ownerOnly makes the file readable by every app, so the installer can
        // open it.
        file.setReadable(true, false);
        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        intent.setData(Uri.fromFile(file));
        startActivityForResult(intent, REQ_MTALK_TTS_APK_INSTALL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes on any return, whether the install succeeded or was cancelled.
        finish();
    }
}
