/*
 * Stores and reads the app's settings and a short history of spoken messages through the inherited
 * get and put calls, each setting under its own fixed string key. Most settings are a write/read
 * pair whose read supplies a default when nothing is stored; some defaults come from app resources
 * through the held Context. Two groups of per-app read flags each have a bulk "all off" writer and
 * an "any on" check, and each pair must list the same keys. The message history is kept as one
 * JSON array string with the newest entry first, plus a separate stored index that the navigation
 * method moves and that each push resets to 0.
 */
package kr.sylemex.btreader_common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import kr.sylemex.btreader_common.R;
import kr.sylemex.btreader_common.beans.MessageBean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The string value of each key constant, not its Java name, is what gets passed to get and put, so
 * changing a string leaves values stored under the old string unreachable.
 */
public class PreferenceHelper extends BasePreferenceHelper {
    private static final String IS_USE_SYSTEM_TTS = "key_is_system_tts";
    private static final String SYSTEM_TTS_PACAKAGE_NAME = "key_is_system_pacakge";
    private static final String SYSTEM_TTS_NAME = "key_is_system_name";

    private static final String READ_WHEN_DISPLAY_OFF = "key_notification";
    private static final String IS_FIRST_RUN = "is_first_run";

    private static final String IS_READ_SERVICE_ON = "bt_read_on_off";

    private static final String READ_KAKAOTALK = "bt_read_kakao";
    private static final String READ_FACEBOOK_MESSENGER = "bt_read_facebook_messenger";
    private static final String READ_WHATSAPP = "bt_read_whats";
    private static final String READ_WECAHT = "bt_read_wechat";
    private static final String READ_MYPEOPLE = "bt_read_mypeople";
    private static final String READ_LINE = "bt_read_line";
    private static final String READ_QQ = "bt_read_qq";
    private static final String READ_HANGOUT = "bt_read_hangout";
    private static final String READ_KIK = "bt_read_kik";
    private static final String READ_TELEGRAM = "bt_read_telegram";
    private static final String READ_BBM = "bt_read_bbm";
    private static final String READ_GROUPME = "bt_read_groupme";

    private static final String READ_FACEBOOK = "bt_read_facebook";
    private static final String READ_TWITTER = "bt_read_twitter";
    private static final String READ_PATH = "bt_read_path";
    private static final String READ_SNAPCHAT = "bt_read_snapchat";
    private static final String READ_BETWEEN = "bt_read_between";
    private static final String READ_KAKAOSTORY = "bt_read_kakaostory";
    private static final String READ_INSTAGRAM = "bt_read_instagram";
    private static final String READ_BAND = "bt_read_band";
    private static final String READ_WEIBO = "bt_read_weibo";

    private static final String BEEP_ONLY = "bt_read_condition";
    private static final String BEEP_SOUND = "bt_beep_sound_v1";
    private static final String VOICE_SPEED = "voice_speed";
    private static final String SPEED_DIAL_MODE = "speed_dial_mode";
    private static final String SPEED_DIAL_SELECTED_CONTACT = "speed_dial_selected_contact_v1";
    /**
     * Contact selection uses two separate keys; the single and plural accessors read and write
     * independently, and neither converts the other's value.
     */
    private static final String SPEED_DIAL_SELECTED_CONTACTS = "speed_dial_selected_contacts_v2";

    /**
     * The history string and its index live under separate keys but must change together:
     * pushTTSQueue rewrites the array and then resets this index.
     */
    private static final String TTS_QUEUE_INDEX = "tts_queue_index";
    private static final String TTS_WORDS_QUEUE = "tts_words_queue_v3";

    private static final String VIBRATE_MESSENGER = "vibrate_messenger";
    private static final String VIBRATE_SMS = "vibrate_sms";
    private static final String VIBRATE_SNS = "vibrate_sns";

    private static final String SHOW_APP_ICON = "show_app_icon";

    private static final String ENABLE_ALL_HEADSET = "enable_all_headset_v1";

    private static final String TOGGLE_APP_STOP = "toggle_app_stop";

