/*
 * Tests that another app's notification reaches speech and the replay queue, both through a posted
 * notification and through an accessibility event handed straight to
 * NotificationServiceForBeforeJellybeanMR2. setUp turns on reading for Twitter and LINE.
 * KakaoStory is turned on only in its own test, and kik is never turned on, which is what the
 * negative test depends on. Spoken text is the app label, a comma and the text, except for the
 * styled KakaoStory text, which is read as is.
 */
package kr.sylemex.btreader_common.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.SpannableString;
import android.view.accessibility.AccessibilityEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;

import kr.sylemex.btreader_common.Host;
import kr.sylemex.btreader_common.beans.MessageBean;
import kr.sylemex.btreader_common.utils.PreferenceHelper;

/** Another app's notification, through the notification listener or the accessibility service. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServicesTest {

    private PreferenceHelper _preferences;
    private ShadowTextToSpeech _tts;

    @Before
    public void setUp() throws Exception {
        Host.freshProcess();
        Host.connectHeadset("LGHBS730");
        _preferences = PreferenceHelper.instance(Host.app());
        // Only these two apps are enabled by default here.
        _preferences.putReadTwitter(true);
        _preferences.putReadLine(true);
        _tts = Host.startMainService();
    }

    @Test
    public void anEnabledAppsNotificationIsReadAndQueued() throws Exception {
        Host.postNotification("com.twitter.android", "Ann: hi");

        assertEquals("Twitter, Ann: hi", Host.spoken(_tts, 1).get(0));
        // The queued entry keeps the app name and the icon resource name along with the text.
        MessageBean queued = _preferences.popLastTTSMessageBean();
        assertEquals("Twitter", queued.appName);
        assertEquals("ic_twitter", queued.iconResName);
    }

    @Test
    public void aSocialAppsStyledTextIsRead() throws Exception {
        _preferences.putReadKakaoStory(true);
        // A SpannableString checks that styled CharSequence text is read, not only plain strings.
        Host.postNotification("com.kakao.story", new SpannableString("Ann posted a photo"));

        assertEquals("Ann posted a photo", Host.spoken(_tts, 1).get(0));
    }

    @Test
    public void anAccessibilityEventIsReadAndQueued() throws Exception {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setPackageName("jp.naver.line.android");
        event.getText().add("Ann: hi");
        // The event is fed directly to the set-up service rather than dispatched by the system.
        Robolectric.setupService(NotificationServiceForBeforeJellybeanMR2.class).onAccessibilityEvent(event);

        assertEquals("LINE, Ann: hi", Host.spoken(_tts, 1).get(0));
        assertEquals("LINE, Ann: hi", _preferences.popLastTTSMsg());
    }

    @Test
    public void aDisabledAppsNotificationIsNeitherReadNorQueued() throws Exception {
        Host.postNotification("kik.android", "Ann: hi");
        // Waits in both simulated and real time, so any late speech or queueing would be caught.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(2000);

        assertNull(_preferences.popLastTTSMsg());
        assertEquals(0, _tts.getSpokenTextList().size());
    }
}
