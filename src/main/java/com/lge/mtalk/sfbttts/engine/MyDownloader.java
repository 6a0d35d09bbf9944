/*
 * Copies the speech engine's data files out of the app's assets into the fixed external folder
 * from MyDefinition. downloadTTSFromAsset first checks that external storage is writable and has
 * enough usable space. It then creates the folder chain and copies every asset whose name contains
 * ".mp4", storing each one under its name with ".mp4" removed. The static isCopy flag is set when
 * the installed version code is above the one saved in preferences, and it forces files that
 * already exist to be overwritten; otherwise copyDBFromAsset copies only missing or empty files.
 * The version name and code kept in static fields feed getVerion, which shows the text "null" for
 * both until downloadTTSFromAsset has run.
 */
package com.lge.mtalk.sfbttts.engine;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Environment;

import com.lge.mtalk.sfbttts.LGSFTextToSpeech;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MyDownloader {

    /**
     * Minimum usable bytes (19,000,000) on external storage; below this nothing is copied and
     * ERROR_OUT_OF_MEMORY is returned.
     */
    private static final long DATA_SIZE_TTS = 19000000L;

    private static String dstPath = MyDefinition.getLocalFilePath();
    public Context context = null;

    private static String[] assetFileName = null;
    /**
     * Shared by every later copyDBFromAsset call in the process; nothing in this class sets it
     * back to false once it is true.
     */
    private static boolean isCopy = false;
    private static String versionCode;
    private static String versionName;

    public static int downloadTTSFromAsset(Context context) {

        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;

        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        final int newVersionCode = pi.versionCode;
        versionCode = String.valueOf(newVersionCode);
        versionName = pi.versionName;

                int result = 0;
                if (!Environment.getExternalStorageDirectory().canWrite()) {
                    result = LGSFTextToSpeech.ERROR_USE_MEMORY;
                    return result;
                }

                if (Environment.getExternalStorageDirectory()
                        .getUsableSpace() < DATA_SIZE_TTS) {
                    result = LGSFTextToSpeech.ERROR_OUT_OF_MEMORY;
                    return result;
                }

                // get version code of preference and compare previous code and current code to check update.
                final int oldVersionCode = context.getSharedPreferences(
                        "version", Context.MODE_PRIVATE).getInt("version", 0);

                // On a first run the saved value defaults to 0, so any version code of 1 or more
                // forces every file to be copied again.
                if (newVersionCode > oldVersionCode) {
                    isCopy = true;
                }

                makeDBDir(dstPath);

                // Read all file name list in asset folder.
                AssetManager assets = context.getResources().getAssets();
                try {
                    // An empty path lists the top level of the app's assets.
                    assetFileName = assets.list("");

                    for (int i = 0; i < assetFileName.length; i++) {
                        if (assetFileName[i].contains(".mp4")) {
                            // For example, the asset "voice.mp4" is written to dstPath + "voice";
                            // replace removes every ".mp4" in the name, not only a trailing one.
                            final String strFileName = assetFileName[i].replace(
                                    ".mp4", "");
                            result = copyDBFromAsset(context, assetFileName[i], dstPath
                                    + strFileName);

                            // The first failed copy stops the loop before the version is saved, so
                            // the next run still sees a newer version and overwrites everything
                            // again.
                            if (result < 0) {
                                return result;
                            }
                        }
                    }
                } catch (IOException e) {
                    // If listing fails, no file is copied, but the new version code is still saved
                    // below.
                    e.printStackTrace();
                }
                // commit writes the preference synchronously, so the saved version is in place
                // before the result is returned.
                context.getSharedPreferences("version", Context.MODE_PRIVATE).edit()
                        .putInt("version", newVersionCode).commit();

        return result;
    }


    /**
     * Returns 0 when the file was skipped or fully copied, or ERROR_USE_MEMORY when reading or
     * writing failed.
     */
    public static int copyDBFromAsset(Context context, String src, String dst) {
        int result = 0;
        boolean bCopy = isCopy;
        byte[] tempdata;

        File outfile = new File(dst);
        if (!outfile.exists()) {
            bCopy = true;
        }

        // A file left empty by an earlier run is copied again even when isCopy is false.
        if (outfile.length() == 0) {
            bCopy = true;
        }

        if (bCopy == true) {
            TTSLog.d("LGTTSBT","copy "+src);
            final AssetManager assetManager = context.getResources().getAssets();
            try (InputStream is = assetManager.open(src, AssetManager.ACCESS_BUFFER);
                 FileOutputStream fo = new FileOutputStream(outfile)) {

                // Read until the end: one read may return less than the whole asset.
                tempdata = new byte[8192];
                // read returns -1 only at the end of the asset; each pass writes just the count
                // bytes actually read.
                for (int count; (count = is.read(tempdata)) != -1; ) {
                    fo.write(tempdata, 0, count);
                }

            } catch (IOException e) {
                e.printStackTrace();
                // A partial file would pass for a copy next time: it goes.
                outfile.delete();

                // Only this error code leaves the method; the IOException itself is logged and not
                // passed on.
                result = LGSFTextToSpeech.ERROR_USE_MEMORY;
            }
        }

        return result;
    }


    // Create TTS folder
    public static void makeDBDir(final String strPath) {

        String strDir;
        String strCurrentDir = "/";
        int nStart = 0;

        // Walks the path one slash at a time and creates each level. For "/sdcard/LGmTalkSFBTDB/"
        // the first pass makes "/sdcard" and the second makes "/sdcard/LGmTalkSFBTDB". Any text
        // after the last slash is never created, so the path needs a trailing slash.
        while (true) {
            final int nEnd = strPath.indexOf("/", nStart + 1);
            if (nEnd == -1) {
                break;
            }

            strDir = strPath.substring(nStart, nEnd).replace("/", "");
            final File dir = new File(strCurrentDir, strDir);
            dir.mkdirs();
            strCurrentDir = strCurrentDir + strDir + "/";
            nStart = nEnd;
        }
    }

    // Builds the app version text
    public static String getVerion() {

        // With version name "1.0" and code 3, the result is "[app version]1.0 \nrev: 3 \n".
        StringBuilder sb = new StringBuilder();
        String version = sb.append("[app version]").append(versionName)
                .append(" \n").toString();
        version += "rev: " + versionCode + " \n";

        return version;
    }

    public static String getDstpath(){
        // Reads the path from MyDefinition again; it returns the same text as the cached dstPath,
        // and the read logs it once more.
        return MyDefinition.getLocalFilePath();
    }
}
