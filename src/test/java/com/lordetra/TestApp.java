package com.lordetra;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import timerservice.TimerService;

/** What the tests share: the app's files as WelcomeActivity leaves them, the timer service, the looper. */
final class TestApp {

    /** How many times the warning sound was loaded to play. */
    static final AtomicInteger soundsPlayed = new AtomicInteger();

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The timers as the service answers them at its start, saved as WelcomeActivity saves them. */
    static void saveTimers(long baseTime, String hideMap, String sound, String adChoice) throws IOException {
        String json = new String(TimerService.class.getResourceAsStream("events.json").readAllBytes(), StandardCharsets.UTF_8);
        Preferences.savePlanetsFromJSON(context(), json);
        Preferences.SavePreferences(context(), hideMap, sound, baseTime, adChoice);
    }

    static MainActivity startMain(String noAdsPrice, boolean isPaid) {
        return startMainController(noAdsPrice, isPaid).get();
    }

    /** MainActivity started as WelcomeActivity starts it, the warning sound counted. */
    static ActivityController<MainActivity> startMainController(String noAdsPrice, boolean isPaid) {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            soundsPlayed.incrementAndGet();
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        soundsPlayed.set(0);
        Intent intent = new Intent(context(), MainActivity.class).putExtra("noAdsPrice", noAdsPrice).putExtra("isPaid", isPaid);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** The tab page of that class, once the pager has made it. */
    static <T extends Fragment> T fragment(MainActivity activity, Class<T> page) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment))
                return page.cast(fragment);
        }
        throw new AssertionError(page.getSimpleName() + " not made");
    }

    /** A row as the list shows it: "title | event types | N min". */
    static String row(ListFragment page, int index) {
        ListView list = page.getListView();
        View row = list.getAdapter().getView(index, null, list);
        return text(row, R.id.title) + " | " + text(row, R.id.subtitle) + " | " + text(row, R.id.timeRemaining);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the background work that it waits for is done. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        if (!condition.getAsBoolean())
            throw new AssertionError("timed out");
    }

    private static TimerService service;

    /** Starts the timer service and points the app's URLs at it, as the start command does. */
    static void startService() throws IOException {
        service = new TimerService(0);
        useProxy(service.getPort());
    }

    /** Stops the service if one runs, and points the app's URLs nowhere. */
    static void stopService() {
        if (service != null)
            service.stop();
        service = null;
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Points the app's URLs at a port where nothing listens. */
    static void serviceDown() throws IOException {
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        useProxy(socket.getLocalPort());
    }

    private static void useProxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }
}
