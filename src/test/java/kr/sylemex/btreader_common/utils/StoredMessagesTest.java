/*
 * Checks how the stored messages are stepped through and spoken. Three messages are queued before
 * the service starts, so newest is first in the queue. One test sends the previous-message
 * broadcast four times and reads what the text-to-speech shadow spoke. The other sends the
 * service's next and previous actions directly and reads which message the notification's play
 * button would carry.
 */
package kr.sylemex.btreader_common.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;

import kr.sylemex.btreader_common.Host;
import kr.sylemex.btreader_common.R;

/** Reading the stored messages again, from the headset's key and the ongoing notification. */
@RunWith(RobolectricTestRunner.class)
public class StoredMessagesTest {

    private ShadowTextToSpeech _tts;

    @Before
    public void setUp() throws Exception {
        Host.freshProcess();
        Host.connectHeadset("LGHBS730");
        for (String message : new String[] { "oldest", "middle", "newest" }) {
            PreferenceHelper.instance(Host.app()).pushTTSQueue("SMS/MMS", "indi_noti_sms", message);
        }
        _tts = Host.startMainService();
    }

    private String playButtonMessage() {
        // The play button's intent carries the message it would speak in its message extra, so
        // this reads the current position.
        return Host.tapNotification(R.id.btn_toggle_play).getStringExtra("message");
    }

    private void serviceAction(int action) {
        Host.service.onStartCommand(new Intent(Host.app().getString(action)), 0, 1);
    }

    @Test
    public void theLastMessageKeyStepsOlderAndWrapsToTheNewest() throws Exception {
        for (int i = 1; i <= 4; i++) {
            // Each press speaks the current message and then moves one older. After the first
            // press the play button already points at middle, and the fourth press wraps to
            // newest.
            Host.app().sendBroadcast(new Intent(Host.app().getString(R.string.action_prev)));
            Host.spoken(_tts, i);
            shadowOf(Looper.getMainLooper()).idle();
            if (i == 1) {
                assertEquals("middle", playButtonMessage());
            }
        }
        assertEquals(Arrays.asList("newest", "middle", "oldest", "newest"), _tts.getSpokenTextList());
    }

    @Test
    public void theServicesNextAndPreviousActionsWrapAtBothEnds() {
        // Here next steps toward older messages: two steps from newest reach oldest, and a third
        // wraps to newest. Previous from newest then wraps back to oldest.
        serviceAction(R.string.action_force_next_stored_message);
        serviceAction(R.string.action_force_next_stored_message);
        assertEquals("oldest", playButtonMessage());
        serviceAction(R.string.action_force_next_stored_message);
        assertEquals("newest", playButtonMessage());
        serviceAction(R.string.action_force_prev_stored_message);
        assertEquals("oldest", playButtonMessage());
    }
}
