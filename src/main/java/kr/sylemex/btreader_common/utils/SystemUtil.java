/*
 * Static queries about the device and this app: whether a package is installed, the app's own
 * version name, whether the app is enabled as an accessibility service or notification listener,
 * screen state, and system language. Two further checks compare the app's package name against
 * resource string arrays. Each method reads its state fresh from the Context it is given and keeps
 * nothing between calls.
 */
package kr.sylemex.btreader_common.utils;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import java.util.List;
import java.util.Locale;

import kr.sylemex.btreader_common.R;

/**
 * 시스템에 관한 유틸리티를 제공하는 클래스
 */
public class SystemUtil {
    /**
     * 해당 패키지명의 어플리케이션이 앱이 설치 되어 있는지 확인
     *
     * @return 설치 되어 있을 경우 true 반환
     */
    public static boolean isInstalled(Context context, String packageName) {
        boolean isInstalled = false;

        try {
            // A lookup that fails with NameNotFoundException counts as not installed.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SERVICES);

            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }

        return isInstalled;
    }

    /**
     * 현재 어플리케이션의 버젼명
     */
    public static String versionName(Context context) {
        // Returned unchanged when the app's own package can't be looked up.
        String VERSION_NAME = "0.0.1";

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            VERSION_NAME = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return VERSION_NAME;
    }

    public static boolean isContainedInAccessbility(Context context) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        List<AccessibilityServiceInfo> accessibilities = manager.getEnabledAccessibilityServiceList(AccessibilityEvent.TYPES_ALL_MASK);

        // Looks for the package name as a substring of the list's text form rather than comparing
        // each service entry.
        return accessibilities.toString().contains(context.getPackageName());
    }

    public static boolean isContainedInNotificationListeners(Context context) {
        // This secure setting holds all enabled listener components in one string; a null or empty
        // value returns false before the substring check.
        String notificationAccessEnabled = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");

        return !TextUtils.isEmpty(notificationAccessEnabled) && notificationAccessEnabled.contains(context.getPackageName());
    }

    public static boolean isContainInAccessbilityOrNotificationListeners(Context context) {
        // The notification listener setting is read only when the accessibility check returns
        // false.
        return SystemUtil.isContainedInAccessbility(context) || SystemUtil.isContainedInNotificationListeners(context);
    }

    public static boolean isScreenOn (Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        return pm.isScreenOn();
    }

    public static boolean isForOldVersionTTS(Context context) {
        String[] oldTTSVersion = context.getResources().getStringArray(R.array.old_mtalk_tts_country);
        // True when the app's own package name contains any string from the old_mtalk_tts_country
        // array, by the substring rule of indexOfAny.
        return StringUtil.indexOfAny(context.getPackageName(), oldTTSVersion);
    }

    public static boolean isChineseSystemLanguage(Context context) {
        boolean result = false;

        Locale systemLocale = context.getResources().getConfiguration().locale;
        String strLanguage = systemLocale.getLanguage();

        // Only the language code is compared, so every Chinese locale matches whatever its
        // country.
        if (strLanguage.equals(Locale.CHINESE.getLanguage())) {
            result = true;
        }

        return result;
    }

    public static boolean isChinesePackage(Context context) {
        boolean result = false;

        String[] checkPackageNames = context.getResources().getStringArray(R.array.package_names_chinese);

        // Unlike isForOldVersionTTS, this needs an exact package name match; the loop runs over
        // the whole array even after a match.
        for (String name : checkPackageNames) {
            if (context.getPackageName().equals(name)) {
                result = true;
            }
        }

        return result;
    }
}
