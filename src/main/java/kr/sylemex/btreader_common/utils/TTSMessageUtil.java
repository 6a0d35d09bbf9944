/*
 * Turns a notification's package name and text into a sentence to be spoken, and gives a spoken
 * form of the current time. makeTTSMsg picks a branch by package name, returns null early if that
 * source's read setting in PreferenceHelper is off, and resolves a title string and an icon
 * resource entry name. It then fills a localized template by replacing $name, $msg or $group
 * tokens, strips brackets and collapses double spaces. Only when title, icon and message are all
 * non-empty does it push them onto the TTS queue held by PreferenceHelper. isFromSNS is a separate
 * substring check over package names.
 */
package kr.sylemex.btreader_common.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.Locale;

import kr.sylemex.btreader_common.R;

/**
 * Stateless holder of static helpers; each call reads settings and resources from the Context it
 * is given.
 */
public class TTSMessageUtil {

    /**
     * Returns the text to speak, or null when the package is not handled, its setting is off, or
     * its branch cannot parse msg; pkgName and msg must be non-null because both are dereferenced
     * before any try block. Returning non-null also means the entry was queued, since every
     * non-null result comes from a branch that set title and icon.
     */
    public static String makeTTSMsg(Context ctx, String pkgName, String msg) {

        // title and icon are set only inside a matched branch, so an unmatched package leaves them
        // null and nothing is queued.
        String title = null;
        String icon = null;
        // Stays null unless a branch fills a template, so each early return below yields null.
        String ttsMsg = null;

        // Settings object used for the per-source read checks at the top of each branch.
        PreferenceHelper prefHelper = PreferenceHelper.instance(ctx);

        if (pkgName.equals("com.facebook.katana")) { // Facebook
            // A disabled source returns before title or icon are resolved, so nothing is pushed to
            // the queue.
            if (!prefHelper.isReadFacebook()) {
                return ttsMsg;
            }

            title = ctx.getString(R.string.title_facebook);
            // The icon is stored as the drawable's resource entry name string, not its numeric id.
            icon = ctx.getResources().getResourceEntryName(R.drawable.ic_facebook);

            try {
                // The accessibility check comes first; when it succeeds, the notification-listener
                // form is never tried, and when neither holds, ttsMsg stays null.
                if (SystemUtil.isContainedInAccessbility(ctx)) {
                    // Splits at the first colon only: "Ann: hi" gives name "Ann" and msg " hi",
                    // keeping the leading space for the template.
                    if (msg.contains(":")) {
                        int index = msg.indexOf(":");
                        String name = msg.substring(0, index);
                        msg = msg.substring(index + 1);
                        ttsMsg = ctx.getString(R.string.msg_read_facebook)
                                .replace("$name", name)
                                .replace("$msg", msg);
                    }
                } else if (SystemUtil.isContainedInNotificationListeners(ctx)) {
                    // Listener text carries no separate name, so the whole msg fills $msg.
                    ttsMsg = ctx.getString(R.string.msg_read_facebook2).replace("$msg", msg);
                }
            } catch (Exception e) {
            }
        } else if (pkgName.equals("com.twitter.android")) { // Twitter
            if (!prefHelper.isReadTwitter()) {
                return ttsMsg;
            }

            title = ctx.getString(R.string.title_twitter);
            icon = ctx.getResources().getResourceEntryName(R.drawable.ic_twitter);

            try {
                // A colon gives the named template; without one, text containing "@" uses the
                // plain template, and text with neither leaves ttsMsg null.
                if (msg.contains(":")) {
                    int index = msg.indexOf(":");
                    String name = msg.substring(0, index);
                    msg = msg.substring(index + 1);
                    ttsMsg = ctx.getString(R.string.msg_read_twitter_with_name)
                            .replace("$name", name)
                            .replace("$msg", msg);
                } else if (msg.contains("@")) {
                    ttsMsg = ctx.getString(R.string.msg_read_twitter).replace("$msg", msg);
                }
            } catch (Exception e) {
            }
        } else if (pkgName.equals("com.path")) {
            if (!prefHelper.isReadPath()) {
                return ttsMsg;
            }

            title = ctx.getString(R.string.title_path);
            icon = ctx.getResources().getResourceEntryName(R.drawable.ic_path);

            try {
                // Text without a colon yields null for this source.
                if (msg.contains(":")) {
                    int index = msg.indexOf(":");
                    String receiver = msg.substring(0, index);
                    msg = msg.substring(index + 1);

                    // A space in the part before the colon selects the comment template: "Ann Lee:
                    // hi" uses it, "Ann: hi" does not.
                    boolean isComment = receiver.contains(" ");
                    if (isComment) {
                        ttsMsg = ctx.getString(R.string.msg_read_path_comment)
                                .replace("$name", receiver)
                                .replace("$msg", msg);
                    } else {
                        ttsMsg = ctx.getString(R.string.msg_read_path)
                                .replace("$name", receiver)
                                .replace("$msg", msg);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (pkgName.equals("com.snapchat.android")) {
            if (!prefHelper.isReadSnapchat()) {
                return ttsMsg;
            }

            title = ctx.getString(R.string.title_snapchat);
            icon = ctx.getResources().getResourceEntryName(R.drawable.ic_snapchat);
            // No try block here, so an exception from getString or replace propagates to the
            // caller.
            ttsMsg = ctx.getString(R.string.msg_read_snapchat).replace("$msg", msg);
        } else if (pkgName.equals("kr.co.vcnc.android.couple")) { // Between
            if (!prefHelper.isReadBetween()) {
                return ttsMsg;
            }

            title = ctx.getString(R.string.title_between);
            icon = ctx.getResources().getResourceEntryName(R.drawable.ic_between);

            try {
                // Unlike several other branches, text without a colon still produces speech
                // through the nameless template.
                if (msg.contains(":")) {
                    int index = msg.indexOf(":");
                    String name = msg.substring(0, index);
                    msg = msg.substring(index + 1);
                    ttsMsg = ctx.getString(R.string.msg_read_between_with_name)
                            .replace("$name", name)
                            .replace("$msg", msg);
                } else {
                    ttsMsg = ctx.getString(R.string.msg_read_between).replace("$msg", msg);
                }
            } catch (Exception e) {
            }
        } else if (pkgName.equals("com.kakao.story")) { // KakaoStory
            if (!prefHelper.isReadKakaoStory()) {
                return ttsMsg;
            }

            title = ctx.getString(R.string.title_kakaostory);
            icon = ctx.getResources().getResourceEntryName(R.drawable.ic_kakaostory);
            // The raw notification text is spoken as-is, with no template.
            ttsMsg = msg;
        } else if (pkgName.equals("com.instagram.android")) { // Instagram
            if (!prefHelper.isReadInstagram()) {
                return ttsMsg;
            }

            title = ctx.getString(R.string.title_instagram);
            icon = ctx.getResources().getResourceEntryName(R.drawable.ic_instagram);
            ttsMsg = ctx.getString(R.string.msg_read_instagram).replace("$msg", msg);
        } else if (pkgName.equals("com.nhn.android.band")) { // Band
            if (!prefHelper.isReadBand()) {
                return ttsMsg;
            }

            title = ctx.getString(R.string.title_band);
            icon = ctx.getResources().getResourceEntryName(R.drawable.ic_band);

            try {
                if (msg.contains(":")) {
                    int index = msg.indexOf(":");
                    String user = msg.substring(0, index);
                    msg = msg.substring(index + 1);
                    ttsMsg = ctx.getString(R.string.msg_read_band_with_name)
                            .replace("$name", user)
                            .replace("$msg", msg);
                } else {
                    ttsMsg = ctx.getString(R.string.msg_read_band).replace("$msg", msg);
                }
            } catch (Exception e) {
            }
        } else if (pkgName.equals("com.sina.weibo")) { // Weibo
            if (!prefHelper.isReadWeibo()) {
                return ttsMsg;
            }

            title = ctx.getString(R.string.title_weibo);
            icon = ctx.getResources().getResourceEntryName(R.drawable.ic_weibo);

            // When a notification listener is registered, text without a colon is dropped and null
            // is returned; otherwise the whole text, colon or not, fills the template.
            if (SystemUtil.isContainedInNotificationListeners(ctx)) {
                if (!msg.contains(":")) {
                    return ttsMsg;
                }
            }

            ttsMsg = ctx.getString(R.string.msg_read_weibo).replace("$msg", msg);
        } else if (pkgName.equals("com.kakao.talk")) { // KakaoTalk
            if (!prefHelper.isReadKakaotalk()) {
                return ttsMsg;
            }

            title = ctx.getString(R.string.title_kakaotalk);
            icon = ctx.getResources().getResourceEntryName(R.drawable.ic_kakao);

            try {
                // The colon is tried first and the comma only as a fallback: "Ann, hi" gives name
                // "Ann" and msg " hi", while "Ann, Bo: hi" splits at the colon, giving name "Ann,
                // Bo".
                if (msg.contains(":")) {
                    int index = msg.indexOf(":");
                    String name = msg.substring(0, index);
                    msg = msg.substring(index + 1);
                    ttsMsg = ctx.getString(R.string.msg_read_kakaotalk)
                            .replace("$name", name)
                            .replace("$msg", msg);
                } else if (msg.contains(",")) {
                    int index = msg.indexOf(",");
                    String name = msg.substring(0, index);
                    msg = msg.substring(index + 1);
                    ttsMsg = ctx.getString(R.string.msg_read_kakaotalk)
                            .replace("$name", name)
                            .replace("$msg", msg);
                }
            } catch (Exception e) {
            }
        } else if (pkgName.equals("com.facebook.orca")) { // Facebook Messenger
            if (!prefHelper.isReadFacebookMessenger()) {
                return ttsMsg;
            }

            title = ctx.getString(R.string.title_facebook_messenger);
            icon = ctx.getResources().getResourceEntryName(R.drawable.ic_facebook_messenger);

            try {
                if (msg.contains(":")) {
                    int index = msg.indexOf(":");
                    String name = msg.substring(0, index);
                    msg = msg.substring(index + 1);
                    ttsMsg = ctx.getString(R.string.msg_read_facebook_messenger)
                            .replace("$name", name)
                            .replace("$msg", msg);
                }
            } catch (Exception e) {
            }
        } else if (pkgName.equals("com.whatsapp")) { // WHATSAPP
            if (!prefHelper.isReadWhatapp()) {
                return ttsMsg;
            }

            title = ctx.getString(R.string.title_whatsapp);
            icon = ctx.getResources().getResourceEntryName(R.drawable.ic_whatsapp);
            ttsMsg = ctx.getString(R.string.msg_read_whatsapp).replace("$name", msg);
        } else if (pkgName.equals("com.tencent.mm")) { // WECHAT
            if (!prefHelper.isReadWechat()) {
                return ttsMsg;
            }

            title = ctx.getString(R.string.title_wechat);
            icon = ctx.getResources().getResourceEntryName(R.drawable.ic_wechat);
            ttsMsg = ctx.getString(R.string.msg_read_wechat).replace("$msg", msg);
        } else if (pkgName.equals("net.daum.android.air")) { // MyPeople
            if (!prefHelper.isReadMyPeople()) {
                return ttsMsg;
            }

            title = ctx.getString(R.string.title_mypeople);
            icon = ctx.getResources().getResourceEntryName(R.drawable.ic_mypeople);

            try {
                if (msg.contains(":")) {
                    int index = msg.indexOf(":");
                    String name = msg.substring(0, index);
                    msg = msg.substring(index + 1);
                    ttsMsg = ctx.getString(R.string.msg_read_mypeople)
                            .replace("$name", name)
                            .replace("$msg", msg);
                }
            } catch (Exception e) {
            }
        } else if (pkgName.equals("jp.naver.line.android")) { // LINE
            if (!prefHelper.isReadLine()) {
                return ttsMsg;
            }

            title = ctx.getString(R.string.title_line);
            icon = ctx.getResources().getResourceEntryName(R.drawable.ic_line);

            try {
                if (msg.contains(":")) {
                    int index = msg.indexOf(":");
                    String name = msg.substring(0, index);
                    msg = msg.substring(index + 1);
                    ttsMsg = ctx.getString(R.string.msg_read_line)
                            .replace("$name", name)
                            .replace("$msg", msg);
                }
            } catch (Exception e) {
            }
        } else if (pkgName.contains("com.tencent.mobileqq")) { // QQ
            // This branch matches with contains rather than equals, so any package name containing
            // the string reaches it.
            if (!prefHelper.isReadQQ()) {
                return ttsMsg;
            }

            title = ctx.getString(R.string.title_qq);
            icon = ctx.getResources().getResourceEntryName(R.drawable.ic_qq);

            try {
                if (msg.contains(":")) {
                    int index = msg.indexOf(":");
                    String name = msg.substring(0, index);
                    msg = msg.substring(index + 1);
                    ttsMsg = ctx.getString(R.string.msg_read_qq)
                            .replace("$name", name)
                            .replace("$msg", msg);
                }
            } catch (Exception e) {
            }
        } else if (pkgName.equals("com.google.android.talk")) { // Hangouts
            if (!prefHelper.isReadHangout()) {
                return ttsMsg;
            }

            title = ctx.getString(R.string.title_hangout);
            icon = ctx.getResources().getResourceEntryName(R.drawable.ic_hangout);

            try {
                if (msg.contains(":")) {
                    int index = msg.indexOf(":");
                    String name = msg.substring(0, index);
                    msg = msg.substring(index + 1);
                    ttsMsg = ctx.getString(R.string.msg_read_hangout)
                            .replace("$name", name)
                            .replace("$msg", msg);
                }
            } catch (Exception e) {
            }
        } else if (pkgName.equals("kik.android")) { // Kik
            if (!prefHelper.isReadKik()) {
                return ttsMsg;
            }

            title = ctx.getString(R.string.title_kik);
            icon = ctx.getResources().getResourceEntryName(R.drawable.ic_kik);
            ttsMsg = ctx.getString(R.string.msg_read_kik).replace("$msg", msg);
        } else if (pkgName.equals("org.telegram.messenger")) { // Telegram
            if (!prefHelper.isReadTelegram()) {
                return ttsMsg;
            }

            title = ctx.getString(R.string.title_telegram);
            icon = ctx.getResources().getResourceEntryName(R.drawable.ic_telegram);

            // No try block in this branch; the template chosen depends on whether a colon exists
            // and whether an "@" appears before it.
            if (msg.contains(":")) {
                // group chats prefix the message with "name@group"
                if (msg.substring(0, msg.indexOf(":")).contains("@")) {
                    // An "@" after the colon does not count, since only the part before the first
                    // colon is tested.
                    int index = msg.indexOf(":");
                    String nameAndGroupName = msg.substring(0, index);
                    msg = msg.substring(index + 1);
                    // Splits at the first "@": "Ann@Team: hi" gives name "Ann", group "Team" and
                    // msg " hi".
                    int index2 = nameAndGroupName.indexOf("@");
                    String name = nameAndGroupName.substring(0, index2);
                    String groupName = nameAndGroupName.substring(index2 + 1);
                    ttsMsg = ctx.getString(R.string.msg_read_telegram_with_name_in_group_chat)
                            .replace("$name", name)
                            .replace("$group", groupName)
                            .replace("$msg", msg);
                } else {
                    int index = msg.indexOf(":");
                    String name = msg.substring(0, index);
                    msg = msg.substring(index + 1);
                    ttsMsg = ctx.getString(R.string.msg_read_telegram_with_name)
                            .replace("$name", name).replace("$msg", msg);
                }
            } else {
                // Text without any colon is spoken whole through the nameless template.
                ttsMsg = ctx.getString(R.string.msg_read_telegram)
                        .replace("$msg", msg);
            }
        } else if (pkgName.equals("com.bbm")) {
            if (!prefHelper.isReadBBM()) {
                return ttsMsg;
            }

            title = ctx.getString(R.string.title_bbm);
            icon = ctx.getResources().getResourceEntryName(R.drawable.ic_bbm);

            try {
                if (msg.contains(":")) {
                    int index = msg.indexOf(":");
                    String name = msg.substring(0, index);
                    msg = msg.substring(index + 1);
                    ttsMsg = ctx.getString(R.string.msg_read_bbm)
                            .replace("$name", name)
                            .replace("$msg", msg);
                }
            } catch (Exception e) {
            }
        } else if (pkgName.equals("com.groupme.android")) { // GroupMe
            if (!prefHelper.isReadGroupMe()) {
                return ttsMsg;
            }

            title = ctx.getString(R.string.title_groupme);
            icon = ctx.getResources().getResourceEntryName(R.drawable.ic_groupme);

            try {
                if (msg.contains(":")) {
                    int index = msg.indexOf(":");
                    String name = msg.substring(0, index);
                    msg = msg.substring(index + 1);
                    ttsMsg = ctx.getString(R.string.msg_read_groupme)
                            .replace("$name", name)
                            .replace("$msg", msg);
                }
            } catch (Exception e) {
            }
        }

        // Cleanup runs for every source, including the raw text used when no template is applied.
        try {
            if (!TextUtils.isEmpty(ttsMsg)) {
                // Both square brackets are removed, so "[Team] hi" becomes "Team hi".
                ttsMsg = ttsMsg.replaceAll("\\[", "");
                ttsMsg = ttsMsg.replaceAll("\\]", "");
                // One pass over non-overlapping pairs: two spaces become one, but four spaces
                // become two, so longer runs are only shortened.
                ttsMsg = ttsMsg.replaceAll("  ", " ");
            }
        } catch (Exception e) {
        }

        // All three must be non-empty, so a branch that set title and icon but left the message
        // null or empty queues nothing.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(icon) && !TextUtils.isEmpty(ttsMsg)) {
            PreferenceHelper.instance(ctx).pushTTSQueue(title, icon, ttsMsg);
        }

        // Returned whether or not it was queued; callers get null for every skipped case.
        return ttsMsg;
    }

    /**
     * Builds a spoken phrase for the current time; Korean locales assemble hour and minute words
     * from string arrays, other locales use the current_time_tts_msg format directly.
     */
    public static String currentTime(Context ctx) {
        Calendar cal = Calendar.getInstance();
        int aMorP = cal.get(Calendar.AM_PM);
        // Calendar.HOUR runs 0 to 11, so both noon and midnight read 0 here and are told apart by
        // AM_PM.
        int hour = cal.get(Calendar.HOUR);
        int minute = cal.get(Calendar.MINUTE);

        String msg = null;

        String currentLan = Locale.getDefault().getLanguage();
        // Logs the language code that selects the branch below.
        Logging.d("current language=" + currentLan);
        if (currentLan.equalsIgnoreCase("ko")) {
            String[] hourNames = ctx.getResources().getStringArray(R.array.hour_names);
            String[] munuteNames = ctx.getResources().getStringArray(R.array.munute_names);
            // Noon (PM with hour 0) is moved to 12, so hour_names must have at least 13 entries;
            // midnight stays at index 0.
            if (aMorP == Calendar.PM && hour == 0) {
                hour += 12;
            }
            String hourString = hourNames[hour]; // hour's property is from 0 to 11 with 12 hour cycle
            String minuteStriung = "";
            // Minutes 0 to 9 index munute_names directly; the minute unit is appended for 1 to 9
            // but not for 0, so the hour is spoken alone on the hour.
            if (minute < 10) {
                minuteStriung = munuteNames[minute];
                if(minute != 0) minuteStriung += ctx.getString(R.string.minute);
            } else {
                // Two-digit minutes are spelled as tens and ones: 37 gives tenth 3 and onth 7,
                // producing munute_names[3], then munute_10, then munute_names[7], then the minute
                // unit.
                int tenth = minute / 10;
                int onth = minute % 10;
                // For 10 to 19 the tens count is left out, so 15 becomes munute_10 followed by
                // munute_names[5] and the unit.
                if (tenth == 1) {
                    minuteStriung = ctx.getString(R.string.munute_10);
                    minuteStriung += munuteNames[onth];
                } else {
                    // For 20 and up the tens count comes first; at exact tens such as 40, onth is
                    // 0 and munute_names[0] is appended after munute_10.
                    minuteStriung = munuteNames[tenth];
                    minuteStriung += ctx.getString(R.string.munute_10);
                    minuteStriung += munuteNames[onth];
                }
                minuteStriung += ctx.getString(R.string.minute);
            }

            // The spelled hour and minute replace $hour and $minute in the template before the
            // remaining pattern is handed to DateFormatter with the same calendar.
            String format = ctx.getString(R.string.current_time_tts_msg).replace("$hour", hourString).replace("$minute", minuteStriung);
            msg = DateFormatter.format(cal, format);
        } else {
            // Only exactly 12:00 is special: AM with hour 0 and minute 0 is midnight, PM is noon;
            // 12:05 still goes through the format string.
            if (hour == 0 && minute == 0) {
                if (aMorP == Calendar.AM) {
                    msg = "midnight";
                } else {
                    msg = "noon";
                }
            } else {
                String format = ctx.getString(R.string.current_time_tts_msg);
                // No token replacement is done here, so the template is passed to DateFormatter as
                // stored.
                msg = DateFormatter.format(cal, format);
            }
        }
        return msg;
    }

    /**
     * Uses contains, not equals, so a package name that merely includes one of the nine listed
     * strings, such as one extending "com.path", also counts; pkgName must be non-null.
     */
    public static boolean isFromSNS(String pkgName) {
        return pkgName.contains("com.facebook.katana")
                || pkgName.contains("com.twitter.android")
                || pkgName.contains("com.path")
                || pkgName.contains("com.snapchat.android")
                || pkgName.contains("kr.co.vcnc.android.couple")
                || pkgName.contains("com.kakao.story")
                || pkgName.contains("com.instagram.android")
                || pkgName.contains("com.nhn.android.band")
                || pkgName.contains("com.sina.weibo");
    }
}
