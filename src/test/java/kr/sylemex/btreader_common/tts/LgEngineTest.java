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
        shadowOf(Looper.getMainLooper()).idle();
        tts.speak("hello");

        waitForSpoken("hello");
        assertEquals(Arrays.asList("setLanguage zh_CN", "setVoiceActor 0", "setStreamType 3", "setApplication 0",
                "setSpeechRate 1.0", "speak hello"), _engine.history);
    }

    @Test
    public void aRateAndAMessageGivenBeforeTheServiceConnectedAreReplayedRateFirst() throws Exception {
        MTalkTTS tts = MTalkTTS.instance(Host.app());
        tts.setSpeechRate(Host.app().getResources().getInteger(R.integer.speed_fast_value));
        tts.speak("early");
        shadowOf(Looper.getMainLooper()).idle();

        List<String> history = _engine.history;
        assertEquals(Arrays.asList("setSpeechRate 1.2", "speak early"), history.subList(0, 2));
    }

    @Test
    public void theCompletionReachesTtsSoTheNextQueuedMessageFollows() throws Exception {
        TTS tts = TTS.instance(Host.app());
        tts.init();
        shadowOf(Looper.getMainLooper()).idle();
        tts.speak("one");
        tts.speak("two");

        waitForSpoken("one", "two");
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
        shadowOf(Host.app()).declareActionUnbindable(EngineStandInService.NEW_ACTION);
        MTalkTTS tts = MTalkTTS.instance(Host.app());
        tts.speak("nobody hears this");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(_engine.spoken.isEmpty());
    }
}
