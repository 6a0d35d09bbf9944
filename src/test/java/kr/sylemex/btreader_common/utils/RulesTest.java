/*
 * Tests three rules through their public calls, each on a fresh process: PreferenceHelper's
 * spoken-message queue, how BluetoothUtil judges a connected headset from its name, and
 * multi-selection and deletion in FavoriteCallAdapter. The queue test pushes more messages than
 * the queue holds and then reads past its end. The headset test connects headsets by name through
 * Host and reads the listener's two flags. The adapter test mixes taps outside and inside the
 * choice mode.
 */
package kr.sylemex.btreader_common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.sylemex.btreader_common.Host;
import kr.sylemex.btreader_common.adapters.FavoriteCallAdapter;
import kr.sylemex.btreader_common.beans.ContactBean;
import kr.sylemex.btreader_common.listeners.OnCheckBluetoothHeadsetConnectedListener;

/** The rules the jobs rest on: the message queue, the headset names, deleting favourites. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private PreferenceHelper _preferences;

    @Before
    public void setUp() throws Exception {
        Host.freshProcess();
        _preferences = PreferenceHelper.instance(Host.app());
    }

    @Test
    public void theQueueKeepsTheTenNewestNewestFirst() {
        for (int i = 1; i <= 12; i++) {
            _preferences.pushTTSQueue("SMS/MMS", "indi_noti_sms", "m" + i);
        }
        List<String> read = new ArrayList<String>();
        // Twelve pushes leave the ten newest, m12 down to m3. Eleven reads then walk those ten
        // newest first, and the eleventh wraps back to m12.
        for (int i = 0; i < 11; i++) {
            read.add(_preferences.popLastTTSMsg());
            _preferences.increaseTTSQueueIndex(1);
        }
        assertEquals(Arrays.asList("m12", "m11", "m10", "m9", "m8", "m7", "m6", "m5", "m4", "m3", "m12"), read);

        // After the eleven reads the position is back at m12, so without a reset the next pop
        // would give m11. Getting m13 shows that a push moves the read position to the message
        // just pushed.
        _preferences.pushTTSQueue("SMS/MMS", "indi_noti_sms", "m13");
        assertEquals("a new message moves the read position back to it", "m13", _preferences.popLastTTSMsg());
    }

    /** What BluetoothUtil makes of a headset of this name: LG, GAIA. */
    private static boolean[] check(String name) {
        Host.connectHeadset(name);
        // The array lets the anonymous listener hand back both flags. They only change if
        // BluetoothUtil calls the listener before isHeadsetConnected returns; otherwise check
        // reports false, false.
        final boolean[] result = new boolean[2];
        BluetoothUtil.isHeadsetConnected(Host.app(), new OnCheckBluetoothHeadsetConnectedListener() {
            public void onCheckedConnectionState(boolean isHeadsetConnected, boolean isSupportGaia, String deviceName, String deviceAddress) {
                result[0] = isHeadsetConnected;
                result[1] = isSupportGaia;
            }
        });
        return result;
    }

    @Test
    public void headsetNamesDecideLgGaiaAndOneKey() {
        assertTrue(Arrays.equals(new boolean[] { true, false }, check("LG HBS730")));
        assertTrue(Arrays.equals(new boolean[] { true, true }, check("LG HBS750")));
        assertTrue(Arrays.equals(new boolean[] { false, false }, check("Other Headset")));
        // isOneKeyHeadsetConnected takes no headset, so its answer follows the last headset
        // checked: false after Other Headset, true after LG HBS850.
        assertFalse(BluetoothUtil.isOneKeyHeadsetConnected());
        assertTrue(Arrays.equals(new boolean[] { true, true }, check("LG HBS850")));
        assertTrue(BluetoothUtil.isOneKeyHeadsetConnected());

        // With every headset allowed, an unknown name counts as connected but still not as GAIA,
        // while a headset with a null name is still rejected.
        _preferences.putEnableAllHeadset(true);
        assertTrue(Arrays.equals(new boolean[] { true, false }, check("Other Headset")));
        assertTrue(Arrays.equals(new boolean[] { false, false }, check(null)));
    }

    @Test
    public void deletingSeveralFavouritesRemovesExactlyTheChosenRows() {
        FavoriteCallAdapter adapter = new FavoriteCallAdapter(Host.app());
        for (String name : new String[] { "A", "B", "C", "D", "E" }) {
            adapter.add(new ContactBean(Host.app(), name, name, "555"));
        }
        adapter.select(1);
        assertEquals("outside the choice mode a tap selects nothing", 0, adapter.selectedCount());

        adapter.toggleChoiceMode();
        // Selecting 3, 1, 2 and then 2 again leaves rows 1 and 3 chosen, because the second tap on
        // 2 clears it. B and D are therefore deleted.
        adapter.select(3);
        adapter.select(1);
        adapter.select(2);
        adapter.select(2);
        assertEquals(2, adapter.selectedCount());
        adapter.deleteSelectedContact();

        List<String> left = new ArrayList<String>();
        for (ContactBean contact : adapter.contacts()) {
            left.add(contact.getName());
        }
        assertEquals(Arrays.asList("A", "C", "E"), left);

        adapter.selectAll();
        assertTrue(adapter.isSelectAll());
        adapter.deselectAll();
        assertFalse(adapter.isSelectAll());
    }
}
