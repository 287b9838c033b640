/*
 * Supplies every screen fragment with the host activity's shared parts and the common screen
 * steps. onActivityCreated copies the activity's HUD, loading view, number keypad and support
 * fragment manager into public fields, and the other methods rely on it having run; on a first
 * start it also adds a back-stack listener that calls onFragmentManagerBackStackChanged. New
 * screens are added on top of FragmentContainer with a back-stack entry named by their tag, and
 * closeFragment pops that stack. openLinkUrl turns a link into such a screen or an existing tab.
 * registerBroadcast routes local broadcasts to two hooks, and onDestroy removes both the receiver
 * and the listener.
 */
package android.fly.com.flytruckuser.myui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.fly.com.flytruckuser.MainActivity;
import android.fly.com.flytruckuser.R;
import android.fly.com.flytruckuser.inc.ApiRequest;
import android.fly.com.flytruckuser.inc.MyFunction;
import android.fly.com.flytruckuser.mode.Config;
import android.fly.com.flytruckuser.mode.User;
import android.fly.com.flytruckuser.myview.DropHUD;
import android.fly.com.flytruckuser.myview.LoadingView;
import android.fly.com.flytruckuser.myview.MyNumKeyboard;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * Base of every screen: the shared parts of the activity, the navigation bar, starting and
 * closing screens, broadcasts, and links that open screens.
 */
public class MyFragment extends Fragment {

    /**
     * Becomes false at the first onStart, so a later onActivityCreated on the same instance does
     * not add a second back-stack listener.
     */
    public boolean isFirstStart = true;
    public Context myContext;
    public Handler myHandler = new Handler(Looper.getMainLooper());
    public LayoutInflater mInflater;
    public MyFunction myFunc = new MyFunction();
    public User user;
    public Config config;
    public DropHUD dropHUD;
    public LoadingView loadingView;
    /**
     * Built when the fragment object is constructed, before onActivityCreated has filled the other
     * fields.
     */
    public ApiRequest apiRequest = new ApiRequest(this);
    public MyNumKeyboard myNumKeyboard;
    public FragmentManager fragmentManager;
    /**
     * The MyFragment whose startFragment added this one; otherwise it stays null.
     */
    public Fragment fromFragment = null;

