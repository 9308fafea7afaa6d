package au.com.garvilor.android.weatherzonefreeapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.garvilor.weatherzonewebservice.localserver.LocalWeatherServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;

/**
 * Starts the app as a user does and shows what it shows: the launcher activity from the manifest, or
 * -Dapp.activity=fully.qualified.Name, or -Dapp.action=ACTION (resolved through the manifest), with
 * -Dapp.extras=key=value,key=value (ints where the value is a number, else strings). Prints the view
 * tree and writes target/screens/NAME.png and NAME.txt. The local weather service (stubs/) is started
 * first and stopped after. Not a test (surefire runs *Test only):
 *   mvn -q test -Dtest=AppRunner [-Dapp.activity=...] [-Dapp.action=...] [-Dapp.extras=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRunner {
    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalWeatherServer.start(app);
        String activity = System.getProperty("app.activity", "");
        String action = System.getProperty("app.action", "");
        Intent intent;
        if (!activity.isEmpty()) {
            intent = new Intent().setComponent(new ComponentName(app, activity));
        } else if (!action.isEmpty()) {
            intent = new Intent(action).setPackage(app.getPackageName());
            intent.setComponent(intent.resolveActivity(app.getPackageManager()));
        } else {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        }
        assertNotNull("no activity for the request", intent == null ? null : intent.getComponent());
        for (String pair : System.getProperty("app.extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq < 1) continue;
            String key = pair.substring(0, eq), value = pair.substring(eq + 1);
            if (value.matches("-?\\d+")) intent.putExtra(key, Integer.parseInt(value));
            else intent.putExtra(key, value);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(cls, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        View root = a.getWindow().getDecorView();
        StringWriter sw = new StringWriter();
        dump(root, 0, new PrintWriter(sw, true));
        System.out.println("=== " + cls.getName() + " ===\n" + sw);
        File dir = new File("target/screens");
        dir.mkdirs();
        String name = cls.getSimpleName();
        Files.writeString(new File(dir, name + ".txt").toPath(), sw.toString());
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            assertTrue(bmp.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("screenshot: " + new File(dir, name + ".png").getAbsolutePath());
    }

    @After
    public void stopService() {
        LocalWeatherServer.stop();
    }

    static void dump(View v, int depth, PrintWriter out) {
        if (v.getVisibility() == View.GONE) return;
        StringBuilder sb = new StringBuilder("  ".repeat(depth)).append(v.getClass().getName());
        if (v.getId() != View.NO_ID) {
            try {
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Resources.NotFoundException e) {
                sb.append(" #0x").append(Integer.toHexString(v.getId()));
            }
        }
        if (v instanceof TextView) sb.append(" \"").append(((TextView) v).getText()).append('"');
        sb.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
                .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        if (v.getVisibility() == View.INVISIBLE) sb.append(" invisible");
        out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1, out);
        }
    }
}
