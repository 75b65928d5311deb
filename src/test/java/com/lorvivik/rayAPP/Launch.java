package com.lorvivik.rayAPP;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The start: opens the launcher (and, when a screen is named, that screen), prints its texts and draws it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    /**
     * Runs the tests in this class with JUnit and passes the screen name on as a system property,
     * because a test method takes no arguments. An empty first argument counts as no screen, so
     * the launcher itself is shown.
     */
    public static void main(String[] args) {
        if (args.length > 0 && args[0].length() > 0) {
            System.setProperty("rayapp.screen", args[0]);
        }
        Result result = new JUnitCore().run(Launch.class);
        if (!result.wasSuccessful()) {
            // Only the first failure's stack trace is printed, even when several tests fail.
            System.out.println(result.getFailures().get(0).getTrace());
        }
        // The exit code is 0 when every test passed and 1 otherwise, so scripts can check the
        // result.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void show() throws Exception {
        Intent main = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(StartScreen.class, main).setup().get();
        String screen = System.getProperty("rayapp.screen");
        if (screen != null) {
            // Audio68480's playlist URL (http://127.0.0.1:8765/playlist.m3u) is served here
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
            server.createContext("/playlist.m3u", exchange -> {
                byte[] body = "#EXTM3U\n#EXTINF:1,Remote Tone\ntone.wav\n".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            server.start();
            // The screen must be a plain class name in the app's package, such as Audio68480. The
            // server stops as soon as Host.open returns, so the playlist can be fetched only while
            // the screen is opening.
            activity = Host.open(Class.forName(activity.getPackageName() + "." + screen).asSubclass(Activity.class));
            server.stop(0);
        }
        View root = activity.getWindow().getDecorView();
        // The window has no real display here, so it is measured and laid out at a fixed 480x800.
        // The bitmap below uses the same size and must stay in step with these numbers.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        System.out.println("== " + activity.getTitle());
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The PNG is named after the screen, or StartScreen when none is given. The "target"
        // directory must already exist, or FileOutputStream throws.
        File png = new File("target", (screen == null ? "StartScreen" : screen) + ".png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: " + png.getPath());
    }

    /**
     * Prints the non-empty texts depth first, in child order. A view that is not VISIBLE is
     * skipped together with its whole subtree.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
