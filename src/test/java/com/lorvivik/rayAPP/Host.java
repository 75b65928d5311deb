package com.lorvivik.rayAPP;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.widget.ListView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Does the host's part that Robolectric leaves out: it creates the app's services and hands their binders back. */
final class Host {
    /**
     * Keyed by the manifest's class name, which is the component class name drain looks up.
     */
    static final Map<String, Service> services = new HashMap<String, Service>();

    /** Creates each service of the manifest and answers bindService on it with the service's own binder. */
    static void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Cleared so each call replaces the previous test's services instead of mixing with them.
        services.clear();
        ServiceInfo[] infos = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        for (ServiceInfo info : infos) {
            Class<? extends Service> cls;
            try {
                cls = Class.forName(info.name).asSubclass(Service.class);
            } catch (ClassNotFoundException e) {
                // Manifest services without a class on the test classpath are skipped.
                continue;
            }
            Intent intent = new Intent(app, cls);
            Service service = Robolectric.buildService(cls, intent).create().get();
            services.put(info.name, service);
            // the screens bind AudioService with its START (onStart) or PLAY (playTrack) action
            for (String action : new String[] {null, "com.lorvivik.rayAPP.audio.action.START",
                    "com.lorvivik.rayAPP.audio.action.PLAY"}) {
                // Each action a screen binds with needs its own entry here, all answered with the
                // same binder.
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action, null, app, cls),
                        new ComponentName(app, cls), service.onBind(intent));
            }
        }
    }

    /** Delivers every intent given to startService to its service, and runs the main looper. */
    static void drain() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Start ids count from 1 again on every call.
        int id = 1;
        // Idling first queues the startService calls posted by pending main-looper tasks.
        shadowOf(Looper.getMainLooper()).idle();
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Service service = services.get(intent.getComponent().getClassName());
            if (service != null) {
                service.onStartCommand(intent, 0, id++);
            }
            // Handling one intent can start further services, so the loop runs until none are
            // left.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Drains, also waiting for the services' own threads (a playlist manager loading or expanding). */
    static void drainAll() {
        // Background loopers post back to the main looper, so this repeats until the main looper
        // stays idle.
        do {
            drain();
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper()) {
                    shadowOf(looper).idle();
                }
            }
        } while (!shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Opens a screen as the start screen does: taps its row and starts the activity that the tap launched. */
    static <T extends Activity> T open(Class<T> screen) throws Exception {
        // Every source gets a 100000 ms duration and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100000, 0));
        StartScreen start = Robolectric.buildActivity(StartScreen.class).setup().get();
        ListView rows = start.getListView();
        // The row is the screen's simple name's position in R.array.start_screens; a screen not
        // listed gives -1.
        int row = Arrays.asList(start.getResources().getStringArray(R.array.start_screens)).indexOf(screen.getSimpleName());
        rows.performItemClick(rows.getChildAt(row), row, row);
        Intent intent = shadowOf(start).getNextStartedActivity();
        // Services are created before the screen is built, so its bindService finds a binder.
        start();
        T activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(screen), intent).setup().get();
        drainAll();
        return activity;
    }
}
