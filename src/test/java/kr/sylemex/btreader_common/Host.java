package kr.sylemex.btreader_common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.lge.mtalk.standin.EngineStandInService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import kr.sylemex.btreader_common.tts.TTS;
import kr.sylemex.btreader_common.utils.BluetoothUtil;
import kr.sylemex.btreader_common.utils.GaiaManager;

/**
 * The host's part that Android, the headset and the other apps play for the app, in Robolectric.
 */
public class Host {

    public static final String HEADSET_ADDRESS = "00:11:22:33:44:55";
    public static final String ENGINE_PACKAGE = "com.example.tts";

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app keeps a few process-wide singletons; each test starts as a fresh process would. */
    public static void freshProcess() throws Exception {
        setStatic(TTS.class, "sInstance", null);
        setStatic(GaiaManager.class, "_instance", null);
        setStatic(BluetoothUtil.class, "mConnectedDeviceName", "");
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    public static void installPackage(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** One system TTS engine, found as Android finds them: a service answering TTS_SERVICE. */
    public static void installSystemTtsEngine() {
        installPackage(ENGINE_PACKAGE, "Example TTS");
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.serviceInfo = new ServiceInfo();
        resolveInfo.serviceInfo.packageName = ENGINE_PACKAGE;
        resolveInfo.serviceInfo.name = ENGINE_PACKAGE + ".Engine";
        resolveInfo.serviceInfo.applicationInfo = new ApplicationInfo();
        resolveInfo.serviceInfo.applicationInfo.packageName = ENGINE_PACKAGE;
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), resolveInfo);
    }

    /** The last system TextToSpeech the app made, after the engine has answered its init. */
    public static ShadowTextToSpeech systemTts() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return shadowOf(tts);
    }

    /** A headset of the given name, connected over A2DP. */
    public static BluetoothDevice connectHeadset(String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        final BluetoothDevice device = adapter.getRemoteDevice(HEADSET_ADDRESS);
        shadowOf(device).setName(name);
        BluetoothProfile a2dp = new BluetoothProfile() {
            public List<BluetoothDevice> getConnectedDevices() {
                return new ArrayList<BluetoothDevice>(Arrays.asList(device));
            }
            public List<BluetoothDevice> getDevicesMatchingConnectionStates(int[] states) {
                return getConnectedDevices();
            }
            public int getConnectionState(BluetoothDevice other) {
                return other.equals(device) ? STATE_CONNECTED : STATE_DISCONNECTED;
            }
            public void onServiceConnected(android.os.IBinder service) {
            }
            public void onServiceDisconnected() {
            }
            public BluetoothAdapter getAdapter() {
                return BluetoothAdapter.getDefaultAdapter();
            }
            // Android gives each caller a proxy of its own, so closing one leaves the next caller
            // its proxy; Robolectric drops the proxy it holds when one equal to it is closed.
            public boolean equals(Object other) {
                return false;
            }
        };
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, a2dp);
        return device;
    }

    /** The LG engine stand-in, bound when the app asks for either engine interface. */
    public static EngineStandInService registerEngine() {
        EngineStandInService engine = Robolectric.setupService(EngineStandInService.class);
        String[][] engines = {
                { EngineStandInService.NEW_ACTION, app().getString(R.string.mtalk_tts_package_name_new) },
                { EngineStandInService.OLD_ACTION, app().getString(R.string.mtalk_tts_package_name_old) } };
        for (String[] one : engines) {
            Intent intent = new Intent(one[0]).setPackage(one[1]);
            shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName(one[1], "Engine"), engine.onBind(intent));
        }
        return engine;
    }

    /** Runs the main looper and lets the app's timers run, until the condition holds (at most 10 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** What the system engine has said so far, once it has said at least count things. */
    public static List<String> spoken(final ShadowTextToSpeech tts, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return tts.getSpokenTextList().size() >= count;
            }
        });
        return tts.getSpokenTextList();
    }

    /** The SMS inbox: each row is address and body, newest first. */
    public static class SmsInbox extends ContentProvider {
        public static final List<String[]> rows = new ArrayList<String[]>();

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] { "address", "body" });
            for (String[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    public static void smsInbox(String[]... newestFirst) {
        SmsInbox.rows.clear();
        SmsInbox.rows.addAll(Arrays.asList(newestFirst));
        Robolectric.setupContentProvider(SmsInbox.class, "sms");
    }
}
