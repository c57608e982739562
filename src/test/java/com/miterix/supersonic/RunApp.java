/*
 * Builds an Intent, turns its component name into a class by reflection, and sets up and idles
 * that activity. It then measures, lays out and draws the decor view at the display's pixel size
 * into an ARGB bitmap. The server is created first, and its port goes into SERVER_URL before the
 * activity starts. The server is stopped in finally even if launching or drawing throws. print
 * walks the same view tree recursively.
 */
package com.miterix.supersonic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miterix.supersonic.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (the host's part only): starts the stand-in server, points the
 * app at it, launches the manifest's launcher activity (or the one named by -Dactivity=...), prints
 * the view tree and writes a PNG of the window to target/RunApp-&lt;Activity&gt;.png.
 * Run: mvn -B test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false [-Dactivity=class]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {

    @Test
    public void run() throws Exception {
        StandInServer server = new StandInServer(0);
        try {
            // Assembled from the port, with a trailing slash, on the loopback address.
            SPUtils.putSPString("SERVER_URL", "http://127.0.0.1:" + server.getPort() + "/");
            String name = System.getProperty("activity");
            // A null or empty property falls back to the launch intent; a named class becomes the
            // component, so the lookup below works for both.
            Intent intent = name == null || name.isEmpty()
                    ? RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())
                    : new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            // Runs work posted during setup, so the printed tree includes it.
            shadowOf(android.os.Looper.getMainLooper()).idle();

            View decor = activity.getWindow().getDecorView();
            print(decor, "");
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            // Measured exactly at the display's pixels, 720x1280 for 360x640dp at xhdpi's 2x
            // density, so the bitmap holds the whole window.
            decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
            Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // Resolved against the working directory; writing fails if no target directory exists
            // there.
            File png = new File("target/RunApp-" + cls.getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Wrote " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * Prints one line per view: the simple class name, the id's entry name, any non-empty text in
     * quotes, and a gone or invisible mark. Then it recurses into children with two more spaces of
     * indent.
     */
    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            // getResourceEntryName throws Resources.NotFoundException, a RuntimeException, for ids
            // with no resource name; the name is then left out of the line.
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // an id without a resource name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view.getVisibility() != View.VISIBLE) {
            line.append(view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
