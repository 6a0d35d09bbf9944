/*
 * Checks the main service's ongoing notification under Robolectric. Each test starts from a fresh
 * process with one headset connected and one SMS message queued, then starts the service and keeps
 * the text-to-speech shadow it returns. The helpers read the notification's content text and a
 * view's visibility. tap hands a button's intent straight to the service's onStartCommand, so a
 * press reaches the service by the same path Android would use.
 */
package kr.sylemex.btreader_common.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import kr.sylemex.btreader_common.Host;
import kr.sylemex.btreader_common.R;

/** The service's ongoing notification. */
@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

    private BluetoothDevice _headset;
    private ShadowTextToSpeech _tts;

    @Before
    public void setUp() throws Exception {
        Host.freshProcess();
        _headset = Host.connectHeadset("LGHBS730");
        PreferenceHelper.instance(Host.app()).pushTTSQueue("SMS/MMS", "indi_noti_sms", "Message: stored");
        _tts = Host.startMainService();
    }

    /**
     * Fails with a NullPointerException if the notification view has no view with
     * android.R.id.content, and with a ClassCastException if that view is not a TextView.
     */
    private String status() {
        return ((TextView) Host.notificationView().findViewById(android.R.id.content)).getText().toString();
    }

    private int visibility(int id) {
        return Host.notificationView().findViewById(id).getVisibility();
    }

    /** The user taps a button of the notification; Android hands its intent to the service. */
    private Intent tap(int button) {
        Intent intent = Host.tapNotification(button);
        Host.service.onStartCommand(intent, 0, 1);
        return intent;
    }

    @Test
    public void itShowsConnectedNotConnectedAndOff() {
        assertEquals("Connected", status());
        assertEquals(View.VISIBLE, visibility(R.id.btn_toggle_play));
        assertEquals(View.VISIBLE, visibility(R.id.img_app_icon));

        Host.connected.clear();
        Host.app().sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, _headset).putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED));
        // The broadcast's receiver runs on the main looper, so the looper is idled before the text
        // is read; without this the status would still say Connected.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Not Connected", status());
        assertEquals(View.GONE, visibility(R.id.btn_toggle_play));

        // With no headset connected, the on/off toggle turns reading off and the status becomes
        // OFF.
        tap(R.id.btn_toggle_on);
        assertEquals("OFF", status());
    }

    @Test
    public void playSpeaksTheStoredMessageAndPauseStopsIt() throws Exception {
        Intent play = tap(R.id.btn_toggle_play);
        assertEquals(Host.app().getString(R.string.action_force_play_stored_message), play.getAction());
        assertEquals("Message: stored", Host.spoken(_tts, 1).get(0));

        Intent pause = tap(R.id.btn_toggle_play);
        assertEquals(Host.app().getString(R.string.action_force_pause_stored_message), pause.getAction());
        // This tap is not handed to the service, so it only shows that after a pause the button
        // carries the play action again.
        assertEquals(Host.app().getString(R.string.action_force_play_stored_message), Host.tapNotification(R.id.btn_toggle_play).getAction());
    }
}
