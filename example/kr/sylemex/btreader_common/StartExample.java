package kr.sylemex.btreader_common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

import kr.sylemex.btreader_common.activities.MainActivity;
import kr.sylemex.btreader_common.activities.StartActivity;
import kr.sylemex.btreader_common.services.MainService;

/**
 * The app's start, in Robolectric as its host: the host's part is done here (storage, Google TTS,
 * one system engine, an SMS inbox, a headset, the LG engine stand-in), then the launcher's intent
 * runs StartActivity's stages to the main screen, which is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Host.mountStorage();
        Host.installPackage(Host.app().getString(R.string.google_tts_package_name), "Google TTS");
        Host.installSystemTtsEngine();
        Host.smsInbox(new String[] { "5551234", "See you at six" }, new String[] { "5559876", "Running late" });
        Host.connectHeadset("LG HBS750");
        Host.registerEngine();

        Intent launcher = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        Activity start = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("StartActivity: " + ((TextView) start.findViewById(R.id.text_loading)).getText());
        Host.systemTts();

        Intent main = shadowOf(start).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Intent service = shadowOf(activity).getNextStartedService();
        Robolectric.buildService(MainService.class, service).create().startCommand(0, 1);
        final View gaiaRows = activity.findViewById(R.id.layout_for_gaia);
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return gaiaRows.getVisibility() == View.VISIBLE;
            }
        });

        System.out.println("Main screen:");
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
        System.out.println("MainService runs: " + service.getComponent().getClassName());
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof CompoundButton) {
            CompoundButton button = (CompoundButton) view;
            System.out.println(indent + "[" + (button.isChecked() ? "x" : " ") + "] " + button.getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
