/*
 * Swallows media next, previous, rewind and fast-forward key broadcasts. When one of these arrives
 * as an ordered broadcast, it is aborted so lower-priority receivers never get it. Any other key
 * is only logged and passes on unchanged.
 */
package kr.sylemex.btreader_common.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import kr.sylemex.btreader_common.utils.Logging;

public class MediaButtonIntentReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // An intent without a key event extra is ignored.
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

        if (event != null) {
            int keycode = event.getKeyCode();
            int action = event.getAction();

            Logging.d("BroadcastReceiver action :" + action);
            Logging.d("BroadcastReceiver keycode :" + keycode);

            // Key down and key up for these keys are treated alike, because the action is only
            // logged.
            switch (keycode) {
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    Logging.d("- keycode :" + keycode);

                    boolean isOrder = isOrderedBroadcast();
                    // Aborting is done only for ordered broadcasts, the only kind whose delivery
                    // can be stopped.
                    if(isOrder) {
                        Logging.d("abortBroadcast");
                        abortBroadcast();
                    }
                    break;
            }
        }
    }
}
