/*
 * Stand-in for a user opening the app on a phone: the host's part of the start only. Under
 * Robolectric (HostRunner, with the replacement server) the manifest's application class is created,
 * then the launcher activity is opened twice, as a first and a second start. Each screen reached is
 * printed (activity name and the texts it shows) and saved as target/start-N-Name.png.
 * Run it with the README's start command.
 */
package stubs.host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private int shown;

    @Test
    public void openTheAppTwice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName() + ", server " + System.getProperty("uread.server"));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int start = 1; start <= 2; start++) {
            Activity splash = open(launch);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            open(shadowOf(app).getNextStartedActivity());
            splash.finish();
        }
    }

    private Activity open(Intent intent) throws Exception {
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(intent.getComponent(), PackageManager.GET_META_DATA);
        Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = null;
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
            // The host draws no frames of its own: the window is drawn at each step, as a phone's
            // frames draw it, so drawables that animate as they are drawn (Glide's cross-fade) run on.
            bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
        }
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("screen " + (++shown) + ": " + type.getName() + texts);
        try (FileOutputStream out = new FileOutputStream("target/start-" + shown + "-" + type.getSimpleName() + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return activity;
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && view.getGlobalVisibleRect(new Rect())) {
            texts.append("\n    ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
