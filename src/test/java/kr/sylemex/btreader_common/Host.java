package kr.sylemex.btreader_common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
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
import android.media.SoundPool;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.FrameLayout;

import com.lge.mtalk.standin.EngineStandInService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import kr.sylemex.btreader_common.services.MainService;
import kr.sylemex.btreader_common.services.NotificationServiceForAfterJellybeanMR2;
import kr.sylemex.btreader_common.tts.TTS;
import kr.sylemex.btreader_common.utils.BeepSoundUtil;
import kr.sylemex.btreader_common.utils.BluetoothUtil;
import kr.sylemex.btreader_common.utils.GaiaManager;
import kr.sylemex.btreader_common.utils.PreferenceHelper;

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
        setStatic(BeepSoundUtil.class, "_soundPool", null);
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
        installSystemTtsEngine(ENGINE_PACKAGE, "Example TTS");
    }

    public static void installSystemTtsEngine(String packageName, String label) {
        installPackage(packageName, label);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.serviceInfo = new ServiceInfo();
        resolveInfo.serviceInfo.packageName = packageName;
        resolveInfo.serviceInfo.name = packageName + ".Engine";
        resolveInfo.serviceInfo.applicationInfo = new ApplicationInfo();
        resolveInfo.serviceInfo.applicationInfo.packageName = packageName;
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), resolveInfo);
    }

    /** The last system TextToSpeech the app made, after the engine has answered its init. */
    public static ShadowTextToSpeech systemTts() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return shadowOf(tts);
    }

    /** The devices connected over A2DP. */
    public static final List<BluetoothDevice> connected = new ArrayList<BluetoothDevice>();

    /** Bluetooth on, and a headset of the given name connected over A2DP (none for null). */
    public static BluetoothDevice connectHeadset(String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(HEADSET_ADDRESS);
        shadowOf(device).setName(name);
        connected.clear();
        if (name != null) {
            connected.add(device);
        }
        BluetoothProfile a2dp = new BluetoothProfile() {
            public List<BluetoothDevice> getConnectedDevices() {
                return new ArrayList<BluetoothDevice>(connected);
            }
            public List<BluetoothDevice> getDevicesMatchingConnectionStates(int[] states) {
                return getConnectedDevices();
            }
            public int getConnectionState(BluetoothDevice other) {
                return connected.contains(other) ? STATE_CONNECTED : STATE_DISCONNECTED;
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

    /**
     * What the system engine has said so far, once it has said at least count things. Robolectric's
     * engine tells the app each utterance's start and end on the main looper.
     */
    public static List<String> spoken(final ShadowTextToSpeech tts, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return tts.getSpokenTextList().size() >= count;
            }
        });
        return tts.getSpokenTextList();
    }

    /** Android posts another app's notification to the app's notification listener. */
    public static void postNotification(String packageName, CharSequence ticker) {
        Notification notification = new Notification.Builder(app()).setTicker(ticker).setContentText(ticker).build();
        Robolectric.setupService(NotificationServiceForAfterJellybeanMR2.class).onNotificationPosted(new StatusBarNotification(
                packageName, packageName, 1, null, 0, 0, 0, notification, android.os.Process.myUserHandle(), 0));
    }

    /** A button of the dialog on screen. */
    public static View dialogButton(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** The app's sound pool, as the host plays it. */
    public static ShadowSoundPool soundPool() throws Exception {
        Field field = BeepSoundUtil.class.getDeclaredField("_soundPool");
        field.setAccessible(true);
        return shadowOf((SoundPool) field.get(null));
    }

    /** The chosen beep's raw resource. */
    public static int beepSound() {
        return app().getResources().getIdentifier(PreferenceHelper.instance(app()).beepSound(), "raw", app().getPackageName());
    }

    /** Whether the chosen beep was played: its sound is told loaded, and the app then plays it. */
    public static boolean beeped() throws Exception {
        ShadowSoundPool pool = soundPool();
        int beep = beepSound();
        try {
            pool.notifyResourceLoaded(beep, true);
        } catch (IllegalArgumentException notLoadedYet) {
            return false;
        }
        return pool.wasResourcePlayed(beep);
    }

    /**
     * The providers the app reads: the SMS inbox (address, body; newest first), the contacts (id,
     * name, number) with their phone lookup and name filter, and the call log (name, number).
     */
    public static class Provider extends ContentProvider {
        static final Map<String, List<String[]>> rows = new HashMap<String, List<String[]>>();

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String authority = uri.getAuthority();
            if (!"com.android.contacts".equals(authority)) {
                MatrixCursor cursor = new MatrixCursor("sms".equals(authority)
                        ? new String[] { "address", "body" } : new String[] { "name", "number" });
                for (String[] row : rows.get(authority)) {
                    cursor.addRow(row);
                }
                return cursor;
            }
            boolean lookup = uri.getPath().startsWith("/phone_lookup/");
            String term = lookup || uri.getPath().contains("/filter/") ? uri.getLastPathSegment() : null;
            if (projection == null) {
                projection = new String[] { "display_name" };
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] contact : rows.get(authority)) {
                if (term == null || (lookup ? contact[2].equals(term) : contact[1].contains(term))) {
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        String column = projection[i];
                        row[i] = column.equals("display_name") ? contact[1] : column.equals("data1") ? contact[2] : contact[0];
                    }
                    cursor.addRow(row);
                }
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

    public static void provide(String authority, String[]... rows) {
        Provider.rows.put(authority, Arrays.asList(rows));
        Robolectric.setupContentProvider(Provider.class, authority);
    }

    public static void smsInbox(String[]... newestFirst) {
        provide("sms", newestFirst);
    }

    public static void contacts(String[]... idNameNumber) {
        provide("com.android.contacts", idNameNumber);
    }

    /** An SMS as the radio delivers it: a 3GPP SMS-DELIVER PDU, the text in the GSM 7-bit alphabet. */
    public static Intent smsReceived(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        pdu.write(from.length());
        pdu.write(0x81);
        for (int i = 0; i < from.length(); i += 2) {
            int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
            pdu.write((high << 4) | (from.charAt(i) - '0'));
        }
        pdu.write(0x00);
        pdu.write(0x00);
        byte[] timestamp = { 0x62, 0x21, 0x31, 0x21, 0x43, 0x65, 0x00 };
        pdu.write(timestamp, 0, timestamp.length);
        pdu.write(text.length());
        int bits = 0;
        int septets = 0;
        for (char c : text.toCharArray()) {
            septets |= (c & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(septets & 0xFF);
                septets >>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) {
            pdu.write(septets);
        }
        return new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] { pdu.toByteArray() }).putExtra("format", "3gpp");
    }

    /** MainService as Android starts it, speaking through the system engine, whose init has answered. */
    public static ShadowTextToSpeech startMainService() {
        PreferenceHelper.instance(app()).putIsUseSystemTTS(true);
        PreferenceHelper.instance(app()).putSystemTTSPackageName(ENGINE_PACKAGE);
        PreferenceHelper.instance(app()).putSystemTTSName("Example TTS");
        service = Robolectric.setupService(MainService.class);
        return systemTts();
    }

    public static MainService service;

    /** Lets the engine finish its count-th utterance; gives the number of the call that follows. */
    public static String callAfterSpeaking(ShadowTextToSpeech tts, int count) throws Exception {
        spoken(tts, count);
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(app()).getNextStartedActivity();
        return call.getAction().equals(Intent.ACTION_CALL) ? call.getDataString() : null;
    }

    /** Sends one of the app's own actions, as the headset's keys do through GaiaManager. */
    public static void send(int action) {
        app().sendBroadcast(new Intent(app().getString(action)));
    }

    /** The service's ongoing notification as the status bar shows it. */
    public static View notificationView() {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        return notification.contentView.apply(app(), new FrameLayout(app()));
    }

    /** Taps a button of the ongoing notification; gives the intent that it sent to the service. */
    public static Intent tapNotification(int buttonId) {
        notificationView().findViewById(buttonId).performClick();
        return shadowOf(app()).getNextStartedService();
    }
}
