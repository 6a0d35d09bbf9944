/*
 * Checks TTSMessageUtil's text shaping and its spoken time. makeTTSMsg is expected both to return
 * the sentence for a known, enabled app and to push it onto PreferenceHelper's queue, so the tests
 * read the queue back afterwards. currentTime is steered by replacing the default time zone, which
 * tearDown restores after each test.
 */
package kr.sylemex.btreader_common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import kr.sylemex.btreader_common.Host;

@RunWith(RobolectricTestRunner.class)
public class TTSMessageUtilTest {

    private static final long DAY = 24 * 3600 * 1000L;

    private PreferenceHelper _preferences;
    private TimeZone _timeZone;

    @Before
    public void setUp() {
        _preferences = PreferenceHelper.instance(Host.app());
        _timeZone = TimeZone.getDefault();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(_timeZone);
    }

    private String make(String packageName, String text) {
        return TTSMessageUtil.makeTTSMsg(Host.app(), packageName, text);
    }

    /** The time now reads as hour:minute:30 in a zone made for it, so the clock need not be set. */
    private static String timeAt(int hour, int minute) {
        // Example: at 10:00:00 UTC (36,000,000 ms into the day), asking for 15:07 gives wanted
        // 54,450,000 and offset 18,450,000, a zone of UTC+5:07:30. Asking for 0:00 gives offset
        // 50,430,000, which is over half a day, so a day is taken off for UTC-9:59:30. The extra
        // 30 seconds keep the minute from changing before currentTime reads the clock.
        long wanted = (hour * 60 + minute) * 60000L + 30000;
        int offset = (int) ((wanted - System.currentTimeMillis() % DAY + DAY) % DAY);
        TimeZone.setDefault(new SimpleTimeZone(offset > DAY / 2 ? (int) (offset - DAY) : offset, "test"));
        return TTSMessageUtil.currentTime(Host.app());
    }

    @Test
    public void eachAppsTextIsShapedAndQueued() {
        _preferences.putReadLine(true);
        _preferences.putReadPath(true);
        _preferences.putReadTelegram(true);
        _preferences.putReadKakaotalk(true);
        _preferences.putReadKik(true);

        // Only the first colon splits sender from text, so LINE keeps "hi: there" whole.
        assertEquals("LINE, Ann: hi: there", make("jp.naver.line.android", "Ann: hi: there"));
        assertEquals("LINE", _preferences.popLastTTSMessageBean().appName);
        // A Path sender with a space gets "commented" added. Telegram reads Ann@Team as Ann in
        // Team, and a Telegram text with no colon has no sender.
        assertEquals("Path, Ann Lee commented: nice", make("com.path", "Ann Lee: nice"));
        assertEquals("Path, Ann: nice", make("com.path", "Ann: nice"));
        assertEquals("Telegram, Ann in Team: hi", make("org.telegram.messenger", "Ann@Team: hi"));
        assertEquals("Telegram, Ann: hi", make("org.telegram.messenger", "Ann: hi"));
        assertEquals("Telegram: hi", make("org.telegram.messenger", "hi"));
        assertEquals("KakaoTalk, Ann: hi", make("com.kakao.talk", "Ann, hi"));
        // Kik drops the brackets and the doubled space.
        assertEquals("Kik: hi there", make("kik.android", "[hi]  there"));
        assertEquals("Kik: hi there", _preferences.popLastTTSMsg());
    }

    @Test
    public void anUnknownAppADisabledAppOrAnUnshapedTextGivesNothingAndQueuesNothing() {
        _preferences.putReadLine(true);

        assertNull(make("com.example.chat", "Ann: hi"));
        // Only LINE is enabled in this test, so com.whatsapp gives null as well.
        assertNull(make("com.whatsapp", "Ann: hi"));
        assertNull(make("jp.naver.line.android", "no colon"));
        assertNull(_preferences.popLastTTSMsg());
    }

    @Test
    public void theTimeInEnglishIsMidnightNoonOrThePattern() {
        assertEquals("midnight", timeAt(0, 0));
        assertEquals("noon", timeAt(12, 0));
        assertEquals("It is 3:07 PM", timeAt(15, 7));
    }

    @Test
    @Config(qualifiers = "ko")
    public void theTimeInKoreanIsSpokenInHourAndMinuteWords() {
        // The Korean strings give the hour on a twelve-hour clock with morning or afternoon, so
        // 0:05 says twelve, and the minute is left out at 12:00.
        assertEquals("지금은 오후 열두 시 입니다", timeAt(12, 0));
        assertEquals("지금은 오전 열두 시 오분입니다", timeAt(0, 5));
        assertEquals("지금은 오후 세 시 삼십칠분입니다", timeAt(15, 37));
        assertEquals("지금은 오전 열한 시 십분입니다", timeAt(11, 10));
    }
}
