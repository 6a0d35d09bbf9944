/*
 * Robolectric tests that drive the main screen as a user would and check what it starts, shows and
 * stores. setUp takes a preference handle after Host.freshProcess(). launch() keeps the activity
 * controller, so resume() can later cycle the lifecycle and make the screen show values the test
 * wrote straight into preferences. open() taps a row and reads the next activity the shadow
 * recorded, so each check takes the next recorded start in order. Headset links, the service,
 * dialogs and polling all go through the Host helper.
 */
package kr.sylemex.btreader_common.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;
import java.util.concurrent.Callable;

import kr.sylemex.btreader_common.Host;
import kr.sylemex.btreader_common.R;
import kr.sylemex.btreader_common.popups.EtcReadSettingPopUp;
import kr.sylemex.btreader_common.popups.MessengerSettingPopUp;
import kr.sylemex.btreader_common.popups.SNSSettingPopUp;
import kr.sylemex.btreader_common.popups.SpeedDialSettingPopUp;
import kr.sylemex.btreader_common.popups.VibratePatternSettingPopUp;
import kr.sylemex.btreader_common.services.MainService;
import kr.sylemex.btreader_common.utils.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set in setUp only after Host.freshProcess(), so each test gets its handle after that call.
     */
    private PreferenceHelper _preferences;
    /**
     * Kept so resume() can cycle the lifecycle of the running activity.
     */
    private ActivityController<MainActivity> _controller;
    private MainActivity _activity;

    @Before
    public void setUp() throws Exception {
        Host.freshProcess();
        _preferences = PreferenceHelper.instance(Host.app());
    }

    private void launch() {
        // setup() takes the activity through create, start and resume, so its views exist and its
        // start-up calls, such as starting the service, are recorded before any check.
        _controller = Robolectric.buildActivity(MainActivity.class).setup();
        _activity = _controller.get();
    }

    private String text(int id) {
        return ((TextView) _activity.findViewById(id)).getText().toString();
    }

    /** Taps a row; gives the class of the screen it opened. */
    private String open(int row) {
        _activity.findViewById(row).performClick();
        // getNextStartedActivity() removes the intent it returns, so each call to open() checks
        // the screen of its own row; it returns null, and this line throws, if the tap started
        // nothing.
        return shadowOf(_activity).getNextStartedActivity().getComponent().getClassName();
    }

    private void resume() {
        // Pausing first makes onResume run again, and only that makes the preference writes done
        // while the screen is open show up in the summaries.
        _controller.pause().resume();
    }

    @Test
    public void itStartsTheServiceShowsTheHeadsetAndEachRowOpensItsSettingWithASummary() {
        launch();
        // The first recorded service start is the one launch() caused.
        assertEquals(MainService.class.getName(), shadowOf(_activity).getNextStartedService().getComponent().getClassName());
        // With no headset connected yet, the connect button is shown.
        assertEquals(View.VISIBLE, _activity.findViewById(R.id.btn_connect).getVisibility());

        BluetoothDevice headset = Host.connectHeadset("LGHBS730");
        // The broadcast carries only the device, and its receiver runs once the main looper idles;
        // after that the status names the headset and the connect button is gone.
        _activity.sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, headset));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Connected to LGHBS730", text(R.id.text_connection_status));
        assertEquals(View.GONE, _activity.findViewById(R.id.btn_connect).getVisibility());

        // The rows are tapped in turn, and each tap's screen comes back as the next recorded
        // start.
        assertEquals(SNSSettingPopUp.class.getName(), open(R.id.layout_sns_setting));
        assertEquals(MessengerSettingPopUp.class.getName(), open(R.id.layout_messenger_setting));
        assertEquals(VibratePatternSettingPopUp.class.getName(), open(R.id.layout_vibrate_pattern));
        assertEquals(SpeedDialSettingPopUp.class.getName(), open(R.id.layout_speed_dial_mode));
        assertEquals(EtcReadSettingPopUp.class.getName(), open(R.id.layout_etc_read_setting));
        // These values are written straight to preferences, not through the pop-ups, and only
        // appear after resume().
        _preferences.putReadFacebook(true);
        _preferences.putReadWhatsapp(true);
        // Pattern 3 for the social kind is summarised as Three short at the end of the vibration
        // line.
        _preferences.putVibrateSNS(3);
        _preferences.putSpeedDialMode(1);
        // Speed-dial contacts are stored as a JSON array of strings, and each string is itself a
        // JSON object; with mode 1 the summary reads Favourites followed by the name field, Ann.
        _preferences.putSpeedDialSelectedContacts("[\"{\\\"id\\\":\\\"7\\\",\\\"name\\\":\\\"Ann\\\",\\\"phone\\\":\\\"5551234\\\"}\"]");
        _preferences.putBeepOnly(true);
        _preferences.putIsUseSystemTTS(true);
        _preferences.putSystemTTSName("Example TTS");
        resume();
        assertEquals("On", text(R.id.text_sns_setting));
        assertEquals("On", text(R.id.text_messenger_setting));
        assertTrue(text(R.id.text_vibrate_pattern).endsWith("Social: Three short"));
        assertEquals("Favourites (Ann)", text(R.id.text_selected_speed_dial_mode));
        assertTrue(text(R.id.text_etc_read_setting).contains("Beep only"));
        assertEquals("Example TTS", text(R.id.text_tts_engine_status));

        // The expand button reveals the extra rows; the voice speed row opens a dialog fragment
        // tagged "dialog" once the looper idles.
        _activity.findViewById(R.id.btn_expand).performClick();
        assertEquals(View.VISIBLE, _activity.findViewById(R.id.layout_expand).getVisibility());
        _activity.findViewById(R.id.layout_voice_speed).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(_activity.getSupportFragmentManager().findFragmentByTag("dialog"));
        // The values are written while the dialog is open and the dialog is then cancelled; the
        // summaries still read Fast and Beep 3, so closing the dialog refreshes from stored
        // preferences whichever button is pressed.
        _preferences.putVoiceSpeed(Host.app().getResources().getInteger(R.integer.speed_fast_value));
        _preferences.putBeepSound("sound3");
        Host.dialogButton(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Fast", text(R.id.text_voice_speed_status));
        assertEquals("Beep 3", text(R.id.text_sound_description));

        // One tap turns the stored flag off and sends a broadcast; the last broadcast carries the
        // new value, and the default of true in getBooleanExtra makes a missing extra fail the
        // check.
        _activity.findViewById(R.id.layout_show_icon).performClick();
        assertFalse(_preferences.isShowAppIcon());
        Intent iconOption = shadowOf(Host.app()).getBroadcastIntents().get(shadowOf(Host.app()).getBroadcastIntents().size() - 1);
        assertFalse(iconOption.getBooleanExtra("is_show_app_icon", true));
    }

    @Test
    public void theMenuStopsAndStartsTheServiceAndConnectsANewHeadset() {
        Host.connectHeadset("LGHBS730");
        launch();
        // This drains the start recorded by launch(), so the check after the second menu tap sees
        // the restart the menu caused.
        shadowOf(_activity).getNextStartedService();
        shadowOf(_activity).clickMenuItem(R.id.menu_toggle_app_service);
        // The value read by toggleAppStop() flips with each tap: false after the stop and true
        // after the start.
        assertFalse(_preferences.toggleAppStop());
        assertEquals(MainService.class.getName(), shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());
        shadowOf(_activity).clickMenuItem(R.id.menu_toggle_app_service);
        assertTrue(_preferences.toggleAppStop());
        assertNotNull(shadowOf(_activity).getNextStartedService());

        shadowOf(_activity).clickMenuItem(R.id.menu_connect_new_headset);
        // The other menu item opens the system Bluetooth settings screen.
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(_activity).getNextStartedActivity().getAction());
    }

    @Test
    public void aLongPressOnTheVersionSwitchesBetweenLgAndAllHeadsets() {
        // With this name the status first shows the turn-on prompt, not a connection.
        Host.connectHeadset("Other Headset");
        launch();
        assertEquals(Host.app().getString(R.string.turn_on_bt_headset), text(R.id.text_connection_status));

        // A long press flips the all-headset flag and shows a toast; with the flag on, the same
        // headset counts as connected, and a second long press turns the flag back off.
        _activity.findViewById(R.id.layout_version).performLongClick();
        assertTrue(_preferences.isEnableAllHeadset());
        assertEquals(Host.app().getString(R.string.enable_all_headset), ShadowToast.getTextOfLatestToast());
        assertEquals("Connected to Other Headset", text(R.id.text_connection_status));

        _activity.findViewById(R.id.layout_version).performLongClick();
        assertFalse(_preferences.isEnableAllHeadset());
        assertEquals(Host.app().getString(R.string.enable_only_lg_headset), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSwitchTurnsReadingOffAndOnThroughTheService() {
        Host.connectHeadset("LGHBS730");
        // The service is started before launch, so the switch acts on a running service.
        Host.startMainService();
        launch();
        View readSwitch = _activity.findViewById(R.id.switch_read_service_on_off);

        // Each click flips the stored read flag and the switch; once the looper idles, the
        // service's notification text follows the new state.
        readSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(_preferences.isReadServiceOn());
        assertFalse(((android.widget.CompoundButton) readSwitch).isChecked());
        assertEquals("OFF", ((TextView) Host.notificationView().findViewById(android.R.id.content)).getText().toString());

        readSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(_preferences.isReadServiceOn());
        assertTrue(((android.widget.CompoundButton) readSwitch).isChecked());
    }

    @Test
    public void theGaiaRowsShowWhileTheLinkIsUp() throws Exception {
        BluetoothDevice headset = Host.connectHeadset("LG HBS750");
        Host.startMainService();
        launch();
        // The rows change visibility later than launch, so the test polls with Host.waitFor
        // instead of asserting at once.
        final View gaiaRows = _activity.findViewById(R.id.layout_for_gaia);
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return gaiaRows.getVisibility() == View.VISIBLE;
            }
        });

        // The socket uses the Serial Port Profile UUID; closing its shadow's input feeder ends the
        // stream from the headset, and the rows must then hide again.
        BluetoothSocket socket = headset.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        shadowOf(socket).getInputStreamFeeder().close();
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return gaiaRows.getVisibility() == View.GONE;
            }
        });
    }
}