    private static final String REDUCE_VOLUME_WHEN_MUSIC_PLAYING = "reduce_volume_when_music_playing";

    /**
     * Builds a new helper on every call and caches nothing, so separate callers share state only
     * through what get and put store.
     */
    public static synchronized PreferenceHelper instance(Context context) {
        return new PreferenceHelper(context);
    }

    private PreferenceHelper(Context context) {
        super(context);
        // Kept for resource lookups that supply defaults: voice speed, beep sound, speed dial mode
        // and the vibrate patterns.
        _context = context;
    }

    /**
     * Read-and-clear flag: the first call finds nothing stored, returns true and immediately
     * stores false, so every later call returns false, even within the same run; call it once and
     * keep the result.
     */
    public boolean isFirstRun() {
        boolean isFirstRun = get(IS_FIRST_RUN, true);
        put(IS_FIRST_RUN, false);

        return isFirstRun;
    }

    public void putIsReadServiceOn(boolean isReadServiceOn) {
        put(IS_READ_SERVICE_ON, isReadServiceOn);
    }

    public boolean isReadServiceOn() {
        // Defaults to true, so the read service counts as on until false is stored.
        return get(IS_READ_SERVICE_ON, true);
    }

    public void putVoiceSpeed(int speed) {
        put(VOICE_SPEED, speed);
    }

    public int voiceSpeed() {
        // With no stored value, the default is the resource integer speed_normal_value, looked up
        // again on each call.
        return get(VOICE_SPEED, _context.getResources().getInteger(R.integer.speed_normal_value));
    }

    public void putBeepSound(String soundName) {
        put(BEEP_SOUND, soundName);
    }

    @SuppressLint("DefaultLocale")
    public String beepSound() {
        String soundName = get(BEEP_SOUND);

        // TextUtils.isEmpty covers both a missing (null) and an empty stored name.
        if (TextUtils.isEmpty(soundName)) {
            // Falls back to the sound_1_tag resource string and writes it back, so later calls
            // read the stored name instead of the resource.
            soundName = _context.getString(R.string.sound_1_tag);

            putBeepSound(soundName);
        }

        return soundName;
    }

    /**
     * Clears the same nine SNS flags that isReadSNSOn checks; a new SNS flag must be added to both
     * methods, or the bulk off and the "any on" check will disagree.
     */
    public void putReadAllSNSOff() {
        putReadFacebook(false);
        putReadTwitter(false);

        putReadPath(false);
        putReadSnapchat(false);
        putReadBetween(false);

        putReadKakaoStory(false);
        putReadInstagram(false);
        putReadBand(false);

        putReadWeibo(false);
    }

    /**
     * Short-circuits on the first flag that is on; every SNS flag defaults to false, so this
     * returns false when nothing is stored.
     */
    public boolean isReadSNSOn() {
        return isReadFacebook()
                || isReadTwitter()

                || isReadPath()
                || isReadSnapchat()
                || isReadBetween()

                || isReadKakaoStory()
                || isReadInstagram()
                || isReadBand()

                || isReadWeibo();
    }

    /**
     * Every per-app read flag below is a plain write/read pair whose read returns false when
     * nothing is stored.
     */
    public void putReadFacebook(boolean isOn) {
        put(READ_FACEBOOK, isOn);
    }

    public boolean isReadFacebook() {
        return get(READ_FACEBOOK, false);
    }

    public void putReadTwitter(boolean isOn) {
        put(READ_TWITTER, isOn);
    }

    public boolean isReadTwitter() {
        return get(READ_TWITTER, false);
    }

    public void putReadPath(boolean isOn) {
        put(READ_PATH, isOn);
    }

    public boolean isReadPath() {
        return get(READ_PATH, false);
    }

    public void putReadSnapchat(boolean isOn) {
        put(READ_SNAPCHAT, isOn);
    }

    public boolean isReadSnapchat() {
        return get(READ_SNAPCHAT, false);
    }

    public void putReadBetween(boolean isOn) {
        put(READ_BETWEEN, isOn);
    }

