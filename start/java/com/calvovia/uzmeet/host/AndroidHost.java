package com.calvovia.uzmeet.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import org.robolectric.RuntimeEnvironment;

/**
 * Plays the Android system's part under Robolectric: starts the activities and services that the
 * app asks for, keeps the activities in one back stack (the one below pauses and stops, and
 * resumes when the top one finishes), hands a finished activity's result back to the one that
 * asked for it, fetches what the app enqueues with DownloadManager, and runs the main looper in
 * step with real time so that background work lands.
 */
public final class AndroidHost {
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Entry requester;
        final Intent intent;
        final boolean forResult;

        Entry(ActivityController<? extends Activity> controller, Entry requester, Intent intent, boolean forResult) {
            this.controller = controller;
            this.requester = requester;
            this.intent = intent;
            this.forResult = forResult;
        }
    }

    private final Deque<Entry> stack = new ArrayDeque<>();
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    /** Intents for screens of the system rather than of the app, in the order asked. */
    public final List<Intent> systemScreens = new ArrayList<>();
    private Bitmap frame;
    /** DownloadManager requests taken so far; the system numbers them from 0 in order. */
    private int downloadsTaken;

    /** Launches an activity as the system would for this intent (launcher, link, or the app's own). */
    public <T extends Activity> T launch(Intent intent) {
        return launch(intent, null, false);
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T launch(Intent intent, Entry requester, boolean forResult) {
        if (intent.getComponent() == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info == null || !info.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
                // A system screen (settings, permission request): not on this host, so it is only recorded.
                systemScreens.add(intent);
                return null;
            }
            intent = new Intent(intent).setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        Entry top = stack.peek();
        if (top != null) {
            top.controller.pause().stop();
        }
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent);
            stack.push(new Entry(controller, requester, intent, forResult));
            // An activity that finishes in onCreate goes straight to onDestroy, as on a device.
            if (!controller.create().get().isFinishing()) {
                controller.start().postCreate(null).resume().visible();
            }
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity on top of the back stack, or null. */
    public Activity top() {
        Entry top = stack.peek();
        return top == null ? null : top.controller.get();
    }

    /** The activity of this class nearest the top, or null. */
    public <T extends Activity> T find(Class<T> type) {
        for (Entry entry : stack) {
            if (type.isInstance(entry.controller.get())) {
                return type.cast(entry.controller.get());
            }
        }
        return null;
    }

    /** Delivers a new intent to a running activity, as for a singleTop launch. */
    public void newIntent(Activity activity, Intent intent) {
        for (Entry entry : stack) {
            if (entry.controller.get() == activity) {
                entry.controller.newIntent(intent);
            }
        }
    }

    /** The user leaves the app (home key): the activity on top pauses and stops. */
    public void leaveApp() {
        stack.peek().controller.pause().stop();
    }

    /** The user comes back to the app: the activity on top restarts and resumes. */
    public void returnToApp() {
        stack.peek().controller.restart().resume();
        step();
    }

    /** Runs the host for the given real time. */
    public void run(long millis) {
        runUntil(() -> false, millis);
    }

    /** Runs the host until the condition holds or the time is up; tells which came first. */
    public boolean runUntil(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            step();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idle();
        drawFrame();
        fetchDownloads();
        Application app = RuntimeEnvironment.getApplication();
        boolean changed = true;
        while (changed) {
            changed = false;
            // Robolectric records each start twice: with its request code and as a plain intent.
            ShadowActivity.IntentForResult started;
            Entry top = stack.peek();
            if (top != null && (started = shadowOf(top.controller.get()).getNextStartedActivityForResult()) != null) {
                shadowOf(app).getNextStartedActivity();
                launch(started.intent, top, started.requestCode >= 0);
                changed = true;
            } else if (top == null) {
                Intent startedByApp = shadowOf(app).getNextStartedActivity();
                if (startedByApp != null) {
                    launch(startedByApp, null, false);
                    changed = true;
                }
            }
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                startService(service);
                changed = true;
            }
            Intent stopped = shadowOf(app).getNextStoppedService();
            if (stopped != null) {
                stopService(stopped);
                changed = true;
            }
            for (Entry entry : new ArrayList<>(stack)) {
                if (entry.controller.get().isFinishing()) {
                    finish(entry);
                    changed = true;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Plays DownloadManager: each new request is fetched from its URI to its destination file, off the main thread,
     * then ACTION_DOWNLOAD_COMPLETE with its id is sent to the app, as the system does whether the fetch failed or not.
     */
    private void fetchDownloads() {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE));
        while (downloadsTaken < downloads.getRequestCount()) {
            long id = downloadsTaken++;
            ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
            String source = request.getUri().toString();
            File destination = new File(request.getDestination().getPath());
            Application app = RuntimeEnvironment.getApplication();
            new Thread(() -> {
                try (InputStream in = new URL(source).openStream()) {
                    Files.copy(in, destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    Log.e("DownloadManager", "download failed: " + source, e);
                }
                new Handler(Looper.getMainLooper()).post(() -> app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                        .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id).setPackage(app.getPackageName())));
            }, "DownloadManager").start();
        }
    }

    /** Draws the top window as the display does; some views settle (pager scrolls) only on drawn frames. */
    private void drawFrame() {
        Entry top = stack.peek();
        if (top == null || top.controller.get().getWindow() == null) {
            return;
        }
        View decor = top.controller.get().getWindow().getDecorView();
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            if (frame == null || frame.getWidth() != decor.getWidth() || frame.getHeight() != decor.getHeight()) {
                frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            }
            decor.draw(new Canvas(frame));
        }
    }

    private void finish(Entry entry) {
        boolean wasTop = stack.peek() == entry;
        stack.remove(entry);
        Activity activity = entry.controller.get();
        if (wasTop) {
            entry.controller.pause().stop();
        }
        entry.controller.destroy();
        if (entry.forResult && entry.requester != null && stack.contains(entry.requester)) {
            ShadowActivity shadow = shadowOf(activity);
            shadowOf(entry.requester.controller.get()).receiveResult(entry.intent, shadow.getResultCode(), shadow.getResultIntent());
        }
        Entry top = stack.peek();
        if (wasTop && top != null && !top.controller.get().isFinishing()) {
            top.controller.restart().resume();
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            for (ServiceController<? extends Service> running : services) {
                if (type.isInstance(running.get())) {
                    running.withIntent(intent).startCommand(0, services.size());
                    return;
                }
            }
            ServiceController<? extends Service> controller = Robolectric.buildService(type, intent);
            services.add(controller);
            controller.create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void stopService(Intent intent) {
        for (ServiceController<? extends Service> running : new ArrayList<>(services)) {
            if (running.get().getClass().getName().equals(intent.getComponent().getClassName())) {
                services.remove(running);
                running.destroy();
            }
        }
    }

    /** The running services, for checks. */
    public List<Service> services() {
        List<Service> list = new ArrayList<>();
        for (ServiceController<? extends Service> controller : services) {
            list.add(controller.get());
        }
        return list;
    }
}
