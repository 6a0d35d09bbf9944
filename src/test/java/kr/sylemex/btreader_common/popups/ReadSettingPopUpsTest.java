/*
 * A headset is connected and notification access is granted through the secure setting. The main
 * service is then started, and its shadow TTS records each utterance. tapAndClose() ticks boxes on
 * a pop-up and closes it. Notifications and SMS broadcasts then reach the service, and
 * Host.spoken() or quietFor() check what was said.
 */
package kr.sylemex.btreader_common.popups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.concurrent.Callable;

import kr.sylemex.btreader_common.Host;
import kr.sylemex.btreader_common.R;
import kr.sylemex.btreader_common.utils.PreferenceHelper;

/** MessengerSettingPopUp and EtcReadSettingPopUp, and what their settings do to reading. */
@RunWith(RobolectricTestRunner.class)
public class ReadSettingPopUpsTest {

    private ShadowTextToSpeech _tts;

    @Before
    public void setUp() throws Exception {
        Host.freshProcess();
        Host.connectHeadset("LGHBS730");
        // This lists this package's listener component in the secure setting that grants
        // notification access.
        Settings.Secure.putString(Host.app().getContentResolver(), "enabled_notification_listeners",
                Host.app().getPackageName() + "/kr.sylemex.btreader_common.services.NotificationServiceForAfterJellybeanMR2");
        // Kept so that each test can count what the service spoke.
        _tts = Host.startMainService();
    }

    /** Opens the screen, taps the rows holding the given boxes, then the button. */
    private Activity tapAndClose(Class<? extends Activity> screen, int button, int... boxes) {
        Activity popUp = Robolectric.buildActivity(screen).setup().get();
        // Each click goes to the box's parent row, and the row's click is what toggles the box.
        for (int box : boxes) {
            ((android.view.View) popUp.findViewById(box).getParent()).performClick();
        }
        popUp.findViewById(button).performClick();
        // The pop-up must finish whether OK or Cancel is pressed.
        assertTrue(popUp.isFinishing());
        return popUp;
    }

    /** Lets the service's delays and timers run, then checks that no more was said. */
    private void quietFor(int seconds, int spoken) throws Exception {
        // Virtual time runs the looper's posted delays and the real sleep covers work on other
        // threads; after both, the utterance count must equal spoken exactly.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Thread.sleep(seconds * 1000);
        assertEquals(spoken, _tts.getSpokenTextList().size());
    }

    @Test
    public void whatsAppIsReadOnlyWhileTicked() throws Exception {
        // The first tap ticks WhatsApp. The same tap on a second opening unticks it, so the later
        // notification adds nothing and the count is still 1 after two quiet seconds.
        tapAndClose(MessengerSettingPopUp.class, R.id.btn_ok, R.id.chk_whatsapp);
        assertTrue(PreferenceHelper.instance(Host.app()).isReadWhatapp());
        Host.postNotification("com.whatsapp", "Ann: hi");
        assertEquals("WhatsApp: Ann: hi", Host.spoken(_tts, 1).get(0));

        tapAndClose(MessengerSettingPopUp.class, R.id.btn_ok, R.id.chk_whatsapp);
        Host.postNotification("com.whatsapp", "Ann: again");
        quietFor(2, 1);
    }

    @Test
    public void beepOnlyBeepsForAMessengerNotification() throws Exception {
        // LINE reading is turned on first, so only the beep-only tick decides between a beep and
        // speech.
        PreferenceHelper.instance(Host.app()).putReadLine(true);
        tapAndClose(EtcReadSettingPopUp.class, R.id.btn_ok, R.id.chk_beep_only);
        Host.postNotification("jp.naver.line.android", "Ann: hi");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Host.beeped();
            }
        });
        // A beep was heard, and zero utterances must follow.
        quietFor(1, 0);
    }

    @Test
    public void screenOffReadingKeepsAnSmsSilentWhileTheScreenIsOn() throws Exception {
        tapAndClose(EtcReadSettingPopUp.class, R.id.btn_ok, R.id.chk_read_when_display_off);
        // Screen-off reading is ticked while the screen is on, so the SMS must be neither spoken
        // nor queued.
        shadowOf((PowerManager) Host.app().getSystemService(Context.POWER_SERVICE)).setIsScreenOn(true);
        Host.app().sendBroadcast(Host.smsReceived("5559876", "hi"));
        quietFor(2, 0);
        assertNull(PreferenceHelper.instance(Host.app()).popLastTTSMsg());

        // The tap would untick the box, but Cancel leaves the stored flag true.
        tapAndClose(EtcReadSettingPopUp.class, R.id.btn_cancel, R.id.chk_read_when_display_off);
        assertTrue(PreferenceHelper.instance(Host.app()).isReadWhenDisplayOff());
    }
}
