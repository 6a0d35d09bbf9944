/*
 * Tests for three entry points. A boot broadcast starts MainService unless the app-stop toggle has
 * been set to false. The app's media-button handling consumes next and previous in an ordered
 * broadcast but lets play pass on. The TTS APK installer screen finishes without opening anything
 * when its APK is missing.
 */
package kr.sylemex.btreader_common.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kr.sylemex.btreader_common.Host;
import kr.sylemex.btreader_common.activities.TTSAPKInstallActivity;
import kr.sylemex.btreader_common.services.MainService;
import kr.sylemex.btreader_common.utils.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    @Before
    public void setUp() throws Exception {
        Host.freshProcess();
    }

    @Test
    public void bootStartsTheServiceUnlessTheAppIsStopped() {
        Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcasts are delivered on the main looper, so idling runs the receivers before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService consumes the recorded start, so the check after the second boot
        // sees only what that boot started.
        assertEquals(MainService.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());

        // After putToggleAppStop(false) a boot must start nothing.
        PreferenceHelper.instance(Host.app()).putToggleAppStop(false);
        Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(Host.app()).getNextStartedService());
    }

    @Test
    public void mediaKeysNextAndPreviousGoNoFurtherInAnOrderedBroadcast() {
        final List<Integer> reachedLater = new ArrayList<Integer>();
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
        // The low priority places this receiver after higher-priority receivers in the ordered
        // broadcast. It only hears the keys that nobody before it aborted.
        filter.setPriority(-100);
        Host.app().registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                reachedLater.add(((KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getKeyCode());
            }
        }, filter);

        // Only ACTION_DOWN events are sent, one per key, and each is idled through before the
        // next.
        for (int key : new int[] { KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_PLAY }) {
            Intent press = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, key));
            Host.app().sendOrderedBroadcast(press, null);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Of the three presses only play arrives here, so next and previous were stopped earlier.
        assertEquals(1, reachedLater.size());
        assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY, (int) reachedLater.get(0));
    }

    @Test
    public void theTtsApkInstallerFinishesWhenItsApkIsMissing() throws Exception {
        final Activity installer = Robolectric.buildActivity(TTSAPKInstallActivity.class).setup().get();
        // The installer may finish after setup returns, so the test waits for it rather than
        // checking at once.
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return installer.isFinishing();
            }
        });
        // Nothing was started, so no install screen was opened.
        assertNull(shadowOf(installer).getNextStartedActivity());
        assertTrue(installer.isFinishing());
    }
}