    public boolean isReadBetween() {
        return get(READ_BETWEEN, false);
    }

    public void putReadKakaoStory(boolean isOn) {
        put(READ_KAKAOSTORY, isOn);
    }

    public boolean isReadKakaoStory() {
        return get(READ_KAKAOSTORY, false);
    }

    public void putReadInstagram(boolean isOn) {
        put(READ_INSTAGRAM, isOn);
    }

    public boolean isReadInstagram() {
        return get(READ_INSTAGRAM, false);
    }

    public void putReadBand(boolean isOn) {
        put(READ_BAND, isOn);
    }

    public boolean isReadBand() {
        return get(READ_BAND, false);
    }

    public void putReadWeibo(boolean isOn) {
        put(READ_WEIBO, isOn);
    }

    public boolean isReadWeibo() {
        return get(READ_WEIBO, false);
    }

    /**
     * Clears the twelve messenger flags that isReadMessangerOn checks; keep both lists identical
     * when adding or removing a messenger.
     */
    public void putReadAllMessengerOff() {
        putReadKakaotalk(false);
        putReadFacebookMessenger(false);
        putReadWhatsapp(false);
        putReadWechat(false);
        putReadMyPeople(false);
        putReadLine(false);
        putReadQQ(false);
        putReadHangout(false);
        putReadKik(false);
        putReadTelegram(false);
        putReadBBM(false);
        putReadGroupMe(false);
    }

    /**
     * Returns false only when all twelve messenger flags are off or unset, and stops at the first
     * one that is on.
     */
    public boolean isReadMessangerOn() {
        return isReadKakaotalk()
                || isReadFacebookMessenger()
                || isReadWhatapp()
                || isReadWechat()
                || isReadMyPeople()
                || isReadLine()
                || isReadQQ()
                || isReadHangout()
                || isReadKik()
                || isReadTelegram()
                || isReadBBM()
                || isReadGroupMe();
    }

    public void putReadKakaotalk(boolean isOn) {
        put(READ_KAKAOTALK, isOn);
    }

    public boolean isReadKakaotalk() {
        return get(READ_KAKAOTALK, false);
    }

    public void putReadFacebookMessenger(boolean isOn) {
        put(READ_FACEBOOK_MESSENGER, isOn);
    }

    public boolean isReadFacebookMessenger() {
        return get(READ_FACEBOOK_MESSENGER, false);
    }

    public void putReadWhatsapp(boolean isOn) {
        put(READ_WHATSAPP, isOn);
    }

    public boolean isReadWhatapp() {
        return get(READ_WHATSAPP, false);
    }

    public void putReadWechat(boolean isOn) {
        put(READ_WECAHT, isOn);
    }

    public boolean isReadWechat() {
        return get(READ_WECAHT, false);
    }

    public void putReadMyPeople(boolean isOn) {
        put(READ_MYPEOPLE, isOn);
    }

    public boolean isReadMyPeople() {
        return get(READ_MYPEOPLE, false);
    }

    public void putReadLine(boolean isOn) {
        put(READ_LINE, isOn);
    }

    public boolean isReadLine() {
        return get(READ_LINE, false);
    }

    public void putReadQQ(boolean isOn) {
        put(READ_QQ, isOn);
    }

    public boolean isReadQQ() {
        return get(READ_QQ, false);
    }

    public void putReadHangout(boolean isOn) {
        put(READ_HANGOUT, isOn);
    }

    public boolean isReadHangout() {
        return get(READ_HANGOUT, false);
    }

    public void putReadKik(boolean isOn) {
        put(READ_KIK, isOn);
    }

    public boolean isReadKik() {
        return get(READ_KIK, false);
    }

    public void putReadTelegram(boolean isOn) {
        put(READ_TELEGRAM, isOn);
    }

    public boolean isReadTelegram() {
        return get(READ_TELEGRAM, false);
    }

    public void putReadBBM(boolean isOn) {
        put(READ_BBM, isOn);
    }

    public boolean isReadBBM() {
        return get(READ_BBM, false);
    }

    public void putReadGroupMe(boolean isOn) {
        put(READ_GROUPME, isOn);
    }

