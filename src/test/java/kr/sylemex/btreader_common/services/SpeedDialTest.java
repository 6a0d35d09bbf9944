/*
 * Tests the headset's speed-dial actions against the main service, sent through Host.send. In
 * favourites mode the first press speaks the first contact, next and previous wrap around the
 * list, and a second press calls the current contact. Call-history mode speaks a caller's name, or
 * spells an unnamed number digit by digit. The mode lapses after ten seconds, after which next
 * speaks the time instead.
 */
package kr.sylemex.btreader_common.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import kr.sylemex.btreader_common.Host;
import kr.sylemex.btreader_common.R;
import kr.sylemex.btreader_common.utils.PreferenceHelper;

/** Speed dial from the headset's key, in the favourites and call history modes. */
@RunWith(RobolectricTestRunner.class)
public class SpeedDialTest {

    /**
     * A JSON array of strings, each holding one contact object with id, name and phone, in the
     * order Ann, Bob, Cy.
     */
    private static final String FAVOURITES = "[\"{\\\"id\\\":\\\"7\\\",\\\"name\\\":\\\"Ann\\\",\\\"phone\\\":\\\"5551234\\\"}\","
            + "\"{\\\"id\\\":\\\"8\\\",\\\"name\\\":\\\"Bob\\\",\\\"phone\\\":\\\"5550000\\\"}\","
            + "\"{\\\"id\\\":\\\"9\\\",\\\"name\\\":\\\"Cy\\\",\\\"phone\\\":\\\"5559999\\\"}\"]";

    private PreferenceHelper _preferences;
    private ShadowTextToSpeech _tts;

    @Before
    public void setUp() throws Exception {
        Host.freshProcess();
        Host.connectHeadset("LGHBS730");
        _preferences = PreferenceHelper.instance(Host.app());
        _tts = Host.startMainService();
    }

    /**
     * Takes a resource id and stores that integer resource's value as the speed-dial mode.
     */
    private void mode(int mode) {
        _preferences.putSpeedDialMode(Host.app().getResources().getInteger(mode));
    }

    @Test
    public void favouritesAreWalkedBothWaysAndASecondPressCalls() throws Exception {
        mode(R.integer.speed_dial_favorite_call);
        Host.send(R.string.action_speed_dial);
        // No favourites have been stored yet, so the prompt for choosing a contact is spoken.
        assertEquals(Host.app().getString(R.string.no_selected_speed_dial_contact), Host.spoken(_tts, 1).get(0));

        _preferences.putSpeedDialSelectedContacts(FAVOURITES);
        Host.send(R.string.action_speed_dial);
        assertEquals("Ann", Host.spoken(_tts, 2).get(1));
        Host.send(R.string.action_prev);
        // Previous from Ann, index 0, wraps to the last entry, Cy. Next then wraps back to Ann and
        // moves on to Bob.
        assertEquals("Cy", Host.spoken(_tts, 3).get(2));
        Host.send(R.string.action_next);
        assertEquals("Ann", Host.spoken(_tts, 4).get(3));
        Host.send(R.string.action_next);
        assertEquals("Bob", Host.spoken(_tts, 5).get(4));

        // A press while already in the mode calls the current contact, Bob, after saying so.
        Host.send(R.string.action_speed_dial);
        assertEquals("tel:5550000", Host.callAfterSpeaking(_tts, 6));
        assertEquals("Calling Bob", _tts.getSpokenTextList().get(5));
    }

    @Test
    public void callHistoryNamesACallerOrSpellsTheNumberAndSaysWhenThereIsNone() throws Exception {
        mode(R.integer.speed_dial_call_history);
        // An empty call log gives the no-history message.
        Host.provide("call_log");
        Host.send(R.string.action_speed_dial);
        assertEquals(Host.app().getString(R.string.no_recent_call_history), Host.spoken(_tts, 1).get(0));

        // Each row is name and number. The first row has no name, so its number is spelled.
        Host.provide("call_log", new String[] { null, "5550000" }, new String[] { "Bob", "5551111" });
        Host.send(R.string.action_speed_dial);
        // Each digit of 5550000 is followed by a space, including the last.
        assertEquals("5 5 5 0 0 0 0 ", Host.spoken(_tts, 2).get(1));
        Host.send(R.string.action_next);
        assertEquals("Bob", Host.spoken(_tts, 3).get(2));
    }

    @Test
    public void theModeEndsByItselfAfterTenSeconds() throws Exception {
        mode(R.integer.speed_dial_favorite_call);
        _preferences.putSpeedDialSelectedContacts(FAVOURITES);
        Host.send(R.string.action_speed_dial);
        assertEquals("Ann", Host.spoken(_tts, 1).get(0));

        // Sleeps past the ten-second limit in real time. The next action then falls outside speed
        // dial and speaks the time.
        Thread.sleep(10500);
        Host.send(R.string.action_next);
        assertTrue(Host.spoken(_tts, 2).get(1).startsWith("It is"));
    }
}
