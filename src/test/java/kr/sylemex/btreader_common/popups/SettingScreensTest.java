/*
 * Robolectric tests for the setting pop-ups and for the dialogs opened from main-screen rows, each
 * checking the stored preference and the text shown after a choice. setUp connects a headset and
 * takes the preference handle. tapRow() clicks a box's parent row, waitForRows() polls until a
 * list shows a given number of rows, and dialogOf() opens the dialog of a main-screen row. Dialog
 * buttons are reached through Host.dialogButton(), engine start-up through Host.systemTts(), and
 * ShadowDialog.getLatestDialog() gives the dialog just shown. Some tests recreate a screen and
 * check that an open dialog or a pick survives.
 */
package kr.sylemex.btreader_common.popups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import kr.sylemex.btreader_common.Host;
import kr.sylemex.btreader_common.R;
import kr.sylemex.btreader_common.activities.MainActivity;
import kr.sylemex.btreader_common.utils.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

    private PreferenceHelper _preferences;

    @Before
    public void setUp() throws Exception {
        Host.freshProcess();
        Host.connectHeadset("LGHBS730");
        _preferences = PreferenceHelper.instance(Host.app());
    }

    private static void tapRow(Activity screen, int box) {
        ((View) screen.findViewById(box).getParent()).performClick();
        // Idling lets work posted by the click, such as showing a dialog, run before the caller
        // checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForRows(final ListView list, final int count) throws Exception {
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A null adapter counts as not ready, and the count must match exactly, so a
                // filtered list is only accepted when count asks for that size.
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
    }

    /** The main screen with the dialog of the given row open. */
    private static MainActivity dialogOf(int row) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(row).performClick();
        // The looper is idled so that the row's dialog is shown before getLatestDialog() is used.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void socialAppsAskForNotificationAccessBeforeTheyAreSaved() {
        SNSSettingPopUp popUp = Robolectric.buildActivity(SNSSettingPopUp.class).setup().get();
        // Ticking Facebook and pressing OK shows a request for notification access instead of
        // saving the choice.
        tapRow(popUp, R.id.chk_facebook);
        popUp.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Host.app().getString(R.string.notiservice_msg),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_message)).getText().toString());
        Host.dialogButton(R.id.btn_ok).performClick();
        // The dialog's OK starts the listener settings for a result, and Facebook stays unsaved
        // while that screen is open.
        Intent settings = shadowOf(popUp).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", settings.getAction());
        assertFalse(_preferences.isReadFacebook());

        // A component of this package is listed in the secure setting; with that in place, even a
        // RESULT_CANCELED return saves Facebook and closes the pop-up.
        Settings.Secure.putString(Host.app().getContentResolver(), "enabled_notification_listeners", Host.app().getPackageName() + "/x");
        shadowOf(popUp).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(_preferences.isReadFacebook());
        assertTrue(popUp.isFinishing());

        // With access already listed, ticking Twitter saves it at once and the pop-up closes
        // without a dialog.
        SNSSettingPopUp again = Robolectric.buildActivity(SNSSettingPopUp.class).setup().get();
        tapRow(again, R.id.chk_twitter);
        again.findViewById(R.id.btn_ok).performClick();
        assertTrue(_preferences.isReadTwitter());
        assertTrue(again.isFinishing());
    }

    @Test
    public void speedDialModeIsSavedAndItsContactsScreenOpened() {
        SpeedDialSettingPopUp popUp = Robolectric.buildActivity(SpeedDialSettingPopUp.class).setup().get();
        tapRow(popUp, R.id.chk_favorite_call);
        // Favourites is mode 1 and opens its contacts screen; call history, below, is mode 2 and
        // opens nothing.
        assertEquals(1, _preferences.speedDialMode());
        assertEquals(FavoriteCallPopUp.class.getName(), shadowOf(popUp).getNextStartedActivity().getComponent().getClassName());

        tapRow(popUp, R.id.chk_call_history);
        assertEquals(2, _preferences.speedDialMode());
        assertNull(shadowOf(popUp).getNextStartedActivity());
    }

    @Test
    public void aVibrationPatternIsSavedAndShown() {
        VibratePatternSettingPopUp popUp = Robolectric.buildActivity(VibratePatternSettingPopUp.class).setup().get();
        popUp.findViewById(R.id.layout_sms).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Item 2 in the list is stored as 2 and shown as Long.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list)).performItemClick(2);
        Host.dialogButton(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, _preferences.vibrateSMS());
        assertEquals("Long", ((TextView) popUp.findViewById(R.id.text_sms)).getText().toString());
    }

    @Test
    public void anOpenVibrationDialogComesBackWithItsScreenAndSavesItsKind() {
        ActivityController<VibratePatternSettingPopUp> screen = Robolectric.buildActivity(VibratePatternSettingPopUp.class).setup();
        screen.get().findViewById(R.id.layout_messenger).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen is recreated while the messenger dialog is open; the dialog comes back, and a
        // pick on it is saved for the messenger kind.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list)).performItemClick(2);
        Host.dialogButton(R.id.btn_ok).performClick();

        assertEquals(2, _preferences.vibrateMessenger());
    }

    @Test
    public void severalContactsArePickedUpToTheLimitWithSearch() throws Exception {
        // Each contact is given as id, name and phone.
        Host.contacts(new String[] { "7", "Ann", "5551234" }, new String[] { "8", "Bob", "5550000" }, new String[] { "9", "Cy", "5559999" });
        // The pick limit of 2 comes in through the intent.
        Intent request = new Intent(Host.app(), SelectContactPopup.class).putExtra("max_selectable_count", 2);
        SelectContactPopup picker = Robolectric.buildActivity(SelectContactPopup.class, request).setup().get();
        ListView list = (ListView) picker.findViewById(android.R.id.list);
        SearchView search = (SearchView) picker.findViewById(R.id.searchView1);
        waitForRows(list, 3);

        // The query Bo leaves one row, Bob, which is picked; clearing the query brings back all
        // three rows.
        search.setQuery("Bo", false);
        waitForRows(list, 1);
        shadowOf(list).performItemClick(0);
        search.setQuery("", false);
        waitForRows(list, 3);
        // Row 0 is Ann. Row 2 would be a third pick over the limit of 2, so it is refused with a
        // toast.
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(2);
        assertEquals(Host.app().getString(R.string.up_to_5_contacts_can_be_selected), ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.btn_ok).performClick();

        // The result lists picks in the order they were made: Bob from the search, then Ann with
        // phone 5551234.
        JSONArray picked = new JSONArray(shadowOf(picker).getResultIntent().getStringExtra("contact"));
        assertEquals(2, picked.length());
        assertEquals("Bob", picked.getJSONObject(0).getString("name"));
        assertEquals("5551234", picked.getJSONObject(1).getString("phone"));
    }

    @Test
    public void aRecreatedPickerHandsBackWhatIsPickedOnIt() throws Exception {
        Host.contacts(new String[] { "7", "Ann", "5551234" }, new String[] { "8", "Bob", "5550000" });
        Intent request = new Intent(Host.app(), SelectContactPopup.class).putExtra("max_selectable_count", 2);
        ActivityController<SelectContactPopup> controller = Robolectric.buildActivity(SelectContactPopup.class, request).setup();
        // The picker is recreated before any pick, and it must still list both contacts and hand
        // back the one picked.
        controller.recreate();
        SelectContactPopup picker = controller.get();
        ListView list = (ListView) picker.findViewById(android.R.id.list);
        waitForRows(list, 2);
        // Row 1 is Bob.
        shadowOf(list).performItemClick(1);
        picker.findViewById(R.id.btn_ok).performClick();

        JSONArray picked = new JSONArray(shadowOf(picker).getResultIntent().getStringExtra("contact"));
        assertEquals(1, picked.length());
        assertEquals("Bob", picked.getJSONObject(0).getString("name"));
    }

    @Test
    public void theBeepDialogSavesTheChosenSound() {
        MainActivity main = dialogOf(R.id.layout_sound_selection);
        // The second sound row saves sound2, and the main row then reads Beep 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_sound_2).performClick();
        Host.dialogButton(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("sound2", _preferences.beepSound());
        assertEquals("Beep 2", ((TextView) main.findViewById(R.id.text_sound_description)).getText().toString());
    }

    @Test
    public void theVoiceSpeedDialogPreviewsTheChosenRateAndSavesIt() throws Exception {
        ShadowTextToSpeech tts = Host.startMainService();
        AudioManager audio = (AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Music is set to full volume so the test can check afterwards that the preview restores
        // it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        dialogOf(R.id.layout_voice_speed);
        // The slow row previews a fixed sentence at rate 80.
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_slow).performClick();
        // Task by task, so that the rate is read before the engine tells the app it is done.
        for (int task = 0; task < 50 && tts.getSpokenTextList().isEmpty(); task++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }

        assertEquals("This is Headset Message Reader, version 1.0.", tts.getLastSpokenText());
        // The rate given to the engine is read by reflection from the mParams field of the last
        // instance.
        android.os.Bundle params = ReflectionHelpers.getField(ShadowTextToSpeech.getLastTextToSpeechInstance(), "mParams");
        assertEquals(80, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        Host.dialogButton(R.id.btn_ok).performClick();
        assertEquals(80, _preferences.voiceSpeed());
        // Four virtual seconds let the preview end and the volume come back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("music is back at full volume after the preview", max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void theEngineDialogSavesTheChoiceAndTheServiceMakesThatEngine() throws Exception {
        Host.installSystemTtsEngine();
        // There are now two engines: the default Example TTS and Other TTS.
        Host.installSystemTtsEngine("com.other.tts", "Other TTS");
        Host.startMainService();
        dialogOf(R.id.layout_tts_setting);
        Host.systemTts();
        ListView engines = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        waitForRows(engines, 2);
        // The test does not fix the order of the adapter's rows, so the index of Other TTS is
        // worked out from the text of row 0: 0 if it is there, else 1.
        int other = ((TextView) engines.getAdapter().getView(0, null, engines).findViewById(android.R.id.text1))
                .getText().toString().equals("Other TTS") ? 0 : 1;
        shadowOf(engines).performItemClick(other);
        Host.dialogButton(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("com.other.tts", _preferences.systemTTSPackageName());
        assertEquals("Other TTS", _preferences.systemTTSName());
        // The running service has made a new engine that requested that package, read by
        // reflection.
        assertEquals("com.other.tts", ReflectionHelpers.getField(ShadowTextToSpeech.getLastTextToSpeechInstance(), "mRequestedEngine"));
    }

    @Test
    public void theEngineDialogFallsBackToTheOnlyEngineAndSavesNothingWhenNoneStarted() throws Exception {
        Host.installSystemTtsEngine();
        _preferences.putIsUseSystemTTS(true);
        // The saved name belongs to an engine that is not installed.
        _preferences.putSystemTTSName("Removed TTS");
        MainActivity main = dialogOf(R.id.layout_tts_setting);
        Host.systemTts();
        waitForRows((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list), 1);
        // With one engine listed, OK saves that one, the default Example TTS.
        Host.dialogButton(R.id.btn_ok).performClick();
        assertEquals("Example TTS", _preferences.systemTTSName());

        main.findViewById(R.id.layout_tts_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // On the second opening the engine's init fails; OK only closes the dialog, and the saved
        // name stays as it was.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.ERROR);
        Host.dialogButton(R.id.btn_ok).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Example TTS", _preferences.systemTTSName());
    }
}
