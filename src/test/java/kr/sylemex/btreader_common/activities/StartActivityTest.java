/*
 * Robolectric tests for the start-up screen, which works through stages and ends by starting the
 * main screen and finishing itself. setUp gives each test mounted storage, an installed system TTS
 * engine and two inbox messages. launch() builds the activity and moves the main looper on by one
 * second so that timed stages run. Later stages are unblocked by finishing engine start-up through
 * Host.systemTts(), by installing a package and broadcasting its arrival, or by failing the
 * engine's init, and each test then checks which activity starts next.
 */
package kr.sylemex.btreader_common.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import kr.sylemex.btreader_common.Host;
import kr.sylemex.btreader_common.R;
import kr.sylemex.btreader_common.utils.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.freshProcess();
        Host.mountStorage();
        Host.installSystemTtsEngine();
        // The first message is the newer one, and the test expects them queued as Message: newer,
        // then Message: older.
        Host.smsInbox(new String[] { "5551234", "newer" }, new String[] { "5559876", "older" });
    }

    private StartActivity launch() {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        // idleFor advances the looper's clock, so delays posted for up to one second run without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return controller.get();
    }

    @Test
    public void stagesRunToTheMainScreen() {
        Host.installPackage(Host.app().getString(R.string.google_tts_package_name), "Google TTS");
        StartActivity activity = launch();

        // Nothing starts before the engine has finished starting.
        assertNull(shadowOf(activity).getNextStartedActivity());
        Host.systemTts();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        PreferenceHelper preferences = PreferenceHelper.instance(Host.app());
        assertTrue(preferences.isUseSystemTTS());
        assertEquals(Host.ENGINE_PACKAGE, preferences.systemTTSPackageName());
        assertEquals("Example TTS", preferences.systemTTSName());
        // After the first pop, increaseTTSQueueIndex(1) must be called before the older message
        // comes out.
        assertEquals("Message: newer", preferences.popLastTTSMsg());
        preferences.increaseTTSQueueIndex(1);
        assertEquals("Message: older", preferences.popLastTTSMsg());
    }

    @Test
    public void missingGoogleTtsOpensTheStoreAndGoesOnOnceInstalled() {
        String google = Host.app().getString(R.string.google_tts_package_name);
        StartActivity activity = launch();

        // Without the Google TTS package, the screen opens the store page for that package by
        // market URI.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + google, store.getDataString());

        Host.installPackage(google, "Google TTS");
        // The install is followed by the package-added broadcast, and the stages go on once the
        // engine has started.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + google)));
        shadowOf(Looper.getMainLooper()).idle();
        Host.systemTts();

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withNoStoreAndAnEngineThatFailsItStillReachesTheMainScreen() {
        // With activity checking on, starting an intent that no installed activity resolves fails,
        // so the store page cannot open, and the screen must still carry on.
        shadowOf(Host.app()).checkActivities(true);
        StartActivity activity = launch();
        // The engine's init reports ERROR, and the main screen must still be reached.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.ERROR);

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutSdCardItSaysSoAndCloses() {
        // With storage reported as removed, the screen shows a toast and finishes without starting
        // anything.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        StartActivity activity = launch();

        assertEquals(Host.app().getString(R.string.please_insert_the_sd_card), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
