package com.weldaza.fma;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.galrelor.data.cache.ApiManager;
import com.weldaza.boxercise.R;
import com.weldaza.fma.model.views.MenuDrawerItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.StandInBackend;

/**
 * Does the host's part for a test: starts the stand-in backend, launches the manifest's LAUNCHER
 * activity, and follows each activity the app starts while the main looper runs.
 */
public final class AppDriver {

    private final List<Activity> activities = new ArrayList<>();
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    /** The activities covered by another, stopped until it finishes. */
    private final Set<Activity> stopped = new HashSet<>();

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
     * Runs the main looper, its clock moving with the wait, until the screen stops changing (no activity started, the same texts
     * and no backend call for a second) or maxMillis pass; activities already started are
     * always brought up.
     */
    public void settle(long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        long stableSince = System.currentTimeMillis();
        List<String> last = texts();
        while (true) {
            // The looper's clock moves on with the wait, so delayed posts (backoff polls) run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            deliverResults();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                start(next);
                stableSince = System.currentTimeMillis();
                continue;
            }
            if (System.currentTimeMillis() >= end) {
                return;
            }
            List<String> now = texts();
            if (!now.equals(last)) {
                last = now;
                stableSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - stableSince > 1000 && StandInBackend.idleFor(1000)
                    && !requestsPending() && !loading()) {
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
     * Settles until an activity of the given type is in the foreground or maxMillis pass, for
     * screens that wait on the backend without changing.
     */
    public void settleUntil(Class<? extends Activity> type, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        while (!type.isInstance(foreground()) && System.currentTimeMillis() < end) {
            settle(Math.max(1, end - System.currentTimeMillis()));
        }
        settle(2000);
    }

    /**
     * Settles again and again until done holds or maxMillis pass (a backend answer can take longer
     * than settle's quiet second under load).
     */
    public void settleUntil(java.util.function.BooleanSupplier done, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        do {
            settle(Math.max(1, end - System.currentTimeMillis()));
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
    }

    /**
     * Settles until the foreground activity shows a view of that id (a slow start-up can outlast
     * one quiet second), or maxMillis pass; the view or null.
     */
    public View waitFor(int id, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        while (true) {
            settle(Math.max(0, end - System.currentTimeMillis()));
            View view = foreground() != null ? foreground().findViewById(id) : null;
            if (view != null || System.currentTimeMillis() >= end) {
                return view;
            }
        }
    }

    /**
     * Whether the app's Volley queue still holds requests whose answers are not yet delivered (a
     * slow backend would otherwise pass for a still screen).
     */
    private static boolean requestsPending() {
        try {
            RequestQueue queue = ApiManager.getInstance().getRequestQueue();
            if (queue == null) {
                return false;
            }
            Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
            current.setAccessible(true);
            Set<?> requests = (Set<?>) current.get(queue);
            synchronized (requests) {
                return !requests.isEmpty();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Whether a progress dialog is up over the foreground activity (the app shows one while it
     * loads).
     */
    private boolean loading() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context owner = dialog.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (dialog instanceof ProgressDialog && dialog.isShowing() && owner == foreground()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hands the result of each finished activity to the one below it, as the system does; the one
     * uncovered is restarted around it and resumed.
     */
    private void deliverResults() {
        for (int i = activities.size() - 1; i > 0; i--) {
            Activity top = activities.get(i);
            if (top.isFinishing()) {
                activities.remove(i);
                Activity below = activities.get(i - 1);
                boolean uncovered = i == activities.size() && stopped.remove(below);
                if (uncovered) {
                    controllers.get(below).restart();
                }
                shadowOf(below).receiveResult(top.getIntent(),
                        shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                if (uncovered) {
                    controllers.get(below).resume();
                }
            }
        }
    }

    /**
     * Rebuilds the foreground activity from its saved state, as a rotation does.
     */
    public void recreate() {
        Activity old = foreground();
        ActivityController<? extends Activity> controller = controllers.remove(old);
        controller.recreate();
        activities.set(activities.indexOf(old), controller.get());
        controllers.put(controller.get(), controller);
        settle(3000);
    }

    /**
     * Starts the activity over the foreground one, which is paused, saves its state and stops, as
     * the system does when it is covered.
     */
    private void start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity covered = foreground();
            if (covered != null && stopped.add(covered)) {
                controllers.get(covered).pause().saveInstanceState(new Bundle()).stop();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.put(controller.get(), controller);
            activities.add(controller.get());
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

    /**
     * The texts of the visible text views in that view.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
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

    /**
     * Taps the drawer entry with this title: a group, or an entry inside one (opened first).
     */
    public void openMenu(String title) {
        ExpandableListView drawer = (ExpandableListView) foreground().findViewById(R.id.menu_drawer);
        ExpandableListAdapter menu = drawer.getExpandableListAdapter();
        for (int g = 0; g < menu.getGroupCount(); g++) {
            if (title.equals(((MenuDrawerItem) menu.getGroup(g)).getTitle())) {
                int flat = drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g));
                drawer.performItemClick(null, flat, drawer.getItemIdAtPosition(flat));
                return;
            }
            for (int c = 0; c < menu.getChildrenCount(g); c++) {
                if (title.equals(((MenuDrawerItem) menu.getChild(g, c)).getTitle())) {
                    drawer.expandGroup(g);
                    int flat = drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    drawer.performItemClick(null, flat, drawer.getItemIdAtPosition(flat));
                    return;
                }
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    /**
     * Taps the view showing this text on the foreground window, or the clickable row holding it.
     */
    public void tap(String text) {
        View view = find(foreground().getWindow().getDecorView(), text, TextView.class);
        if (view == null) {
            throw new AssertionError("nothing shows " + text + " in " + texts());
        }
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text, Class<? extends TextView> type) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(view) && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The texts of the dialog shown last.
     */
    public static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * Taps the button with this label on the dialog shown last.
     */
    public void tapDialog(String label) {
        View button = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label, Button.class);
        if (button == null) {
            throw new AssertionError("the dialog has no " + label + ": " + dialogTexts());
        }
        button.performClick();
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
