package com.weldaza.fma;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import standin.StandInBackend;

/**
 * Does the host's part for a test: starts the stand-in backend, launches the manifest's LAUNCHER
 * activity, and follows each activity the app starts while the main looper runs.
 */
public final class AppDriver {

    private final List<Activity> activities = new ArrayList<>();

    public static AppDriver launch() {
        StandInBackend.start();
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        AppDriver driver = new AppDriver();
        driver.start(main.setClassName(app, launcher.activityInfo.name));
        driver.settle(10000);
        return driver;
    }

    /**
     * The newest activity that is not finishing.
     */
    public Activity foreground() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) {
                return activities.get(i);
            }
        }
        return null;
    }

    /**
     * Runs the main looper until the screen stops changing (no activity started and the same
     * texts for a second) or maxMillis pass.
     */
    public void settle(long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        long stableSince = System.currentTimeMillis();
        List<String> last = texts();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            deliverResults();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                start(next);
                stableSince = System.currentTimeMillis();
                continue;
            }
            List<String> now = texts();
            if (!now.equals(last)) {
                last = now;
                stableSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - stableSince > 1000) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Runs the main looper until the foreground activity shows a view with that id (or maxMillis
     * pass), for screens that come late on a busy machine.
     */
    public View find(int id, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        View view = foreground().findViewById(id);
        while ((view == null || !view.isShown()) && System.currentTimeMillis() < end) {
            settle(200);
            view = foreground().findViewById(id);
        }
        return view;
    }

    /**
     * Hands the result of each finished activity to the one below it, as the system does.
     */
    private void deliverResults() {
        for (int i = activities.size() - 1; i > 0; i--) {
            Activity top = activities.get(i);
            if (top.isFinishing()) {
                activities.remove(i);
                shadowOf(activities.get(i - 1)).receiveResult(top.getIntent(),
                        shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
            }
        }
    }

    private void start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            activities.add(Robolectric.buildActivity(type, intent).setup().get());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The texts of the visible text views on the foreground activity's window.
     */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        if (foreground() != null) {
            collect(foreground().getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    public void screenshot(String path) throws IOException {
        View root = foreground().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