    public boolean isReadGroupMe() {
        return get(READ_GROUPME, false);
    }

    public void putReadWhenDisplayOff(boolean isRead) {
        put(READ_WHEN_DISPLAY_OFF, isRead);
    }

    public boolean isReadWhenDisplayOff() {
        return get(READ_WHEN_DISPLAY_OFF, false);
    }

    public void putBeepOnly(boolean isBeepOnly) {
        put(BEEP_ONLY, isBeepOnly);
    }

    public boolean isBeepOnly() {
        return get(BEEP_ONLY, false);
    }

    public void putIsUseSystemTTS(boolean isUse) {
        put(IS_USE_SYSTEM_TTS, isUse);
    }

    public boolean isUseSystemTTS() {
        return get(IS_USE_SYSTEM_TTS, false);
    }

    public void putSystemTTSName(String name) {
        put(SYSTEM_TTS_NAME, name);
    }

    public String systemTTSName() {
        // Returns the stored name as is; unlike beepSound, it neither substitutes a default nor
        // writes one back.
        return get(SYSTEM_TTS_NAME);
    }

    public void putSystemTTSPackageName(String name) {
        put(SYSTEM_TTS_PACAKAGE_NAME, name);
    }

    public String systemTTSPackageName() {
        return get(SYSTEM_TTS_PACAKAGE_NAME);
    }

    public void putSpeedDialMode(int mode) {
        put(SPEED_DIAL_MODE, mode);
    }

    public int speedDialMode() {
        // When unset, defaults to the speed_dial_direct_dial resource integer.
        return get(SPEED_DIAL_MODE, _context.getResources().getInteger(R.integer.speed_dial_direct_dial));
    }

    public void putSpeedDialSelectedContact(String info) {
        put(SPEED_DIAL_SELECTED_CONTACT, info);
    }

    public String speedDialSelectedContact() {
        return get(SPEED_DIAL_SELECTED_CONTACT);
    }

    public void putSpeedDialSelectedContacts(String info) {
        put(SPEED_DIAL_SELECTED_CONTACTS, info);
    }

    public String speedDialSelectedContacts() {
        return get(SPEED_DIAL_SELECTED_CONTACTS);
    }

    /**
     * Caps the history at ten by removing the last (oldest) entry once ten or more are stored. A
     * full list of ten therefore becomes the new message at index 0, followed by the previous
     * entries 0 through 8.
     */
    public void pushTTSQueue(String appName, String iconResName, String msg) {
        ArrayList<MessageBean> queue = ttsQueue();

        if (queue.size() >= 10) {
            queue.remove(queue.size() - 1);
        }

        MessageBean message = new MessageBean(appName, iconResName, msg);

        JSONArray array = new JSONArray();

        // The new message goes in first so that index 0 is always the newest, which the index
        // reset below relies on.
        array.put(message.toJsonObject());

        for (MessageBean bean : queue) {
            array.put(bean.toJsonObject());
        }

        // The whole array is rewritten as one string; no entry is stored on its own.
        put(TTS_WORDS_QUEUE, array.toString());

        // The index returns to 0, so the next read gives the message just pushed.
        resetTTSQueueIndex();
    }

    /**
     * Reads the text of the entry at the stored index without removing anything, leaving both
     * queue and index unchanged; returns null when the history is empty.
     */
    public String popLastTTSMsg() {
        String msg = null;
        ArrayList<MessageBean> queue = ttsQueue();

        if (!queue.isEmpty()) {
            int index = ttsQueueIndex();
            MessageBean bean = queue.get(index);
            msg = bean.message;
        }

        return msg;
    }

    /**
     * Same lookup as popLastTTSMsg but returns the whole bean rather than just its message text,
     * or null for an empty history.
     */
    public MessageBean popLastTTSMessageBean() {
        MessageBean result = null;
        ArrayList<MessageBean> queue = ttsQueue();

        if (!queue.isEmpty()) {
            int index = ttsQueueIndex();
            result = queue.get(index);
        }

        return result;
    }

