package kr.sylemex.btreader_common.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lge.mtalk.standin.EngineStandInService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import kr.sylemex.btreader_common.Host;
import kr.sylemex.btreader_common.R;
import kr.sylemex.btreader_common.listeners.OnTTSCompleteListener;

/** Speech through the LG engine services, bound to the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LgEngineTest {

    private EngineStandInService _engine;

    @Before
    public void setUp() throws Exception {
        Host.freshProcess();
        Host.connectHeadset("LGHBS730");
        _engine = Host.registerEngine();
    }

    /**
     * Matches the exact list in order, so an extra or repeated text keeps it waiting.
     */
    private void waitForSpoken(final String... texts) throws Exception {
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return _engine.spoken.equals(Arrays.asList(texts));
            }
        });
    }

    @Test
    public void mTalkTtsSetsUpTheEngineOnInitAndSpeaksThroughIt() throws Exception {
        MTalkTTS tts = MTalkTTS.instance(Host.app());
        // Lets the binding connect before speaking, so the setup commands precede the message.
        shadowOf(Looper.getMainLooper()).idle();
        tts.speak("hello");

        waitForSpoken("hello");
        assertEquals(Arrays.asList("setLanguage zh_CN", "setVoiceActor 0", "setStreamType 3", "setApplication 0",
                "setSpeechRate 1.0", "speak hello"), _engine.history);
    }

    @Test
    public void aRateAndAMessageGivenBeforeTheServiceConnectedAreReplayedRateFirst() throws Exception {
        MTalkTTS tts = MTalkTTS.instance(Host.app());
        // The fast rate appears as 1.2 in the engine history.
        tts.setSpeechRate(Host.app().getResources().getInteger(R.integer.speed_fast_value));
        tts.speak("early");
        // The idle comes only after both calls, so both were given before the service connected.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> history = _engine.history;
        assertEquals(Arrays.asList("setSpeechRate 1.2", "speak early"), history.subList(0, 2));
    }

    @Test
    public void theCompletionReachesTtsSoTheNextQueuedMessageFollows() throws Exception {
        TTS tts = TTS.instance(Host.app());
        // init must run before speak so that TTS is bound to the engine.
        tts.init();
        shadowOf(Looper.getMainLooper()).idle();
        tts.speak("one");
        // two is queued while one plays and is spoken only after one's completion arrives.
        tts.speak("two");

        waitForSpoken("one", "two");
    }

    @Test
    public void aMessageGivenJustAfterTheLastOneEndedIsSpokenOnce() throws Exception {
        TTS tts = TTS.instance(Host.app());
        tts.init();
        shadowOf(Looper.getMainLooper()).idle();
        tts.speak("one");
        waitForSpoken("one");
        // The short pause and the idle deliver one's completion, so two is given just after that
        // end.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        tts.speak("two");
        // The engine is still speaking it: its end comes through the main looper, held here.
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();

        // two appears exactly once despite arriving at the edge of one's completion.
        assertEquals(Arrays.asList("one", "two"), _engine.spoken);
    }

    @Test
    public void aListenerThatSpeaksAgainHearsOfThatSpeechEnding() throws Exception {
        final TTS tts = TTS.instance(Host.app());
        tts.init();
        shadowOf(Looper.getMainLooper()).idle();
        // An array, so the anonymous listener can set the flag.
        final boolean[] secondDone = new boolean[1];
        tts.speakStoredMessage("first", new OnTTSCompleteListener() {
            public void onCompleted() {
                // The second message is started from inside the first one's completion, and its
                // own completion must still be delivered.
                tts.speakStoredMessage("second", new OnTTSCompleteListener() {
                    public void onCompleted() {
                        secondDone[0] = true;
                    }
                });
            }
        });

        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return secondDone[0];
            }
        });
        assertEquals(Arrays.asList("first", "second"), _engine.spoken);
    }

    @Test
    public void oldMTalkTtsSpeaksThroughTheOldService() throws Exception {
        OldMTalkTTS tts = OldMTalkTTS.instance(Host.app());
        shadowOf(Looper.getMainLooper()).idle();
        tts.speak("hello");

        waitForSpoken("hello");
        assertEquals(Arrays.asList("setSpeechRate 1.0", "speak hello"), _engine.history);
    }

    @Test
    public void withNoEngineInstalledSpeakingDoesNothing() {
        // Makes binding to the new engine action fail, as if no engine were installed.
        shadowOf(Host.app()).declareActionUnbindable(EngineStandInService.NEW_ACTION);
        MTalkTTS tts = MTalkTTS.instance(Host.app());
        tts.speak("nobody hears this");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(_engine.spoken.isEmpty());
    }
}
