/*
 * Robolectric tests that drive the direct-dial and favourite-call popups end to end. Each test
 * opens a popup and asks for a contact pick. The pick helper runs SelectContactPopup on that
 * request and hands its result back. The tests then check the stored contacts through AddressUtil,
 * the label in MainActivity, and what the main service speaks or dials after a speed-dial
 * broadcast. setUp seeds the same three contacts and one connected headset before every test.
 */
package kr.sylemex.btreader_common.popups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.concurrent.Callable;

import kr.sylemex.btreader_common.Host;
import kr.sylemex.btreader_common.R;
import kr.sylemex.btreader_common.activities.MainActivity;
import kr.sylemex.btreader_common.utils.AddressUtil;
import kr.sylemex.btreader_common.utils.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class SpeedDialContactsTest {

    @Before
    public void setUp() throws Exception {
        // Comes before the seeding calls so that the contacts and the headset are applied to the
        // fresh state.
        Host.freshProcess();
        // Each array is id, name and phone, in this order. The tests rely on picker row 0 being
        // Ann and row 1 being Bob.
        Host.contacts(new String[] { "7", "Ann", "5551234" }, new String[] { "8", "Bob", "5550000" }, new String[] { "9", "Cy", "5559999" });
        Host.connectHeadset("LGHBS730");
    }

    /** Runs the contact picker that the screen asked for, taps the rows, and hands its result back. */
    static void pick(Activity screen, int... rows) throws Exception {
        // The screen must already have started an activity for result. Otherwise the peek yields
        // null and reading .intent throws.
        Intent request = shadowOf(screen).peekNextStartedActivityForResult().intent;
        // The picker is built from the screen's own request, so it sees extras such as
        // max_selectable_count.
        final SelectContactPopup picker = Robolectric.buildActivity(SelectContactPopup.class, request).setup().get();
        final ListView list = (ListView) picker.findViewById(android.R.id.list);
        // The list may fill after setup. Clicking waits until at least one row exists, so the
        // clicks below have a target.
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        // Rows are clicked in the given order, which is the order the favourites are stored in:
        // rows 0 and 1 give "(Ann,Bob)".
        for (int row : rows) {
            shadowOf(list).performItemClick(row);
        }
        // A row click may already have finished the picker. OK is pressed only when it has not, so
        // a multi-choice pick is still confirmed.
        if (!picker.isFinishing()) {
            picker.findViewById(R.id.btn_ok).performClick();
        }
        // Passes the original request back so its request code matches what the screen asked for,
        // together with the picker's result code and data.
        shadowOf(screen).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void aDirectDialContactIsPickedShownCalledAndDeleted() throws Exception {
        DirectCallPopUp popUp = Robolectric.buildActivity(DirectCallPopUp.class).setup().get();
        // Tapping the empty placeholder is what starts the picker request that pick then consumes.
        popUp.findViewById(R.id.layout_empty).performClick();
        pick(popUp, 0);

        assertEquals("Ann", ((TextView) popUp.findViewById(R.id.text_name)).getText().toString());
        assertEquals(View.GONE, popUp.findViewById(R.id.layout_empty).getVisibility());
        // MainActivity is built after the pick, so its label reflects the stored contact.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Direct dial (Ann)", ((TextView) main.findViewById(R.id.text_selected_speed_dial_mode)).getText().toString());

        ShadowTextToSpeech tts = Host.startMainService();
        Host.app().sendBroadcast(new Intent(Host.app().getString(R.string.action_speed_dial)));
        // callAfterSpeaking waits for the given number of utterances, then returns the dialled
        // URI. The speech must come before the call.
        assertEquals("tel:5551234", Host.callAfterSpeaking(tts, 1));
        assertEquals("Calling Ann", tts.getSpokenTextList().get(0));

        // Deleting clears the stored direct-dial contact and brings the empty placeholder back.
        shadowOf(popUp).clickMenuItem(R.id.menu_delete_contact);
        assertNull(AddressUtil.directDialContact(Host.app()));
        assertEquals(View.VISIBLE, popUp.findViewById(R.id.layout_empty).getVisibility());
    }

    @Test
    public void favouritesArePickedWalkedByTheKeysAndDeletedByChoice() throws Exception {
        FavoriteCallPopUp popUp = Robolectric.buildActivity(FavoriteCallPopUp.class).setup().get();
        shadowOf(popUp).clickMenuItem(R.id.menu_add_contact);
        // The picker is asked to allow at most 5 contacts. The default of 0 makes the check fail
        // if the extra is absent.
        assertEquals(5, shadowOf(popUp).peekNextStartedActivityForResult().intent.getIntExtra("max_selectable_count", 0));
        pick(popUp, 0, 1);
        assertEquals("(Ann,Bob)", AddressUtil.favoriteCallContactsName(Host.app()));

        // Switches speed dial to favourites, so the broadcast walks the list instead of dialling.
        PreferenceHelper.instance(Host.app()).putSpeedDialMode(Host.app().getResources().getInteger(R.integer.speed_dial_favorite_call));
        ShadowTextToSpeech tts = Host.startMainService();
        Host.app().sendBroadcast(new Intent(Host.app().getString(R.string.action_speed_dial)));
        assertEquals("Ann", Host.spoken(tts, 1).get(0));
        Host.app().sendBroadcast(new Intent(Host.app().getString(R.string.action_next)));
        // The first press speaks the first favourite, and next moves on to the second.
        assertEquals("Bob", Host.spoken(tts, 2).get(1));

        // The first delete click enters selection mode. The row tap selects Ann, the action bar
        // shows the count, and the second delete click removes the selection.
        shadowOf(popUp).clickMenuItem(R.id.menu_delete_contact);
        shadowOf((ListView) popUp.findViewById(android.R.id.list)).performItemClick(0);
        assertEquals("1 selected", ((TextView) popUp.getActionBar().getCustomView().findViewById(R.id.text_selected)).getText().toString());
        shadowOf(popUp).clickMenuItem(R.id.menu_delete_contact);
        // Lets queued main-thread work run before the remaining names are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("(Bob)", AddressUtil.favoriteCallContactsName(Host.app()));
    }
}
