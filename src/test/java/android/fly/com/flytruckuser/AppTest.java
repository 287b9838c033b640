/*
 * Base class for the UI tests. Before each test it starts an ApiServer on a free port and points
 * ApiRequest.HOST_PROPERTY at it, and after each test it stops the server and clears the property.
 * start() builds MainActivity and sets the activity field, so every helper that reads activity
 * needs start() or startLoggedIn() to have run first. The helpers find shown views by exact text
 * and tap or type into them, and after each action they wait until the app's request and image
 * threads have ended and the paused main looper has no work left. Other helpers return the HUD
 * text, the top screen, a screen's list, the texts of one row, and a pull-to-refresh gesture.
 */
package android.fly.com.flytruckuser;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.fly.com.flytruckuser.inc.ApiRequest;
import android.fly.com.flytruckuser.myui.MyFragment;
import android.fly.com.flytruckuser.myview.DropHUD;
import android.fly.com.flytruckuser.myview.MyNumEditText;
import android.fly.com.flytruckuser.myview.PullRefreshView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.ApiServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Starts the stand-in API server for each test and drives the launcher activity as a user does. */
public abstract class AppTest {

    /**
     * This is the login that startLoggedIn types, and StartTest checks that the server accepts it.
     */
    public static final String PHONE = "13800138001";
    public static final String PASSWORD = "123456";

    /**
     * Tests edit server.data to change what later requests return.
     */
    protected ApiServer server;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        // start(0) binds any free port and returns it. The property is set before start(), so the
        // app's first requests can reach this server.
        server = new ApiServer();
        System.setProperty(ApiRequest.HOST_PROPERTY, "http://127.0.0.1:" + server.start(0));
    }

    @After
    public void stopServer() {
        server.stop();
        // The property is cleared so that no later test sees this server's port.
        System.clearProperty(ApiRequest.HOST_PROPERTY);
    }

    protected MainActivity start() {
        // setup() takes the activity through create, start, resume and visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Runs the main looper (and its delayed tasks) until the condition holds, for up to 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is 10 s of real time, because requests run on real threads outside the
        // paused looper.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Advances the main looper's clock by 100 ms, which runs posted tasks and any delayed
            // tasks that fall due in that span.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            // A short real sleep lets the background threads make progress between checks.
            pause();
        }
        // Asserting at the end fails with a message instead of returning quietly.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Lets the app's requests, and the work they and the delayed tasks start, finish. */
    protected void idle() {
        // The loop exits only after two quiet rounds in a row. A round that finds a request thread
        // still alive, or looper work left, resets the count to 0, because a finished request can
        // post main-thread work that starts another request.
        for (int quiet = 0; quiet < 2; ) {
            waitFor(AppTest::noRequests);
            // 600 ms of looper time lets delayed tasks due in that span run before the quiet
            // check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            pause();
            quiet = noRequests() && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
        }
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static boolean noRequests() {
        // Work is detected only by thread name. Threads named anything other than ApiRequest or
        // ImageLoader are not waited for.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ((thread.getName().equals("ApiRequest") || thread.getName().equals("ImageLoader")) && thread.isAlive()) return false;
        }
        return true;
    }

    protected String hud() {
        return ((DropHUD) activity.findViewById(R.id.DropHUD)).getText().toString();
    }

    /** The shown view whose text is exactly that, under the root, or null. */
    public static View findText(View root, String text) {
        // Hidden subtrees are skipped. Because the search starts at the root, every match also has
        // shown ancestors.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            // Children are searched last first, so when two shown views have the same text, the
            // one drawn on top is returned.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected View screen() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog is used only while it is still showing. Otherwise the search covers
        // the activity's window.
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    /** Taps the shown view with that text (in an open dialog first) and lets the app work. */
    protected void tap(String text) {
        View view = findText(screen(), text);
        assertTrue("no " + text + " on the screen", view != null);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    protected void type(MyFragment screen, int id, String text) {
        EditText editText = (EditText) screen.getView().findViewById(id);
        // Focus is set first, so the app's number keypad types into this field.
        editText.requestFocus();
        // Number fields take input only through the on-screen keypad. The field is cleared, then
        // each character is tapped as a key label, and each key press idles.
        if (editText instanceof MyNumEditText) {
            editText.setText("");
            for (char c : text.toCharArray()) tap(c == '.' ? "." : String.valueOf(c));
        } else {
            editText.setText(text);
        }
    }

    protected MyFragment top() {
        // Returns null when no screen has been pushed over the tabs, as MessageTest checks.
        return (MyFragment) activity.getSupportFragmentManager().findFragmentById(R.id.FragmentContainer);
    }

    /** Taps a row of the list and returns the screen it opens, which must be of that class. */
    protected MyFragment openRow(ListView listView, int position, Class<? extends MyFragment> screen) {
        // The tap passes no view and uses the position as the id, then idles so the new screen is
        // on top before its type is checked.
        listView.performItemClick(null, position, position);
        idle();
        assertTrue(screen.isInstance(top()));
        return top();
    }

    protected MyFragment login() {
        // Returns null once the login screen has been removed, which startLoggedIn waits for.
        return (MyFragment) activity.getSupportFragmentManager().findFragmentByTag("UserLogin");
    }

    protected void logIn(String phone, String password) {
        MyFragment login = login();
        type(login, R.id.UserName, phone);
        type(login, R.id.Password, password);
        tap("登录");
    }

    protected MainActivity startLoggedIn() {
        start();
        logIn(PHONE, PASSWORD);
        // Login finishes asynchronously, so the test waits for the login screen to go before the
        // final idle.
        waitFor(() -> login() == null);
        idle();
        return activity;
    }

    /** The list of a screen's shown page. */
    protected ListView list(MyFragment screen) {
        // Screens with several pages reuse the ListView id, so the first list found depth-first
        // among shown views is the current page's list.
        return (ListView) shown(screen.getView(), R.id.ListView);
    }

    private static View shown(View root, int id) {
        // isShown() checks this view and all its ancestors, so a list on a hidden page is passed
        // over.
        if (!root.isShown()) return null;
        if (root.getId() == id) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shown(((ViewGroup) root).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts of a list row as the list draws it. */
    protected String row(ListView listView, int position) {
        // Builds a fresh cell from the adapter instead of reading the list's children, so a row
        // scrolled off screen can still be read.
        View cell = listView.getAdapter().getView(position, null, listView);
        StringBuilder text = new StringBuilder();
        collect(cell, text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) return;
        // Each visible text is followed by '|', in depth-first order. For example, a label and its
        // value read as 投诉对象|北苑配送站|.
        if (view instanceof TextView) text.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
        }
    }

    protected void pullToRefresh(ListView listView) {
        // This assumes the list's direct parent is the PullRefreshView.
        PullRefreshView pullRefreshView = (PullRefreshView) listView.getParent();
        long time = SystemClock.uptimeMillis();
        // The gesture is a press at y = 10, moves to 150 and then 300, and a release: a 290-pixel
        // drag down over 150 ms. It does not idle, so callers must idle or wait afterwards.
        pullRefreshView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pullRefreshView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 10, 150, 0));
        pullRefreshView.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, 10, 300, 0));
        pullRefreshView.dispatchTouchEvent(MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, 10, 300, 0));
    }
}