    /**
     * Both fields are set only when something is registered, so onDestroy removes just what was
     * added.
     */
    private BroadcastReceiver broadcastReceiver = null;
    private FragmentManager.OnBackStackChangedListener backStackChangedListener = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be MainActivity, and its dropHUD, loadingView and
        // myNumKeyboard must already exist when any fragment reaches this point.
        MainActivity activity = (MainActivity) getActivity();
        myContext = activity;
        mInflater = LayoutInflater.from(activity);
        user = new User(activity);
        config = new Config(activity);
        dropHUD = activity.dropHUD;
        loadingView = activity.loadingView;
        myNumKeyboard = activity.myNumKeyboard;
        fragmentManager = activity.getSupportFragmentManager();
        if (isFirstStart) {
            // Kept in a field because removeOnBackStackChangedListener needs the same object that
            // was added.
            backStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
                public void onBackStackChanged() {
                    onFragmentManagerBackStackChanged();
                }
            };
            fragmentManager.addOnBackStackChangedListener(backStackChangedListener);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isFirstStart = false;
    }

    @Override
    public void onDestroy() {
        // A screen that never called registerBroadcast has no receiver to unregister.
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(myContext).unregisterReceiver(broadcastReceiver);
        }
        if (backStackChangedListener != null) {
            fragmentManager.removeOnBackStackChangedListener(backStackChangedListener);
        }
        super.onDestroy();
    }

    /**
     * Searches only this fragment's own view, so views of other screens in the shared container
     * are not found; getView() is null before the view is created and after it is destroyed.
     */
    public View findViewById(int id) {
        return getView().findViewById(id);
    }

    /**
     * The layout must contain a TextView with id PageTitle.
     */
    public void setNavigationTitle(String title) {
        ((TextView) findViewById(R.id.PageTitle)).setText(title);
    }

    /**
     * The layout must contain a PageLeftBtn view; a subclass whose onBackPressed returns false
     * keeps the screen open on a tap.
     */
    public void setBackButtonDefault() {
        View backButton = findViewById(R.id.PageLeftBtn);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (onBackPressed()) closeFragment();
            }
        });
    }

    /** Shows the system keyboard for the field that has the focus. */
    public void showKeyboard() {
        // With no focused view there is nothing to attach the keyboard to, so nothing happens.
        View focus = getActivity().getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) myContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Hides the system keyboard and the app's keypad. */
    public void hideKeyboard() {
        // The app keypad at the end is hidden even when no view has the focus.
        View focus = getActivity().getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) myContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        myNumKeyboard.hideKeyboard();
    }

    public void sendBroadcast(Intent intent) {
        // Delivered only within this app's process, to receivers registered with
        // LocalBroadcastManager, such as the one registerBroadcast creates.
        LocalBroadcastManager.getInstance(myContext).sendBroadcast(intent);
    }

    public void startFragment(Fragment fragment) {
        startFragment(fragment, null);
    }

    /**
     * Adds rather than replaces, so the current screen stays under the new one. The tag is the
     * class name, "@" and the identity hash (e.g. Xyz@12345678), and it is also the back-stack
     * entry name that isTrueVisible looks up.
     */
    public void startFragment(Fragment fragment, Bundle bundle) {
        if (bundle != null) fragment.setArguments(bundle);
        // Lets the new screen reach the screen that opened it.
        if (fragment instanceof MyFragment) ((MyFragment) fragment).fromFragment = this;
        String tag = fragment.getClass().getSimpleName() + "@" + System.identityHashCode(fragment);
        fragmentManager.beginTransaction()
                .add(R.id.FragmentContainer, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    /**
     * Pops the top back-stack entry whichever fragment calls it; the pop runs later, when the
     * fragment manager executes its pending operations.
     */
    public void closeFragment() {
        // The keypad belongs to the activity, so hiding it here keeps it from staying up over the
        // screen underneath.
        if (myNumKeyboard != null) myNumKeyboard.hideKeyboard();
        fragmentManager.popBackStack();
    }

    public void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.fly.com.flytruckuser.UserLogin");
        filter.addAction("android.fly.com.flytruckuser.TruckUserMessageReply");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // With this filter, any action that is not UserLogin can only be
                // TruckUserMessageReply.
                if ("android.fly.com.flytruckuser.UserLogin".equals(intent.getAction())) {
                    receiveBroadcastUserLogin(context, intent);
                } else {
                    receiveBroadcastTruckUserMessageReply(context, intent);
                }
            }
        };
        LocalBroadcastManager.getInstance(myContext).registerReceiver(broadcastReceiver, filter);
    }

    protected void receiveBroadcastUserLogin(Context context, Intent intent) {
    }

    protected void receiveBroadcastTruckUserMessageReply(Context context, Intent intent) {
    }

    /**
     * Called on every MyFragment that added its listener, not just the top screen, for each
     * back-stack change; isTrueVisible tells whether this one is on top.
     */
    public void onFragmentManagerBackStackChanged() {
    }

    /** This screen is the one on top: the top of the back stack, else the shown tab. */
    public boolean isTrueVisible() {
        if (!isVisible()) return false;
        int count = fragmentManager.getBackStackEntryCount();
        // With an empty back stack only the tabs are present, so this must be the activity's
        // current tab.
        if (count == 0) return ((MainActivity) getActivity()).currentTab() == this;
        // The top entry's name is the tag startFragment gave, so the fragment with that tag is the
        // top screen; with 2 entries the one at index 1 is checked.
        return fragmentManager.findFragmentByTag(fragmentManager.getBackStackEntryAt(count - 1).getName()) == this;
    }

    /** Returns whether the default back should happen. */
    public boolean onBackPressed() {
        return true;
    }

    /** A link whose query names a screen (Fragment=ClassName) opens it with the other parameters as its data. */
    public void openLinkUrl(String linkUrl) {
        Uri uri = Uri.parse(linkUrl);
        // Opaque URIs such as mailto: have no query, and getQueryParameter throws on them, so they
        // count as naming no screen.
        String fragmentName = uri.isHierarchical() ? uri.getQueryParameter("Fragment") : null;
        MainActivity activity = (MainActivity) getActivity();
        try {
            // Throwing here sends a link without a screen name to the catch, which opens it with
            // ACTION_VIEW. For a query Fragment=SomeScreen&Id=7, linkDic and bundle both get Id
            // with the string "7".
            if (fragmentName == null) throw new ClassNotFoundException(linkUrl);
            JSONObject linkDic = new JSONObject();
            Bundle bundle = new Bundle();
            for (String name : uri.getQueryParameterNames()) {
                if (name.equals("Fragment")) continue;
                linkDic.put(name, uri.getQueryParameter(name));
                bundle.putString(name, uri.getQueryParameter(name));
            }
            // An unknown name throws, and the link then goes to ACTION_VIEW.
            Class<?> screenClass = screenClass(fragmentName);
            // A screen that is one of the activity's tabs is shown instead of getting a second
            // copy; it then receives the parameters only through openByLinkUrl, not as arguments.
            MyFragment fragment = activity.tabFor(screenClass);
            if (fragment != null) {
                activity.showTab(fragment);
            } else {
                // newInstance needs a public no-argument constructor, and the cast fails for a
                // class that is not a MyFragment; either failure also ends in the catch.
                fragment = (MyFragment) screenClass.newInstance();
                startFragment(fragment, bundle);
            }
            // The transaction has only been committed, so a newly created fragment gets this call
            // before its onActivityCreated runs and before its view exists.
            fragment.openByLinkUrl(linkDic);
        } catch (Exception e) {
            // startActivity throws ActivityNotFoundException when no app handles the URI.
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    /**
     * Receives every query parameter except Fragment, as strings keyed by parameter name.
     */
    public void openByLinkUrl(JSONObject linkDic) {
    }

    private static Class<?> screenClass(String name) throws ClassNotFoundException {
        // Tries truckuser, then user, then article, so a name present in two packages resolves to
        // the first of them.
        for (String pack : new String[] {"truckuser", "user", "article"}) {
            try {
                return Class.forName("android.fly.com.flytruckuser." + pack + "." + name);
            } catch (ClassNotFoundException e) {
            }
        }
        throw new ClassNotFoundException(name);
    }
}