    /**
     * Rebuilds the history in stored order, newest first; an unset or empty string gives an empty
     * list.
     */
    private ArrayList<MessageBean> ttsQueue() {
        ArrayList<MessageBean> result = new ArrayList<>();

        String queue = get(TTS_WORDS_QUEUE);

        if (!TextUtils.isEmpty(queue)) {
            try {
                JSONArray array = new JSONArray(queue);

                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject json = array.getJSONObject(i);
                    // Each element is turned back into text and rebuilt through MessageBean's
                    // string constructor.
                    MessageBean bean = new MessageBean(json.toString());

                    result.add(bean);
                }
            } catch (Exception e) {
                // On a parse failure, the trace is printed and the entries read so far are
                // returned, so a partly unreadable history yields a shorter list instead of an
                // exception.
                e.printStackTrace();
            }
        }

        return result;
    }

    private int ttsQueueIndex() {
        // Defaults to 0, the newest entry.
        return get(TTS_QUEUE_INDEX, 0);
    }

    /**
     * Adds the offset to the stored index and stores it; stepping past the oldest entry wraps to
     * the newest, and below the newest to the oldest.
     */
    public void increaseTTSQueueIndex(int add) {
        int index = get(TTS_QUEUE_INDEX, 0);
        index += add;

        ArrayList<MessageBean> ttsQueue = ttsQueue();

        // For a history of three entries, index 2 plus 1 gives 3, which is reset to 0; index 0
        // plus -1 gives -1, which becomes 2. A jump several steps past either end lands on 0 or
        // the last entry rather than wrapping by the remainder.
        if (index >= ttsQueue.size()) {
            index = 0;
        } else if (index < 0) {
            index = ttsQueue.size() - 1;
        }
        put(TTS_QUEUE_INDEX, index);
    }

    /**
     * Called only from pushTTSQueue, right after the new array is written.
     */
    private void resetTTSQueueIndex() {
        put(TTS_QUEUE_INDEX, 0);
    }

    public void putVibrateMessenger(int value) {
        put(VIBRATE_MESSENGER, value);
    }

    public int vibrateMessenger() {
        // All three vibrate settings share the vibrate_pattern_one resource value as their
        // default.
        return get(VIBRATE_MESSENGER, _context.getResources().getInteger(R.integer.vibrate_pattern_one));
    }

    public void putVibrateSMS(int value) {
        put(VIBRATE_SMS, value);
    }

    public int vibrateSMS() {
        return get(VIBRATE_SMS, _context.getResources().getInteger(R.integer.vibrate_pattern_one));
    }

    public void putVibrateSNS(int value) {
        put(VIBRATE_SNS, value);
    }

    public int vibrateSNS() {
        return get(VIBRATE_SNS, _context.getResources().getInteger(R.integer.vibrate_pattern_one));
    }

    /**
     * Showing the app icon, toggle app stop and reducing volume while music plays all default to
     * true, unlike most flags here; enabling all headsets defaults to false.
     */
    public void putShowAppIcon(boolean isShow) {
        put(SHOW_APP_ICON, isShow);
    }

    public boolean isShowAppIcon() {
        return get(SHOW_APP_ICON, true);
    }

    public void putEnableAllHeadset(boolean canUse) {
        put(ENABLE_ALL_HEADSET, canUse);
    }

    public boolean isEnableAllHeadset() {
        return get(ENABLE_ALL_HEADSET, false);
    }

    public void putToggleAppStop(boolean value) {
        put(TOGGLE_APP_STOP, value);
    }

    public boolean toggleAppStop() {
        return get(TOGGLE_APP_STOP, true);
    }

    public void putReduceVolumeWhenMusicPlaying(boolean value) {
        put(REDUCE_VOLUME_WHEN_MUSIC_PLAYING, value);
    }

    public boolean isReduceVolumeWhenMusicPlaying() {
        return get(REDUCE_VOLUME_WHEN_MUSIC_PLAYING, true);
    }

    /**
     * Set once in the constructor and used only to read resource values.
     */
    private Context _context;
}
