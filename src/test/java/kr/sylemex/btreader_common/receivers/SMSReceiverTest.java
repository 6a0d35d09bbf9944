/*
 * Tests for how the running main service handles an incoming SMS broadcast. An unknown sender's
 * text is spoken with a "Message: " prefix and queued for replay, and a beep is played. A
 * contact's text is spoken with the contact's name. Nothing is spoken or queued while the app is
 * stopped. setUp seeds one contact, Ann at 5551234, connects a headset and starts the service,
 * whose speech every test reads through _tts.
 */
package kr.sylemex.btreader_common.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;

import kr.sylemex.btreader_common.Host;
import kr.sylemex.btreader_common.utils.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class SMSReceiverTest {

    private ShadowTextToSpeech _tts;

    @Before
    public void setUp() throws Exception {
        Host.freshProcess();
        Host.contacts(new String[] { "7", "Ann", "5551234" });
        Host.connectHeadset("LGHBS730");
        _tts = Host.startMainService();
    }

    @Test
    public void anIncomingSmsIsBeepedSpokenAndQueued() throws Exception {
        // 5559876 matches no seeded contact, so no name is added.
        Host.app().sendBroadcast(Host.smsReceived("5559876", "Running late"));

        assertEquals("Message: Running late", Host.spoken(_tts, 1).get(0));
        // popLastTTSMsg reads the same text from the replay queue.
        assertEquals("Message: Running late", PreferenceHelper.instance(Host.app()).popLastTTSMsg());
        assertTrue(Host.beeped());

        // Clears the play record, so the next check sees only the second message's beep.
        Host.soundPool().clearPlayed();
        Host.app().sendBroadcast(Host.smsReceived("5559876", "On my way"));
        // Waits for the second utterance, so the beep check runs after the message was handled.
        // The spoken text itself is not checked.
        Host.spoken(_tts, 2);
        assertTrue("the beep, loaded once, plays again at once", Host.soundPool().wasResourcePlayed(Host.beepSound()));
    }

    @Test
    public void aContactsSmsIsSpokenWithTheName() throws Exception {
        // 5551234 is Ann's seeded number, so the prefix becomes "Message from Ann: ".
        Host.app().sendBroadcast(Host.smsReceived("5551234", "See you"));

        assertEquals("Message from Ann: See you", Host.spoken(_tts, 1).get(0));
    }

    @Test
    public void nothingIsSaidWhileTheAppIsStopped() throws Exception {
        PreferenceHelper preferences = PreferenceHelper.instance(Host.app());
        preferences.putToggleAppStop(false);
        Host.app().sendBroadcast(Host.smsReceived("5559876", "one"));
        // Advances simulated main-looper time and also waits in real time. Delayed or background
        // speech would therefore appear before the empty checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(2000);

        // null means nothing was queued for replay.
        assertNull(preferences.popLastTTSMsg());
        assertTrue(_tts.getSpokenTextList().isEmpty());
    }
}
