/*
 * Hosts three tab fragments that are all added once and switched by hiding and showing, so each
 * keeps its state while another is up. onCreate fills shared values in MyFunction (screen width
 * and last known position), then wires each tab button to selectTab. tabIndex is the state the tab
 * methods share: currentTab, selectTab and styleTabButtons read it, and only selectTab changes it.
 * showTab first empties the back stack of started screens, and onBackPressed lets the numeric
 * keyboard and then the top started screen handle Back before the default.
 */
package android.fly.com.flytruckuser;

import android.Manifest;
import android.content.pm.PackageManager;
import android.fly.com.flytruckuser.inc.MyFunction;
import android.fly.com.flytruckuser.myui.MyFragment;
import android.fly.com.flytruckuser.myview.DropHUD;
import android.fly.com.flytruckuser.myview.LoadingView;
import android.fly.com.flytruckuser.myview.MyNumKeyboard;
import android.fly.com.flytruckuser.truckuser.TruckUserMoneyIndex;
import android.fly.com.flytruckuser.truckuser.TruckUserOrderIndex;
import android.fly.com.flytruckuser.user.UserIndex;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import java.util.Arrays;

/** The launcher: three tab screens under a tab row, with a container above them for started screens and the login screen. */
public class MainActivity extends FragmentActivity {

    /**
     * Shared widgets from the main layout; other screens reach them through this activity, as
     * UpdateApp does with dropHUD.
     */
    public LoadingView loadingView;
    public MyNumKeyboard myNumKeyboard;
    public DropHUD dropHUD;

    /**
     * tabs and tabButtons are parallel: index i of one pairs with index i of the other, and
     * tabIndex indexes both.
     */
    private MyFragment[] tabs;
    private Button[] tabButtons;
    private int tabIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        MyFunction.screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Runs before any tab is built, so tabs created below can read MyFunction.latitude and
        // longitude; they stay 0 if no fix is found.
        readLastLocation();

        loadingView = (LoadingView) findViewById(R.id.LoadingView);
        myNumKeyboard = (MyNumKeyboard) findViewById(R.id.MyNumKeyboard);
        dropHUD = (DropHUD) findViewById(R.id.DropHUD);

        tabs = new MyFragment[] {new TruckUserOrderIndex(), new TruckUserMoneyIndex(), new UserIndex()};
        tabButtons = new Button[] {(Button) findViewById(R.id.TabOrder), (Button) findViewById(R.id.TabMoney), (Button) findViewById(R.id.TabUser)};
        // All three fragments go in one transaction, each tagged "Tab" plus its index; every one
        // other than tabIndex (0 at start) is hidden, so only the first shows.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            // The listener captures this final copy, since the loop variable itself cannot be
            // captured.
            final int index = i;
            tabButtons[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectTab(tabs[index]);
                }
            });
            transaction.add(R.id.TabContainer, tabs[i], "Tab" + i);
            if (i != tabIndex) transaction.hide(tabs[i]);
        }
        transaction.commit();
        styleTabButtons();
    }

    private void readLastLocation() {
        // Without fine location permission nothing is read and the coordinates keep their current
        // values.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) return;
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Only enabled providers are asked, in the order returned; the first with a non-null last
        // fix wins and the loop stops.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                MyFunction.latitude = location.getLatitude();
                MyFunction.longitude = location.getLongitude();
                return;
            }
        }
    }

    private void styleTabButtons() {
        for (int i = 0; i < tabButtons.length; i++) {
            // The selected tab's text is blue and the rest light gray; this runs after every
            // change of tabIndex.
            tabButtons[i].setTextColor(getResources().getColor(i == tabIndex ? R.color.blueColor : R.color.lightGrayColor));
        }
    }

    public MyFragment currentTab() {
        return tabs[tabIndex];
    }

    /**
     * Matches exact classes, so a subclass of a tab class does not match; returns null when no tab
     * has that class.
     */
    public MyFragment tabFor(Class<?> screenClass) {
        for (MyFragment tab : tabs) {
            if (tab.getClass() == screenClass) return tab;
        }
        return null;
    }

    public void selectTab(MyFragment tab) {
        // Selecting the tab already shown does nothing, not even a new transaction.
        if (tab == currentTab()) return;
        getSupportFragmentManager().beginTransaction().hide(currentTab()).show(tab).commit();
        // The tab must be one of the instances in tabs, for example one found by tabFor; its
        // position becomes the new tabIndex.
        tabIndex = Arrays.asList(tabs).indexOf(tab);
        styleTabButtons();
    }

    /** Closes every started screen and shows the tab. */
    public void showTab(MyFragment tab) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Popping inclusively back to the first entry's id removes every entry on the back stack;
        // with no entries the pop is skipped.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        selectTab(tab);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the numeric keyboard when it is showing, and does nothing else.
        if (myNumKeyboard.getVisibility() == View.VISIBLE) {
            myNumKeyboard.hideKeyboard();
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        int count = fragmentManager.getBackStackEntryCount();
        if (count > 0) {
            // Finds the top started screen by a tag equal to its back-stack entry name, so a
            // screen gets Back only if it was added under that same name.
            Object top = fragmentManager.findFragmentByTag(fragmentManager.getBackStackEntryAt(count - 1).getName());
            // A MyFragment returning false consumes Back; true, or a fragment of another type,
            // falls through to the default, which pops the back stack or finishes.
            if (top instanceof MyFragment && !((MyFragment) top).onBackPressed()) return;
        }
        super.onBackPressed();
    }
}
