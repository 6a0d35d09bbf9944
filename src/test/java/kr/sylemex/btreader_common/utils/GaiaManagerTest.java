/*
 * Tests the GAIA link between the app and a headset over a shadowed Bluetooth socket. Bytes
 * written to the feeder are what the app reads from the headset, and the sink holds what the app
 * writes back. setUp waits for GaiaManager to connect and checks that its first write registers
 * for user-action events. frame builds each expected or sent packet, and received reads exactly as
 * many bytes as the expected frame is long. The tests map headset keys to speech, check that
 * power-off closes the link, and check the vibration frames sent for an SMS and for a pattern
 * preview.
 */
package kr.sylemex.btreader_common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.Callable;

import kr.sylemex.btreader_common.Host;
import kr.sylemex.btreader_common.R;
import kr.sylemex.btreader_common.popups.VibratePatternSettingPopUp;

/**
 * The headset's side of the GAIA link: what it sends is fed to the app's socket, and what the app
 * writes is read back as GAIA frames.
 */
@RunWith(RobolectricTestRunner.class)
public class GaiaManagerTest {

    /**
     * Used as the event id in the registration payload, as the first byte of each key press
     * payload, and in the acknowledgement.
     */
    private static final int USER_ACTION = 0x0B;

    private ShadowTextToSpeech _tts;
    private BluetoothSocket _socket;
    private OutputStream _headsetSends;
    private InputStream _headsetGets;

    @Before
    public void setUp() throws Exception {
        Host.freshProcess();
        BluetoothDevice headset = Host.connectHeadset("LG HBS750");
        _tts = Host.startMainService();
        _socket = headset.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // The feeder supplies what the app reads from the socket, and the sink collects what it
        // writes.
        _headsetSends = shadowOf(_socket).getInputStreamFeeder();
        _headsetGets = shadowOf(_socket).getOutputStreamSink();
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return GaiaManager.instance(Host.app()).isConnected;
            }
        });
        // The registration is the app's first write: an 8-byte header plus one payload byte, 9
        // bytes in all.
        assertArrayEquals("registers for user actions", frame(0x4001, USER_ACTION), received(9));
    }

    /**
     * Layout is an 8-byte header, where byte 3 is the payload length and bytes 6 and 7 are the
     * command high byte then low byte, followed by the payload. Each value keeps only its low 8
     * bits. For example, frame(0x4001, 0x0B) gives FF 01 00 01 00 0A 40 01 0B.
     */
    private static byte[] frame(int command, int... payload) {
        byte[] frame = new byte[8 + payload.length];
        byte[] header = { (byte) 0xFF, 0x01, 0x00, (byte) payload.length, 0x00, 0x0A, (byte) (command >> 8), (byte) command };
        System.arraycopy(header, 0, frame, 0, 8);
        for (int i = 0; i < payload.length; i++) {
            frame[8 + i] = (byte) payload[i];
        }
        return frame;
    }

    private void press(int action) throws Exception {
        // The payload is USER_ACTION followed by the action split into two bytes. 0x60C1 becomes
        // 0x60 and 0xC1, making an 11-byte frame.
        _headsetSends.write(frame(0x4003, USER_ACTION, action >> 8, action & 0xFF));
        _headsetSends.flush();
    }

    /**
     * Blocks until count bytes are available, then requires a single read to return all of them.
     * Bytes beyond count stay behind for the next call.
     */
    private byte[] received(int count) throws Exception {
        final int needed = count;
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return _headsetGets.available() >= needed;
            }
        });
        byte[] bytes = new byte[count];
        assertEquals(count, _headsetGets.read(bytes));
        return bytes;
    }

    private void assertAcknowledged() throws Exception {
        // The reply command is 0x4003 with bit 0x8000 set, and its payload is 0x00 then
        // USER_ACTION: 10 bytes.
        assertArrayEquals(frame(0xC003, 0x00, USER_ACTION), received(10));
    }

    @Test
    public void headsetKeysSpeakTheTimeTheMessageAndSpeedDialAndPowerOffEndsTheLink() throws Exception {
        // Queues one message so that the 0x60C2 key has something to replay.
        PreferenceHelper.instance(Host.app()).pushTTSQueue("SMS/MMS", "indi_noti_sms", "Message: stored");

        press(0x60C1);
        assertAcknowledged();
        assertTrue(Host.spoken(_tts, 1).get(0).matches("It is \\d{1,2}:\\d\\d (AM|PM)|midnight|noon"));

        press(0x60C2);
        assertAcknowledged();
        assertEquals("Message: stored", Host.spoken(_tts, 2).get(1));

        press(0x60C0);
        assertAcknowledged();
        // No favourite is stored, so speed dial answers with the no-contact prompt.
        assertEquals(Host.app().getString(R.string.no_selected_speed_dial_contact), Host.spoken(_tts, 3).get(2));

        // This key is acknowledged but speaks nothing, which the count of three utterances below
        // confirms.
        press(0x60C3);
        assertAcknowledged();

        press(0x607A);
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !_socket.isConnected();
            }
        });
        // Power-off gets no acknowledgement. Only the socket closing is expected.
        assertEquals(0, _headsetGets.available());
        assertEquals(3, _tts.getSpokenTextList().size());
    }

    @Test
    public void aNewSmsVibratesWithTheSmsPattern() throws Exception {
        PreferenceHelper.instance(Host.app()).putVibrateSMS(2);
        Host.app().sendBroadcast(Host.smsReceived("5559876", "hi"));

        // Command 525 with a 13-byte payload, 21 bytes in all. The pattern number chosen, 2, sits
        // at payload position 9.
        assertArrayEquals(frame(525, 0x02, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 2, 0x00, 0x0a, 0x08, 0x04), received(21));
    }

    @Test
    public void thePatternDialogPreviewsAPatternOnTheHeadset() throws Exception {
        VibratePatternSettingPopUp popUp = Robolectric.buildActivity(VibratePatternSettingPopUp.class).setup().get();
        popUp.findViewById(R.id.layout_messenger).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView patterns = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        // Row 3 shows up as pattern number 3 at the same payload position as in the SMS test.
        shadowOf(patterns).performItemClick(3);

        assertArrayEquals(frame(525, 0x02, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 3, 0x00, 0x0a, 0x08, 0x04), received(21));
    }
}
