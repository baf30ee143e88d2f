/*
 * Runs the app's main screen: a navigation drawer built from gym settings and schedule tabs, a
 * toolbar spinner with account and studio actions, and one content frame whose fragments are
 * either switched by tag or pushed onto a back stack. Drawer clicks, spinner picks, intent extras
 * and login or gym-load callbacks all end in openFragment, replaceContentFragment or
 * refreshAfterAccountChange. refreshAfterAccountChange rebuilds the drawer and spinner, then
 * reopens the default screen. Building the drawer also sets defaultTab, so the drawer must be
 * built before the default screen opens. A retained state fragment carries one content fragment's
 * saved state across activity recreation.
 */
package com.weldaza.fma.views;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.text.TextUtilsCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.login.LoginManager;
import com.weldaza.boxercise.R;
import com.weldaza.fma.domain.view.GymSetupPresenter;
import com.weldaza.fma.domain.view.LoginController;
import com.weldaza.fma.geofence.GeofenceManager;
import com.weldaza.fma.geofence.GeofenceRegistrationReceiver;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.MBOTab;
import com.weldaza.fma.model.PromosGroup;
import com.weldaza.fma.model.enums.DefaultScreenEnum;
import com.weldaza.fma.model.views.MenuDrawerItem;
import com.weldaza.fma.model.views.MenuDrawerItemClient;
import com.weldaza.fma.model.views.MenuDrawerItemMBOTab;
import com.weldaza.fma.model.views.MenuDrawerItemPromoGroup;
import com.weldaza.fma.session.AppSession;
import com.weldaza.fma.util.Analytics;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.GcmHelper;
import com.weldaza.fma.util.NavigationHelper;
import com.weldaza.fma.views.actionbar.ActionBarHost;
import com.weldaza.fma.views.badge.BadgeDrawable;
import com.weldaza.fma.views.fragments.AccountUpdateFragment;
import com.weldaza.fma.views.fragments.ActivateAccountFragment;
import com.weldaza.fma.views.fragments.AppointmentFragment;
import com.weldaza.fma.views.fragments.BrowserFragment;
import com.weldaza.fma.views.fragments.ClassesAndWorkshopsFragment;
import com.weldaza.fma.views.fragments.ClassesFragment;
import com.weldaza.fma.views.fragments.ContactFragment;
import com.weldaza.fma.views.fragments.MemberCardFragment;
import com.weldaza.fma.views.fragments.MultidayEnrollmentFragment;
import com.weldaza.fma.views.fragments.MyAccountFragment;
import com.weldaza.fma.views.fragments.MyClassesFragment;
import com.weldaza.fma.views.fragments.MyClassesReviewFragment;
import com.weldaza.fma.views.fragments.MyPurchasesFragment;
import com.weldaza.fma.views.fragments.MyWaitlistFragment;
import com.weldaza.fma.views.fragments.NotificationsFragment;
import com.weldaza.fma.views.fragments.PerkvilleMainFragment;
import com.weldaza.fma.views.fragments.PosCategoriesFragment;
import com.weldaza.fma.views.fragments.PromosFragment;
import com.weldaza.fma.views.fragments.RetainedStateFragment;
import com.weldaza.fma.views.fragments.ReviewsFragment;
import com.weldaza.fma.views.fragments.ScheduleFragment;
import com.weldaza.fma.views.adapters.MenuDrawerAdapter;
import com.weldaza.fma.views.adapters.TitledSpinnerAdapter;
import com.weldaza.fma.views.dialog.QuickPickerDialog;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.galrelor.contracts.interfaces.TaskCallback;
import com.galrelor.data.session.SessionManager;
import com.galrelor.data.cache.ApiManager;
import com.galrelor.domain.EngageUser;
import com.galrelor.domain.Token;
import com.galrelor.domain.User;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves as listener for both drawer click types, the login and gym setup presenters and the
 * studio quick picker. It is also the ActionBarHost that lets content fragments place one view in
 * the toolbar's extra container.
 */
public class MainNavigationActivity extends FMAActionBarActivity implements
        ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener,
        LoginController.LoginListener, GymSetupPresenter.GymSetupCallbacks, QuickPickerDialog.QuickPickerListener, 
        ActionBarHost {

    private DrawerLayout drawerLayout;
    private ExpandableListView menuList;
    private ActionBarDrawerToggle drawerToggle;
    private CoordinatorLayout coordinatorLayout;
    private AppBarLayout appBarLayout;
    /**
     * Looked up once from the app bar's layout params by ensureAppBarBehavior and then cached;
     * stays null if there is no app bar.
     */
    private AppBarLayout.Behavior appBarBehavior;

    private Toolbar toolbar;

    /**
     * Frame inside the toolbar's custom view that holds at most one fragment-supplied view; null
     * until setupActionBarSpinner has run.
     */
    private FrameLayout actionBarExtraContainer;

    /**
     * Icon last given to the home button; onOptionsItemSelected treats either chevron as a back
     * button and the bars icon as the drawer toggle.
     */
    private FontAwesomeIcons homeIcon;
    private AppSession session;
    private Fragment currentFragment;
    /**
     * Tag of the tab fragment now shown, which is also its fully qualified class name. selectTab
     * compares against it to choose between switching and resetting, and it is saved under
     * "tabIndex" across recreation.
     */
    private String currentTabTag;

    private DialogHelper dialogHelper;

    private LoginController accountPresenter;
    private GymSetupPresenter gymPresenter;
    /**
     * First Booking entry chosen by buildMenuItems, or by openDefaultTab when still null. It is
     * cleared on account or studio changes so the next build chooses again.
     */
    private MBOTab defaultTab;

    /**
     * Armed by the first back press on the root screen; a second press while it is set lets the
     * activity handle back normally.
     */
    private boolean backPressedOnce;
    private Toast exitToast;

    /**
     * Result code for the screen revealed by a pop. Every forward navigation resets it to
     * RESULT_CANCELED, and popBackStackWithResult or a new intent's extra replaces it.
     */
    private int fragmentResult;

    /**
     * Retained headless fragment that survives recreation and holds one content fragment's saved
     * class name and state map.
     */
    private RetainedStateFragment stateFragment;
    /**
     * Content fragment captured in onPause and read by saveFragmentState when onDestroy runs.
     */
    private Fragment savedContentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup order matters here. The retained fragment must exist before openFragment clears
        // its state. The session and menu list must be set before refreshMenuDrawer. The drawer
        // must be built before any first screen opens.
        super.onCreate(savedInstanceState);

        // The layout is inflated into the inherited contentContainer, so every findViewById lookup
        // below depends on this step coming first.
        getLayoutInflater().inflate(R.layout.activity_main_navigation, contentContainer);

        final FragmentManager fm = getSupportFragmentManager();
        // Reuses the retained state fragment if one survived a configuration change. Otherwise
        // commitNow adds a new one synchronously, so stateFragment is usable at once by
        // openFragment below and by restoreFragmentState at the end.
        stateFragment = (RetainedStateFragment) fm.findFragmentByTag(RetainedStateFragment.class.getSimpleName());
        if (stateFragment == null) {
            stateFragment = new RetainedStateFragment();
            fm.beginTransaction()
                    .add(stateFragment, RetainedStateFragment.class.getSimpleName())
                    .commitNow();
        }

        // Cached here and read again in onResume, so every menu and spinner build uses the
        // controller's current session.
        session = getAppController().getSession();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // set toolbar and logo title
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            // Custom view display is turned on so setupActionBarSpinner can install its spinner
            // layout as the toolbar's custom view; the title is hidden because the spinner shows
            // the gym name.
            ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
            ab.setDisplayShowCustomEnabled(true);
        }
        // Both presenters receive the saved state and report back to this activity through the
        // LoginListener and GymSetupCallbacks methods at the end of the class.
        accountPresenter = new LoginController(session, this, this);
        accountPresenter.onCreate(savedInstanceState);

        gymPresenter = new GymSetupPresenter(session, this);
        gymPresenter.onCreate(savedInstanceState);
        
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        menuList = (ExpandableListView) findViewById(R.id.menu_drawer);
        if (menuList != null) {
            // With no group indicator, expansion is driven only by onGroupClick, which decides per
            // item whether a header may expand or collapse.
            menuList.setGroupIndicator(null);
            menuList.setOnGroupClickListener(this);
            menuList.setOnChildClickListener(this);
        }

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);

        if (drawerLayout != null) {
            drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
            // DrawerToggle turns off its own indicator, so the home icon comes only from
            // setHomeIndicator.
            drawerToggle = new DrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name);
            drawerLayout.addDrawerListener(drawerToggle);
        }

        // Building the drawer here also sets defaultTab, which the default screen opened just
        // below relies on.
        refreshMenuDrawer();

        dialogHelper = new DialogHelper(this);

        // On a fresh launch an optional "tabIndex" extra names a fragment class to open. It is
        // removed from the extras so that only the remaining extras reach that fragment as its
        // arguments.
        if (savedInstanceState == null) {
            // regular opening
            String tabIdx;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                tabIdx = extras.getString("tabIndex");
                extras.remove("tabIndex");
            } else {
                tabIdx = null;
            }
            if (tabIdx != null) {
                // open the tab passed with the intent
                openFragment(tabIdx, extras);
            } else {
                openDefaultScreen();
            }
            setHomeIndicator(false);
            getAppController().shouldShowTutorial();
        } else {
            // we have restored instance, restore current tab
            defaultTab = (MBOTab) savedInstanceState.getSerializable("defaultMBOTab");
            // On recreation the fragment manager brings back the content fragment itself, so only
            // the tab tag and default tab are read back, under the same keys onSaveInstanceState
            // writes.
            currentTabTag = savedInstanceState.getString("tabIndex");
        }
        // Runs on both paths, but only acts when the restored content fragment's simple class name
        // equals the name saved in the retained fragment.
        restoreFragmentState();
    }

    public void refreshHomeIndicator() {
        // Any back stack entry means a pushed screen is showing, so the home button becomes a back
        // chevron; an empty stack shows the drawer icon.
        final boolean showBack = (getSupportFragmentManager().getBackStackEntryCount() > 0);
        setHomeIndicator(showBack);
    }

    public void setHomeIndicator(boolean showBack) {
        // A change of home icon means navigation happened, so a pending exit toast is cancelled
        // first.
        dismissExitToast();

        homeIcon = FontAwesomeIcons.fa_bars;
        if (showBack) {
            // In right-to-left locales the back chevron points right so it still reads as back.
            boolean isRtl = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
            homeIcon = isRtl ? FontAwesomeIcons.fa_chevron_right : FontAwesomeIcons.fa_chevron_left;
        }

        boolean showBadge = GcmHelper.isNotificationBubbleEnabled();
        Drawable icon = new IconDrawable(this, homeIcon).colorRes(R.color.navigationBarItems).actionBarSize();
        Drawable drawable = icon;
        // The badge layer is used only with the drawer icon and never with a back chevron. The
        // layer drawable is mutated before its layers are swapped, so the change stays local to
        // this copy of the resource.
        if (showBadge && !showBack) {
            // use BadgeDrawable
            LayerDrawable ld = (LayerDrawable) ContextCompat.getDrawable(this, R.drawable.menu_with_notification);
            drawable = ld;
            ld.mutate();
            BadgeDrawable badge = new BadgeDrawable(this);
            badge.setTextColor(ContextCompat.getColor(this, R.color.navigationBarItems));
            badge.setTintColor(Color.RED);
            ld.setDrawableByLayerId(R.id.ic_menu, icon);
            ld.setDrawableByLayerId(R.id.ic_badge, badge);
        }
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setHomeAsUpIndicator(drawable);
        }
    }

    public void refreshMenuDrawer() {
        ArrayList<MenuDrawerItem> items = buildMenuItems();
        // The adapter is created on the first call and then cleared and refilled, so the list
        // keeps one adapter across refreshes.
        MenuDrawerAdapter drawerAdapter = (MenuDrawerAdapter) menuList.getExpandableListAdapter();
        if (drawerAdapter == null) {
            drawerAdapter = new MenuDrawerAdapter(this, new ArrayList<MenuDrawerItem>());
            menuList.setAdapter(drawerAdapter);
        } else {
            drawerAdapter.clearItems();
        }
        drawerAdapter.addItems(items);
        int groupCount = drawerAdapter.getGroupCount();
        // Every group is expanded after each fill, so submenus start open; onGroupClick later lets
        // only collapsible headers close.
        for (int i = 0; i < groupCount; i++) {
            menuList.expandGroup(i);
        }
    }

    /**
     * Reads every flag once and treats missing settings as off, except My Info, which is shown by
     * default. The order of the result is the drawer order: logo, login or client card, Booking
     * header with its tab submenu, external tabs, My Info, Buy services, promo groups, Reviews,
     * Contact, Notifications, Settings. It also sets defaultTab.
     */
    private ArrayList<MenuDrawerItem> buildMenuItems() {
        // build menu items
        GymSettings gymSettings = session.getGymInfo() != null ? session.getGymInfo().getSettings() : null;
        boolean enableClasses = gymSettings != null ? gymSettings.getEnableClasses() : false;
        boolean enableAppointments = gymSettings != null ? gymSettings.getEnableAppointments() : false;
        boolean enableWorkshops = gymSettings != null ? gymSettings.getEnableWorkshops() : false;
        boolean showWorkshopsInClasses = gymSettings != null ? gymSettings.getShowWorkshopsInClassesTab() : false;

        // Unlike the other flags, Buy services also requires a logged-in user.
        boolean enableBuyServices = gymSettings != null && gymSettings.getEnableBuyServicesTab() && SessionManager.isLoggedIn();

        boolean enableWhatshot = gymSettings != null ? gymSettings.getEnableWhatshotTab() : false;
        // My Info appears unless settings explicitly hide it, so with no settings it is shown.
        boolean enableMyInfo = !(gymSettings != null && gymSettings.getHideMyProfile());

        boolean enableMyInfoAppointments = gymSettings != null ? gymSettings.getEnableMyInfoAppointments() : false;
        // The waitlist flag is a boxed value that may be null; null counts as not hidden.
        boolean hideMyWaitlists = gymSettings != null ? (gymSettings.getHideMyWaitlists() != null ? gymSettings.getHideMyWaitlists() : false) : false;
        boolean hideMyPurchases = gymSettings != null ? gymSettings.getHideMyPurchases() : false;
        boolean hideMyAccount = gymSettings != null ? gymSettings.getHideMyAccount() : false;
        boolean hideMyAttendance = gymSettings != null ? gymSettings.getHideMyAttendance() : false;

        boolean hideLogin = gymSettings != null ? gymSettings.getHideLogin() : false;
        boolean hideUserPhoto = gymSettings != null ? gymSettings.getHideUserPhoto() : false;
        boolean hideIdCard = gymSettings != null ? gymSettings.getHideIdCard() : false;

        boolean hideClassesTab = gymSettings != null ? gymSettings.getDisableMBOTabsClasses() : false;
        boolean hideAppointmentsTab = gymSettings != null ? gymSettings.getDisableMBOTabsAppointments() : false;
        boolean hideWorkshopsTab = gymSettings != null ? gymSettings.getDisableMBOTabsWorkshops() : false;
        boolean hideManagementTab = gymSettings != null ? gymSettings.getDisableMBOTabsManagement() : false;

        boolean hideReviewsTab = gymSettings != null ? gymSettings.getDisableReviewsTab() : false;
        // With no settings the blacklist is empty, so no tab is excluded.
        List<?> mboTabsBlackList = gymSettings != null ? gymSettings.getMboTabsBlacklist() : new ArrayList<>();

        ArrayList<MenuDrawerItem> items = new ArrayList<>();
        
        MenuDrawerItem logoItem = new MenuDrawerItem();
        logoItem.setType(MenuDrawerItem.MenuDrawerItemType.logo);
        items.add(logoItem);
        
        // Guests get a login header. Signed-in users get a client card, which gets a card click
        // listener only when the session has a client.
        if (!hideLogin) {
            if (session.isGuestMode()) {
                MenuDrawerItem login = new MenuDrawerItem();
                login.setType(MenuDrawerItem.MenuDrawerItemType.header);
                login.setMenuID(R.string.menu_login);
                login.setTitle(getString(R.string.menu_login));
                login.setIconResource(R.drawable.ic_login_alert);
                items.add(login);
            } else {
                MenuDrawerItemClient item = new MenuDrawerItemClient();
                item.setMenuID(R.string.menu_my_account);
                item.setMboClient(SessionManager.getUser());
                item.setHideUserPhoto(hideUserPhoto);
                item.setHideMembershipCard(hideIdCard);
                if (session.hasClient()) {
                    item.setSubscriberClient(session.getClient());
                    item.setMembershipCardOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A card tap closes the drawer and pushes the detail screen onto the
                            // back stack instead of switching tabs.
                            if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
                                drawerLayout.closeDrawer(Gravity.START);
                            }
                            // load member card details
                            replaceContentFragment(NavigationHelper.detailFragment());
                        }
                    });
                }
                items.add(item);
            }
        }
        
        MenuDrawerItem bookingItem = new MenuDrawerItem();
        bookingItem.setIconResource(0);
        bookingItem.setTitle(getString(R.string.menu_booking));
        bookingItem.setMenuID(R.string.menu_booking);
        bookingItem.setType(MenuDrawerItem.MenuDrawerItemType.header);
        // The submenu list is attached before it is filled, so tabs added to subItems further down
        // appear under Booking.
        ArrayList<MenuDrawerItem> subItems = new ArrayList<MenuDrawerItem>();
        bookingItem.setSubmenu(subItems);
        items.add(bookingItem);
        
        boolean enableMyClasses = false;
        // With the management flag off and tabs in the session, Booking entries come from those
        // tabs. Otherwise fixed Classes, Appointments and Workshops entries are built from the
        // enable flags.
        if (!hideManagementTab && session.getMboTabs() != null) {
            for (MBOTab tab : session.getMboTabs()) {
                if (mboTabsBlackList.contains(tab.getTabID())) {
                    // exclude tabs in blacklist
                    continue;
                }

                // When workshops should show inside classes, an enrollment tab also gets a copy
                // marked as a reservation. Having both flags, that copy is sent by openScheduleTab
                // to the combined classes-and-workshops screen.
                boolean enableWorkshopsSubTab = (tab.getIsEnrollment() && showWorkshopsInClasses);
                if (enableWorkshopsSubTab) {
                    // workshop view in class
                    MenuDrawerItemMBOTab menuItem = new MenuDrawerItemMBOTab();
                    MBOTab menuTab = new MBOTab(tab);
                    menuTab.setIsReservation(true);
                    menuItem.setScheduleTabInfo(menuTab);
                    subItems.add(menuItem);
                }

                // A tab gets its own Booking entry when any of its kinds is enabled, so it can
                // appear alongside the workshop copy above.
                boolean enableSubTab =
                        (tab.getIsAppointment() && enableAppointments) ||
                                (tab.getIsEnrollment() && enableWorkshops) ||
                                (tab.getIsReservation() && enableClasses);

                if (enableSubTab) {
                    MenuDrawerItemMBOTab menuItem = new MenuDrawerItemMBOTab();
                    menuItem.setScheduleTabInfo(tab);
                    subItems.add(menuItem);
                }

                // handle external tabs
                if (!tab.getIsAppointment() && !tab.getIsEnrollment() && !tab.getIsReservation()) {
                    // A tab with no booking kind becomes a top-level globe item; onGroupClick
                    // opens its data as a URL in a pushed browser screen.
                    MenuDrawerItemMBOTab item = new MenuDrawerItemMBOTab();
                    item.setScheduleTabInfo(tab);
                    item.setAwesomeIcon(FontAwesomeIcons.fa_globe);
                    items.add(item);
                }
                // My Classes is offered later if any non-blacklisted tab is an enabled workshop or
                // class tab; appointment tabs never count.
                enableMyClasses = enableMyClasses || ((tab.getIsEnrollment() && enableWorkshops) || (tab.getIsReservation() && enableClasses));
            }
            // When a kind's tab flag is set, all its Booking entries merge into one entry named
            // after the kind. Example: two enabled class tabs with program IDs 1 and 2 and the
            // classes flag set become one Classes entry with program IDs "1,2".
            if (hideClassesTab || hideAppointmentsTab || hideWorkshopsTab) {
                // combine tabs
                Iterator<MenuDrawerItem> iterator = subItems.iterator();
                // A group exists only if its kind is both enabled and flagged for merging; with a
                // null group that kind's entries stay as they are.
                MenuDrawerItemMBOTab appointmentsG = enableAppointments && hideAppointmentsTab ? new MenuDrawerItemMBOTab() : null;
                MenuDrawerItemMBOTab workshopG = enableWorkshops && hideWorkshopsTab ? new MenuDrawerItemMBOTab() : null;
                MenuDrawerItemMBOTab classesG = enableClasses && hideClassesTab ? new MenuDrawerItemMBOTab() : null;
                while (iterator.hasNext()) {
                    // The cast holds because in this branch subItems only ever receives
                    // MenuDrawerItemMBOTab entries.
                    MenuDrawerItemMBOTab menuItem = (MenuDrawerItemMBOTab) iterator.next();
                    MBOTab tab = menuItem.getScheduleTabInfo();
                    // Checks run appointment, then enrollment, then reservation, so a tab that is
                    // both enrollment and reservation joins the workshop group when one exists.
                    if (tab.getIsAppointment() && appointmentsG != null) {
                        // The first matching tab is copied and renamed to seed the group; later
                        // ones only append their program IDs after a comma and are removed.
                        if (appointmentsG.getScheduleTabInfo() == null) {
                            MBOTab firstItem = new MBOTab(tab);
                            firstItem.setName(getString(R.string.menu_appointments));
                            firstItem.setTabID(R.string.menu_appointments);
                            appointmentsG.setScheduleTabInfo(firstItem);
                        } else {
                            MBOTab groupTab = appointmentsG.getScheduleTabInfo();
                            String groupPids = groupTab.getProgramIDs();
                            groupTab.setProgramIDs(groupPids + "," + tab.getProgramIDs());
                        }
                        iterator.remove();
                    } else if (tab.getIsEnrollment() && workshopG != null) {
                        if (workshopG.getScheduleTabInfo() == null) {
                            MBOTab firstItem = new MBOTab(tab);
                            firstItem.setName(getString(R.string.menu_workshops));
                            firstItem.setTabID(R.string.menu_workshops);
                            workshopG.setScheduleTabInfo(firstItem);
                        } else {
                            MBOTab groupTab = workshopG.getScheduleTabInfo();
                            String groupPids = groupTab.getProgramIDs();
                            groupTab.setProgramIDs(groupPids + "," + tab.getProgramIDs());
                        }
                        iterator.remove();
                    } else if (tab.getIsReservation() && classesG != null) {
                        if (classesG.getScheduleTabInfo() == null) {
                            MBOTab firstItem = new MBOTab(tab);
                            firstItem.setName(getString(R.string.menu_classes));
                            firstItem.setTabID(R.string.menu_classes);
                            classesG.setScheduleTabInfo(firstItem);
                        } else {
                            MBOTab groupTab = classesG.getScheduleTabInfo();
                            String groupPids = groupTab.getProgramIDs();
                            groupTab.setProgramIDs(groupPids + "," + tab.getProgramIDs());
                        }
                        iterator.remove();
                    }
                }
                // Each group is inserted at the front in turn, so the final order is Classes,
                // Appointments, Workshops, then any unmerged entries.
                if (workshopG != null && workshopG.getScheduleTabInfo() != null) {
                    subItems.add(0, workshopG);
                }
                if (appointmentsG != null && appointmentsG.getScheduleTabInfo() != null) {
                    subItems.add(0, appointmentsG);
                }
                if (classesG != null && classesG.getScheduleTabInfo() != null) {
                    subItems.add(0, classesG);
                }
            }
            // The first Booking entry becomes the default tab, or null when the submenu ended up
            // empty.
            defaultTab = subItems.size() > 0 ?
                    ((MenuDrawerItemMBOTab) subItems.get(0)).getScheduleTabInfo() : null;
        } else {
            // build the default tabs without MBO tabs
            if (enableClasses) {
                enableMyClasses = true;
                MenuDrawerItemMBOTab classes = new MenuDrawerItemMBOTab();
                MBOTab tab = new MBOTab();
                tab.setName(getString(R.string.menu_classes));
                tab.setTabID(R.string.menu_classes);
                tab.setIsReservation(true);
                classes.setScheduleTabInfo(tab);
                subItems.add(classes);
                // Among the fixed entries, the first enabled one in the order Classes,
                // Appointments, Workshops becomes the default tab; each later branch keeps an
                // earlier choice.
                defaultTab = tab;
            }
            if (enableAppointments) {
                MenuDrawerItemMBOTab appointment = new MenuDrawerItemMBOTab();
                MBOTab tab = new MBOTab();
                tab.setName(getString(R.string.menu_appointments));
                tab.setTabID(R.string.menu_appointments);
                tab.setIsAppointment(true);
                appointment.setScheduleTabInfo(tab);
                subItems.add(appointment);
                defaultTab = defaultTab != null ? defaultTab : tab;
            }
            if (enableWorkshops) {
                enableMyClasses = true;
                MenuDrawerItemMBOTab workshops = new MenuDrawerItemMBOTab();
                MBOTab tab = new MBOTab();
                tab.setName(getString(R.string.menu_workshops));
                tab.setTabID(R.string.menu_workshops);
                tab.setIsEnrollment(true);
                workshops.setScheduleTabInfo(tab);
                subItems.add(workshops);
                defaultTab = defaultTab != null ? defaultTab : tab;
            }
        }
        
        // Guests never see My Info. Its group is marked collapsible, so onGroupClick lets the user
        // open and close it.
        if (!session.isGuestMode() && enableMyInfo) {
            MenuDrawerItem myInfo = new MenuDrawerItem();
            myInfo.setIconResource(0);
            myInfo.setTitle(getString(R.string.menu_my_info));
            myInfo.setMenuID(R.string.menu_my_info);
            myInfo.setType(MenuDrawerItem.MenuDrawerItemType.header);
            ArrayList<MenuDrawerItem> myInfoSubItems = new ArrayList<MenuDrawerItem>();
            myInfo.setSubmenu(myInfoSubItems);
            items.add(myInfo);
            
            myInfo.setCanCollapse(true);
            
            // My Classes and My Waitlists need classes or workshops enabled; My Classes also needs
            // an enabled matching tab from the scan above.
            if (enableClasses || enableWorkshops) {
                if (enableMyClasses) {
                    MenuDrawerItem myClasses = new MenuDrawerItem();
                    myClasses.setType(MenuDrawerItem.MenuDrawerItemType.primary);
                    myClasses.setTitle(getString(R.string.menu_my_classes));
                    myClasses.setMenuID(R.string.menu_my_classes);
                    myClasses.setIconResource(R.drawable.ic_my_classes);
                    myInfoSubItems.add(myClasses);
                }
                if (!hideMyWaitlists) {
                    MenuDrawerItem myWaitlists = new MenuDrawerItem();
                    myWaitlists.setType(MenuDrawerItem.MenuDrawerItemType.primary);
                    myWaitlists.setTitle(getString(R.string.menu_my_waitlist));
                    myWaitlists.setMenuID(R.string.menu_my_waitlist);
                    myWaitlists.setIconResource(R.drawable.ic_my_waitlists);
                    myInfoSubItems.add(myWaitlists);
                }
            }

            if (enableMyInfoAppointments) {
                MenuDrawerItem myAppointments = new MenuDrawerItem();
                myAppointments.setType(MenuDrawerItem.MenuDrawerItemType.primary);
                myAppointments.setTitle(getString(R.string.menu_my_appointments));
                myAppointments.setMenuID(R.string.menu_my_appointments);
                myAppointments.setIconResource(R.drawable.ic_my_appts);
                myInfoSubItems.add(myAppointments);
            }
            if (!hideMyAttendance) {
                MenuDrawerItem myAttendance = new MenuDrawerItem();
                myAttendance.setType(MenuDrawerItem.MenuDrawerItemType.primary);
                myAttendance.setTitle(getString(R.string.menu_my_attendance));
                myAttendance.setMenuID(R.string.menu_my_attendance);
                myAttendance.setIconResource(R.drawable.ic_attendance);
                myInfoSubItems.add(myAttendance);
            }
            if (!hideMyPurchases) {
                MenuDrawerItem myPurchases = new MenuDrawerItem();
                myPurchases.setType(MenuDrawerItem.MenuDrawerItemType.primary);
                myPurchases.setTitle(getString(R.string.menu_my_purchases));
                myPurchases.setMenuID(R.string.menu_my_purchases);
                myPurchases.setIconResource(R.drawable.ic_my_purchases);
                myInfoSubItems.add(myPurchases);
            }
            if (!hideMyAccount) {
                MenuDrawerItem myAccount = new MenuDrawerItem();
                myAccount.setType(MenuDrawerItem.MenuDrawerItemType.primary);
                myAccount.setTitle(getString(R.string.menu_my_account));
                myAccount.setMenuID(R.string.menu_my_account);
                myAccount.setIconResource(R.drawable.ic_my_account);
                myInfoSubItems.add(myAccount);
            }

            // Perkville appears only for a positive business ID; a null or non-positive ID leaves
            // it out.
            if (gymSettings != null && gymSettings.getPerkvilleBusinessID() != null && gymSettings.getPerkvilleBusinessID() > 0) {
                MenuDrawerItem perkville = new MenuDrawerItem();
                perkville.setType(MenuDrawerItem.MenuDrawerItemType.primary);
                perkville.setTitle(getString(R.string.menu_perkville));
                perkville.setMenuID(R.string.menu_perkville);
                perkville.setIconResource(R.drawable.ic_perkville);
                myInfoSubItems.add(perkville);
            }
        }
        
        if (enableBuyServices) {
            MenuDrawerItem buyServices = new MenuDrawerItem();
            buyServices.setIconResource(R.drawable.ic_buy_services);
            buyServices.setTitle(getString(R.string.menu_buy_services));
            buyServices.setMenuID(R.string.menu_buy_services);
            buyServices.setType(MenuDrawerItem.MenuDrawerItemType.section);
            items.add(buyServices);
        }
        
        if (enableWhatshot) {
            // Each promo group becomes its own top-level item; a missing or empty list adds none.
            List<PromosGroup> promosGroups = session.getGymInfo() != null ?
                    session.getGymInfo().getPromosGroups() : null;

            if (promosGroups != null && promosGroups.size() > 0) {
                for (PromosGroup pg : promosGroups) {
                    MenuDrawerItemPromoGroup promoItem = new MenuDrawerItemPromoGroup();
                    promoItem.setPromosGroup(pg);
                    items.add(promoItem);
                }
            }
        }

        if (!hideReviewsTab && ReviewsFragment.isAvailable(session)) {
            MenuDrawerItem reviews = new MenuDrawerItem();
            reviews.setAwesomeIcon(FontAwesomeIcons.fa_star);
            reviews.setTitle(getString(R.string.menu_reviews));
            reviews.setMenuID(R.string.menu_reviews);
            reviews.setType(MenuDrawerItem.MenuDrawerItemType.section);
            items.add(reviews);
        }
        
        MenuDrawerItem contact = new MenuDrawerItem();
        contact.setMenuItemDescription("Contact");
        contact.setIconResource(R.drawable.ic_contact);
        contact.setTitle(getString(R.string.menu_contact));
        contact.setMenuID(R.string.menu_contact);
        contact.setType(MenuDrawerItem.MenuDrawerItemType.section);
        items.add(contact);
        
        MenuDrawerItem notifications = new MenuDrawerItem();
        // With the notification bubble on, this item takes a red icon, the same condition that
        // puts the badge on the home icon in setHomeIndicator.
        if (GcmHelper.isNotificationBubbleEnabled()) {
            notifications.setIconResource(R.drawable.ic_my_classes);
            notifications.setIconColor(Color.RED);
        } else {
            notifications.setIconResource(R.drawable.ic_notifications);
        }
        notifications.setTitle(getString(R.string.menu_notifications));
        notifications.setMenuID(R.string.menu_notifications);
        notifications.setType(MenuDrawerItem.MenuDrawerItemType.section);
        items.add(notifications);
        
        MenuDrawerItem settings = new MenuDrawerItem();
        settings.setMenuItemDescription("Settings");
        settings.setIconResource(R.drawable.ic_settings);
        settings.setTitle(getString(R.string.menu_settings));
        settings.setMenuID(R.string.menu_settings);
        settings.setType(MenuDrawerItem.MenuDrawerItemType.section);
        items.add(settings);

        return items;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // update session, with new properties
        session = getAppController().getSession();
        // Rebuilding the spinner on each resume keeps its login or logout entry and gym name in
        // step with the session.
        setupActionBarSpinner();
        refreshHomeIndicator();

        // Registered only while resumed and removed in onPause. After logout it drops the client
        // and fetches a guest token behind a loading dialog. It then rebuilds the screen with
        // defaultTab reset, and a failed fetch still rebuilds it.
        SessionManager.setLogoutCallback(new TaskCallback<Void>() {
            @Override
            public void onTaskComplete(Void result) {
                session.setClient((Client) null);

                dialogHelper.showLoadingDialog();
                ApiManager.getInstance().getTokenApi().fetchGuestToken(
                        new Response.Listener<Token>() {
                            @Override
                            public void onResponse(Token response) {
                                dialogHelper.dismissProgressDialog();
                                SessionManager.setUser(null);
                                SessionManager.setAccessToken(response);

                                // update menu and fragments
                                refreshAfterAccountChange(true);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                dialogHelper.dismissProgressDialog();
                                // refresh anyway
                                refreshAfterAccountChange(true);
                            }
                        }
                );
            }
        });
        // Resuming always disarms a pending exit press, so the double-back window does not carry
        // over.
        backPressedOnce = false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        dismissExitToast();
        gymPresenter.onStop();
        SessionManager.setLogoutCallback(null);
        // Captured here for saveFragmentState, which runs later from onDestroy.
        savedContentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    private void dismissExitToast() {
        if (exitToast != null) {
            exitToast.cancel();
            exitToast = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The same request code is passed to startAuthenticationForResult at both login entry
        // points, so they must stay equal. After login, geofences are re-registered only if fine
        // location is already granted, and the screen is rebuilt keeping the current defaultTab.
        if (requestCode == 3071 && resultCode == Activity.RESULT_OK) {
            // user authenticated successfully
            // enable authenticated geofence registration
            int perm = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            if (perm == PackageManager.PERMISSION_GRANTED) {
                sendBroadcast(new Intent(GeofenceRegistrationReceiver.ACTION_GEOFENCE_REGISTER));
            }
            if (coordinatorLayout != null) {
                Snackbar.make(coordinatorLayout, R.string.now_you_are_logged_in, Snackbar.LENGTH_SHORT).show();
            }
            refreshAfterAccountChange(false);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (drawerToggle != null) {
            // Syncs the toggle after the activity's saved state has been restored, as
            // ActionBarDrawerToggle expects.
            drawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the fragment captured in onPause; the retained stateFragment keeps the result for
        // the next instance's restoreFragmentState.
        saveFragmentState();
    }

    private void restoreFragmentState() {
        final Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        // Only fragments implementing the enrollment listener take part, and only when the saved
        // simple class name matches, so one screen's state is never applied to another.
        if (f instanceof RetainedStateFragment.EnrollmentResponseListener) {
            final String savedName = stateFragment.getSavedFragmentName();
            if (f.getClass().getSimpleName().equals(savedName)) {
                final Map<String, Object> states = stateFragment.getSavedState();
                if (states != null) {
                    ((RetainedStateFragment.EnrollmentResponseListener) f).restoreState(states);
                }
            }
        }
    }

    private void saveFragmentState() {
        // Nothing is written for other fragments, so whatever the retained fragment already holds
        // stays until a navigation clears it.
        if (savedContentFragment instanceof RetainedStateFragment.EnrollmentResponseListener) {
            stateFragment.setSavedFragmentName(savedContentFragment.getClass().getSimpleName());
            final Map<String, Object> state = ((RetainedStateFragment.EnrollmentResponseListener) savedContentFragment).saveState();
            stateFragment.setSavedState(state);
        }
    }

    private void setupActionBarSpinner() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            Gym gym = getAppController().getSelectedGym();
            // Uses the app name when there is no gym or its studio name is null or empty.
            String gymName = gym != null && gym.getStudio() != null && !"".equals(gym.getStudio()) ? gym.getStudio() : getString(R.string.app_name);
            User user = SessionManager.getUser();
            Context context = actionBar.getThemedContext();
            List<Integer> items = buildActionBarMenuItems();
            TitledSpinnerAdapter adapter = new TitledSpinnerAdapter(context, user, gymName, items);
            View v = actionBar.getCustomView();
            // The custom layout is installed once; later calls reuse it and only replace the
            // adapter and listener.
            if (v == null) {
                // if custom view doesn't exist, initialize it
                actionBar.setCustomView(R.layout.actionbar_custom_layout);
                v = actionBar.getCustomView();
            }

            Spinner spinner = (Spinner) v.findViewById(R.id.actionbar_navigation);
            actionBarExtraContainer = (FrameLayout) v.findViewById(R.id.actionbar_extra);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // A new listener, and so a new flag, is made on every setup, so the first callback
                // after each rebuild is ignored.
                private boolean initialized = false;

                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    // skip the selection made when the adapter is set
                    if (!initialized) {
                        initialized = true;
                    } else {
                        // Adapter items are string resource IDs from buildActionBarMenuItems,
                        // which onSettingsItemSelected matches.
                        MainNavigationActivity.this.onSettingsItemSelected((Integer) parentView.getItemAtPosition(position));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {}
            });
        }
    }

    @Override
    public View getActionBarCustomView() {
        return actionBarExtraContainer;
    }

    @Override
    public void setActionBarCustomView(View customView) {
        if (actionBarExtraContainer == null) {
            // select was not initialized yet
            setupActionBarSpinner();
        }
        // At most one extra view is kept. The container is emptied, then the new view is added to
        // fill it; a null view just leaves it empty.
        actionBarExtraContainer.removeAllViews();
        if (customView != null) {
            actionBarExtraContainer.addView(customView, new FrameLayout.LayoutParams(-1, -1));
        }
    }

    @Override
    public void inflateActionBarCustomView(int resId) {
        if (resId != 0) {
            // Inflated without attaching so setActionBarCustomView adds it with match-parent
            // params; resource ID 0 clears the container.
            View v = getLayoutInflater().inflate(resId, actionBarExtraContainer, false);
            setActionBarCustomView(v);
        } else {
            setActionBarCustomView(null);
        }
    }

    public void showActionBarCustomView() {
        // Only the first child is shown or hidden, since setActionBarCustomView keeps at most one;
        // with no child nothing happens.
        if (actionBarExtraContainer.getChildCount() > 0) {
            View extra = actionBarExtraContainer.getChildAt(0);
            extra.setVisibility(View.VISIBLE);
        }
    }

    public void hideActionBarCustomView() {
        if (actionBarExtraContainer.getChildCount() > 0) {
            View extra = actionBarExtraContainer.getChildAt(0);
            extra.setVisibility(View.GONE);
        }
    }

    /**
     * Returns string resource IDs in display order. First comes Logout for a signed-in user, or
     * Login for a guest when login is not hidden. Switch studio follows unless the app has a
     * single gym.
     */
    private List<Integer> buildActionBarMenuItems() {
        // build menu items
        GymSettings gymSettings = session.getGymInfo() != null ? session.getGymInfo().getSettings() : null;

        List<Integer> items = new ArrayList<>();
        boolean enableSwitchStudio = !getAppController().hasSingleGym();
        boolean enableLogin = gymSettings == null || !gymSettings.getHideLogin();

        if (session != null && !session.isGuestMode()) {
            items.add(R.string.logout);
        } else if (enableLogin) {
            items.add(R.string.login);
        }
        if (enableSwitchStudio) {
            items.add(R.string.switch_studio);
        }
        return items;
    }

    public void selectTab(String tab) {
        // 1. Clear back stack
        // 2. Switch tab

        if (!tab.equals(currentTabTag)) {
            Bundle params = new Bundle();
            openFragment(tab, params);
        } else {
            // reset to root
            resetToRoot();
        }
    }

    /**
     * Switches the content frame to the tab whose tag is fragmentTag, a fully qualified class name
     * that Fragment.instantiate uses when no fragment with that tag exists. Pushed screens are
     * popped first. The current tab is detached, not removed, so it can be reattached later.
     * Nothing happens while the activity is finishing.
     */
    public void openFragment(String fragmentTag, Bundle data) {
        if (isFinishing()) {
            return;
        }
        // Switching tabs discards retained state so it is never applied to the new screen.
        stateFragment.setSavedState(null);
        stateFragment.setSavedFragmentName(null);

        resetToRoot();
        fragmentResult = Activity.RESULT_CANCELED;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // The current tab is found by its tag, and currentFragment is the fallback when that
        // lookup finds nothing.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(currentTabTag);
        if (fragment != null) {
            ft.detach(fragment);
        } else if (currentFragment != null) {
            ft.detach(currentFragment);
        }
        fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        currentTabTag = fragmentTag;

        if (fragment == null) {
            // fragment not exists, create new instance and attach it to content frame
            currentFragment = Fragment.instantiate(this, fragmentTag);
            if (data != null) {
                currentFragment.setArguments(data);
            }
            // New tab fragments are added under their tag so later switches can find and reattach
            // them.
            ft.add(R.id.fragment_content, currentFragment, fragmentTag);
        } else {
            // fragment found, reuse it and reset content params
            currentFragment = fragment;
            // Detaching and reattaching in one transaction rebuilds the fragment's view, so it is
            // drawn again with the new arguments.
            ft.detach(currentFragment);

            Bundle args = fragment.getArguments();
            // Existing arguments are cleared and refilled in place; with null data they are left
            // empty.
            if (args != null) {
                args.clear();
                if (data != null) {
                    args.putAll(data);
                }
            } else if (data != null) {
                fragment.setArguments(data);
            }
            ft.attach(fragment);
        }
        // The switch itself commits asynchronously; only the pops done by resetToRoot above ran
        // immediately.
        ft.commit();
    }
    
    private String backStackName() {
        final FragmentManager fm = getSupportFragmentManager();
        // Names the entry about to be pushed: the first push on an empty stack is "ROOT", later
        // ones "fragment1", "fragment2" and so on. resetToRoot can therefore clear every pushed
        // screen by popping "ROOT" inclusively.
        return fm.getBackStackEntryCount() > 0 ? "fragment" + fm.getBackStackEntryCount() : "ROOT";
    }

    public void replaceContentFragment(Fragment f) {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }

        resetAppBarScroll();
        stateFragment.setSavedFragmentName(null);
        stateFragment.setSavedState(null);

        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        final String backStackTag = backStackName();
        // The pushed fragment takes the current tab's tag, so tag lookups for this tab find it
        // until it is popped.
        ft.replace(R.id.fragment_content, f, currentTabTag);
        ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        ft.addToBackStack(backStackTag);
        // The home button turns into a back chevron right away, before the commit runs.
        setHomeIndicator(true);
        fragmentResult = Activity.RESULT_CANCELED;
        ft.commit();
    }

    public void resetToRoot() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
        stateFragment.setSavedFragmentName(null);
        stateFragment.setSavedState(null);

        // Pops are executed synchronously, so callers such as openFragment can start a new
        // transaction on the root state right away.
        resetAppBarScroll();
        // determine whether current fragment is root or we need to return to root
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // pop to ROOT
            getSupportFragmentManager().popBackStack("ROOT", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            getSupportFragmentManager().executePendingTransactions();
        }
        setHomeIndicator(false);
    }

    public void popBackStackWithResult(int fragmentResult) {
        // The result is stored before popping so the screen revealed by the pop can read it
        // through getFragmentResult.
        this.fragmentResult = fragmentResult;
        popBackStackAndRefresh();
    }

    public void popBackStackAndRefresh() {
        stateFragment.setSavedFragmentName(null);
        stateFragment.setSavedState(null);

        resetAppBarScroll();
        // The pop runs immediately, so refreshHomeIndicator counts the stack as it is after the
        // pop.
        getSupportFragmentManager().popBackStack();
        getSupportFragmentManager().executePendingTransactions();
        refreshHomeIndicator();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Written under the keys onCreate reads back when savedInstanceState is not null.
        outState.putString("tabIndex", currentTabTag);
        outState.putSerializable("defaultMBOTab", defaultTab);
    }

    @Override
    public void onBackPressed() {

        // Back first closes an open drawer and does nothing else.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
            return;
        }

        // A pushed screen is popped. On the root screen two presses are needed: the first shows a
        // hint and arms backPressedOnce, and the second, within five seconds, goes to the default
        // handling.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0 || backPressedOnce) {
            super.onBackPressed();
            resetAppBarScroll();
            refreshHomeIndicator();
        } else {
            showExitHint();
        }
    }
    
    private void showExitHint() {
        backPressedOnce = true;
        exitToast = Toast.makeText(this, R.string.back_pressed_for_exit, Toast.LENGTH_LONG);
        exitToast.show();
        // A background thread disarms the second press after five seconds, and an interrupted
        // sleep disarms it early.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                backPressedOnce = false;
                dismissExitToast();
            }
        }).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                // A chevron icon means a screen is pushed, so the home button acts as back. With
                // the bars icon it opens the drawer directly when the toggle does not handle the
                // click.
                if (homeIcon == FontAwesomeIcons.fa_chevron_left || homeIcon == FontAwesomeIcons.fa_chevron_right) {
                    onBackPressed();
                    return true;
                }
                boolean handled = drawerToggle != null && drawerToggle.onOptionsItemSelected(item);
                if (!handled && drawerLayout != null) {
                    drawerLayout.openDrawer(Gravity.START);
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // The hardware menu key toggles the drawer and is always consumed.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            } else  if (drawerLayout != null) {
                drawerLayout.openDrawer(Gravity.START);
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // handle new intent
        fragmentResult = intent.getIntExtra("FRAGMENT_TAG_RESULT", fragmentResult);
    }

    public void openDefaultScreen() {
        // 1. Open default screen

        GymSettings gymSettings = session.getGymInfo() != null ? session.getGymInfo().getSettings() : null;

        boolean enableBuyServices = gymSettings != null ? gymSettings.getEnableBuyServicesTab() : false;
        boolean enableWhatshot = gymSettings != null ? gymSettings.getEnableWhatshotTab() : false;

        // Opens the screen named by the gym's default-screen setting, or the schedule when there
        // are no settings. Choices that need something missing fall back to openDefaultTab. Promos
        // need the feature on and at least one group; the member card needs a signed-in user with
        // a client; buy services needs the feature on and a non-guest session.
        DefaultScreenEnum defaultScreen = gymSettings != null ? gymSettings.getDefaultScreen() : DefaultScreenEnum.schedule;
        switch (defaultScreen) {
            case schedule:
                openDefaultTab();
                break;
            case contact:
                selectTab(ContactFragment.class.getName());      // move to contact view
                break;
            case promos:
                List<PromosGroup> promosGroups = session.getGymInfo() != null ?
                        session.getGymInfo().getPromosGroups() : null;
                if (!enableWhatshot || promosGroups == null || promosGroups.size() <= 0) {
                    openDefaultTab();
                    return;
                }
                Bundle params = new Bundle();
                // Only the first promo group is shown as the default.
                params.putSerializable("PromosFragment.ARG_PROMOS_GROUP", promosGroups.get(0));
                openFragment(PromosFragment.class.getName(), params);
                break;
            case member_card:
                if (!session.isGuestMode() && session.hasClient()) {
                    selectTab(MemberCardFragment.class.getName());
                } else {
                    openDefaultTab();
                }
                break;
            case buy_services:
                if (enableBuyServices && !session.isGuestMode()) {
                    openBuyServices();
                } else {
                    openDefaultTab();
                }
                break;
            default:
                openDefaultTab();       // fallback
                break;
        }
    }

    public void openDefaultTab() {
        // 1. Open default tab
        // 2. If a tab is not present load contact view

        if (defaultTab == null && session.getMboTabs() != null && !session.getMboTabs().isEmpty()) {
            // When the drawer chose no default tab, the session's tabs are scanned in order for
            // the first one with an enabled kind. Example: with tabs appointment then class and
            // only classes enabled, the scan skips the first and stops at the second.
            GymSettings gymSettings = session.getGymInfo() != null ?
                    session.getGymInfo().getSettings() : null;
            boolean enableClasses = gymSettings != null ? gymSettings.getEnableClasses() : false;
            boolean enableAppointments = gymSettings != null ? gymSettings.getEnableAppointments() : false;
            boolean enableWorkshops = gymSettings != null ? gymSettings.getEnableWorkshops() : false;

            defaultTab = session.getMboTabs().get(0);
            int idx = 1;

            while (true) {
                if ((defaultTab.getIsAppointment() && enableAppointments)
                        || (defaultTab.getIsEnrollment() && enableWorkshops)
                        || (defaultTab.getIsReservation() && enableClasses)) {
                    // good, we are fine, default tab was found
                    break;
                }
                // The scan ends at a match or after the last tab, so a failed scan leaves the last
                // tab in defaultTab, which the recheck below turns into null.
                if (idx >= session.getMboTabs().size()) {
                    // skip cycle, as we reach last tabs
                    break;
                }
                defaultTab = session.getMboTabs().get(idx++);
            }

            if ((defaultTab.getIsAppointment() && enableAppointments)
                    || (defaultTab.getIsEnrollment() && enableWorkshops)
                    || (defaultTab.getIsReservation() && enableClasses)) {
                // nothing to do, as we are fine
            } else {
                defaultTab = null;
                // show contact view, we do not have any tab
            }
        }
        // With no usable tab the Contact screen is shown instead.
        if (defaultTab == null) {
            selectTab(ContactFragment.class.getName());      // move to contact view
        } else {
            openScheduleTab(defaultTab);
        }
    }

    public void openScheduleTab(MBOTab info) {
        Bundle args = new Bundle();
        args.putSerializable("ScheduleMainAbstract.ARG_TAB_DATA", info);
        args.putBoolean("ScheduleMainAbstract.ARG_RELOAD_DATA", true);
        // A tab with both enrollment and reservation flags opens the combined screen; a tab with
        // no booking flag falls back to Contact.
        String className = ContactFragment.class.getName();
        if (info.getIsEnrollment() && info.getIsReservation()) {
            className = ClassesAndWorkshopsFragment.class.getName();
        } else if (info.getIsReservation()) {
            className = ClassesFragment.class.getName();
        } else if (info.getIsEnrollment()) {
            className = MultidayEnrollmentFragment.class.getName();
        } else if (info.getIsAppointment()) {
            className = AppointmentFragment.class.getName();
        }
        openFragment(className, args);
    }

    public void openBuyServices() {
        openPosCategories(new Bundle());
    }

    public void openPosCategories(Bundle args) {
        // A signed-in user whose account is not verified is sent to activation instead of the
        // shop; guests and verified users get the categories with ARG_CLEAR_ITEMS set.
        if (!getAppController().getSession().isGuestMode() && SessionManager.getUser() != null && !SessionManager.getUser().isVerified()) {
            selectTab(ActivateAccountFragment.class.getName());
        } else {
            args.putBoolean("POSCategoriesFragment.ARG_CLEAR_ITEMS", true);
            openFragment(PosCategoriesFragment.class.getName(), args);
        }
    }

    private void showQuickPicker() {
        ArrayList<Gym> gyms = new ArrayList<>(AppSession.getInstance(this).getGyms());
        // The picker reports its result through onStudioChanged or onSwitchStudioRequested.
        QuickPickerDialog quickPicker = QuickPickerDialog.newInstance(gyms);
        quickPicker.setListener(this);
        quickPicker.show(getSupportFragmentManager(), "MainNavigationActivity.QUICK_PICKER_DIALOG");
    }

    private void logOut() {
        // log out from FB
        LoginManager.getInstance().logOut();

        // clear the user session
        SessionManager.logout();
        
        // clear geofences
        GeofenceManager.getInstance(this).removeGeofences();
    }

    // QuickPickerListener
    @Override
    public void onStudioChanged(String siteId) {
        // currentTabTag is cleared so selectTab never treats the new studio's first tab as the one
        // already shown. The device is then registered for push again, with the user's ID when
        // there is a user.
        session.clear();
        session.setGymId(siteId);

        currentTabTag = null;
        User user = SessionManager.getUser();
        GcmHelper.registerDevice(this, user != null ? String.valueOf(user.getId()) : "", false);

        // reload data
        dialogHelper.showLoadingDialog();
        // The loading dialog is dismissed by onLoaded or onError when this load finishes.
        gymPresenter.loadGymInfo(siteId);
    }

    @Override
    public void onSwitchStudioRequested() {
        NavigationHelper.startInitLocation(this);
    }

    public void onSettingsItemSelected(Integer item) {
        switch (item) {
            case R.string.login:
                // The outcome arrives in onActivityResult under the same request code.
                NavigationHelper.startAuthenticationForResult(this, 3071);
                break;
            case R.string.logout:
                logOut();
                Analytics.getInstance().trackEvent("(Settings) | Log out");
                break;
            case R.string.switch_studio:
                GymSettings gymSettings = session.getGymInfo() != null ? session.getGymInfo().getSettings() : null;
                defaultTab = null;

                // Switching studio clears defaultTab and uses the quick picker unless settings
                // explicitly turn it off; a null setting counts as on.
                boolean showQuickPicker = gymSettings == null || gymSettings.getShowQuickPicker() == null || gymSettings.getShowQuickPicker();
                if (showQuickPicker) {
                    showQuickPicker();
                } else {
                    NavigationHelper.startInitLocation(this);
                }
                break;
            default:
                break;
        }
    }

    private void refreshAfterAccountChange(boolean resetDefaultTab) {
        // Shared end point of login, logout and gym loads. The drawer is rebuilt before the
        // default screen opens because the build chooses defaultTab after a reset. Passing false
        // keeps the current default tab, though the build may still replace it.
        if (resetDefaultTab) {
            defaultTab = null;
        }

        refreshMenuDrawer();
        setupActionBarSpinner();
        openDefaultScreen();
    }

    public int getFragmentResult() {
        return fragmentResult;
    }

    public void setFragmentResult(int fragmentResult) {
        this.fragmentResult = fragmentResult;
    }

    private void resetAppBarScroll() {
        // expand the app bar again
        ensureAppBarBehavior();
        // Does nothing when there is no app bar or its behavior could not be found.
        if (appBarBehavior != null) {
            appBarBehavior.onNestedFling(coordinatorLayout, appBarLayout, null, 0, -1000, true);
        }
    }

    private void ensureAppBarBehavior() {
        if (appBarBehavior == null && appBarLayout != null) {
            // The cast requires the app bar to be a direct child of the CoordinatorLayout.
            appBarBehavior = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
        }
    }

    /* Menu section */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        GymSettings gymSettings = session.getGymInfo() != null ? session.getGymInfo().getSettings() : null;
        boolean hideMyAccount = gymSettings != null ? gymSettings.getHideMyAccount() : false;

        // Schedule tab children open their schedule screen, and other children are matched by menu
        // ID. An analytics event is sent for every click, with the generic My Info label when no
        // case matches, and the method returns false.
        boolean resultConsumed = false;
        MenuDrawerAdapter ad = (MenuDrawerAdapter) parent.getExpandableListAdapter();
        String action = "(My Info) | Nav drawer item tapped";
        MenuDrawerItem item = (MenuDrawerItem) ad.getChild(groupPosition, childPosition);
        if (item instanceof MenuDrawerItemMBOTab) {
            MBOTab tabInfo = ((MenuDrawerItemMBOTab) item).getScheduleTabInfo();
            openScheduleTab(tabInfo);
            action = "(Booking) | " + item.getTitle() + " tapped";
        } else {
            switch (item.getMenuID()) {
                case R.string.menu_my_classes:
                    selectTab(MyClassesFragment.class.getName());    // move to my classes
                    action = "(My Info) | My classes tapped";
                    break;
                case R.string.menu_my_waitlist:
                    selectTab(MyWaitlistFragment.class.getName());
                    action = "(My Info) | My waitlists tapped";
                    break;
                case R.string.menu_my_appointments:
                    selectTab(ScheduleFragment.class.getName());     // move to my appts
                    action = "(My Info) | My appointments tapped";
                    break;
                case R.string.menu_my_account:
                    // With My Account hidden, the tap is still logged but opens nothing.
                    if (!hideMyAccount) {
                        selectTab(MyAccountFragment.class.getName());    // move to my account
                    }
                    action = "(My Info) | My account tapped";
                    break;
                case R.string.menu_my_attendance:
                    selectTab(MyClassesReviewFragment.class.getName());    // move to attendance
                    action = "(My Info) | My attendance tapped";
                    break;
                case R.string.menu_perkville:
                    selectTab(PerkvilleMainFragment.class.getName());
                    action = "(My Info) | Perkville tapped";
                    break;
                case R.string.menu_my_purchases:
                    selectTab(MyPurchasesFragment.class.getName());
                    action = "(My Info) | My purchases tapped";
                    break;
            }
        }
        Analytics.getInstance().trackEvent(action);
        return resultConsumed;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        GymSettings gymSettings = session.getGymInfo() != null ? session.getGymInfo().getSettings() : null;
        boolean hideMyAccount = gymSettings != null ? gymSettings.getHideMyAccount() : false;
        boolean editProfile = gymSettings != null ? gymSettings.getAllowEditProfile() : false;

        // Returning true stops the list from expanding or collapsing the group, so every
        // actionable item consumes the click; only the default case may let a header toggle.
        boolean resultConsumed = true;
        MenuDrawerAdapter ad = (MenuDrawerAdapter) parent.getExpandableListAdapter();
        MenuDrawerItem item = (MenuDrawerItem) ad.getGroup(groupPosition);
        if (item instanceof MenuDrawerItemPromoGroup) {
            PromosGroup promosGroup = ((MenuDrawerItemPromoGroup) item).getPromosGroup();
            Bundle params = new Bundle();
            params.putSerializable("PromosFragment.ARG_PROMOS_GROUP", promosGroup);
            openFragment(PromosFragment.class.getName(), params);
            Analytics.getInstance().trackEvent("(Promos) | Menu click");
        } else if (item instanceof MenuDrawerItemMBOTab) {
            MenuDrawerItemMBOTab tabItem = (MenuDrawerItemMBOTab) item;
            MBOTab tabInfo = tabItem.getScheduleTabInfo();
            String url = tabInfo.getData();
            // External tabs open their data as a URL in a pushed browser screen; a missing or
            // empty URL does nothing.
            if (url != null && !url.isEmpty()) {
                replaceContentFragment(BrowserFragment.newInstance(url));
            }
        } else {
            switch (item.getMenuID()) {
                case R.string.menu_login:
                    if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
                        drawerLayout.closeDrawer(Gravity.START);
                    }
                    NavigationHelper.startAuthenticationForResult(this, 3071);
                    break;
                case R.string.menu_my_account:
                    // With My Account hidden, the header opens profile editing if that is allowed,
                    // and otherwise nothing.
                    if (!hideMyAccount) {
                        // move to My account
                        selectTab(MyAccountFragment.class.getName());
                    } else if (editProfile) {
                        // move to Account Update
                        selectTab(AccountUpdateFragment.class.getName());
                    }
                    break;
                case R.string.menu_reviews:
                    selectTab(ReviewsFragment.class.getName());
                    Analytics.getInstance().trackEvent("(Reviews) | Menu button tapped");
                    break;
                case R.string.menu_contact:
                    selectTab(ContactFragment.class.getName());      // move to contact view
                    break;
                case R.string.menu_buy_services:
                    openBuyServices();
                    Analytics.getInstance().trackEvent("(My Info) | Buy services tapped");
                    break;
                case R.string.menu_notifications:
                    selectTab(NotificationsFragment.class.getName());
                    Analytics.getInstance().trackEvent("(Notifications) | Tapped notifications from menu");
                    break;
                case R.string.menu_settings:
                    // Settings is pushed onto the back stack instead of being opened as a tab.
                    replaceContentFragment(new SettingsFragment());
                    break;
                default:
                    if (item.getMenuID() == R.string.menu_my_info) {
                        // Logs the My Info header's expanded state before the list toggles it.
                        Analytics.getInstance().trackEvent("(My Info) | Expand - collapse", "Collapsed", parent.isGroupExpanded(groupPosition));
                    }
                    // Headers marked collapsible return false so the list toggles them; any other
                    // header stays as it is.
                    resultConsumed = !item.canCollapse();
                    break;
            }
        }
        return resultConsumed;
    }

    /**
     * Refreshes the options menu once each time the drawer crosses a quarter open, in either
     * direction, instead of on every slide event, and again when it fully opens or closes.
     */
    private class DrawerToggle extends android.support.v7.app.ActionBarDrawerToggle {
        private boolean aboveThreshold = true;

        DrawerToggle(Activity context, DrawerLayout drawerLayout, int draweropenres, int drawerCloseRes) {
            super(context, drawerLayout, draweropenres, drawerCloseRes);
            // disable default arrow
            setDrawerIndicatorEnabled(false);
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            super.onDrawerSlide(drawerView, slideOffset);

            // Crossing the threshold while opening also finishes any contextual action mode kept
            // in the toolbar's tag and clears the tag.
            if (slideOffset > 0.25f && aboveThreshold) {
                aboveThreshold = false;
                MainNavigationActivity.this.supportInvalidateOptionsMenu();

                // close contextual toolbar (if present)
                if (toolbar.getTag() != null) {
                    ActionMode cab = (ActionMode) toolbar.getTag();
                    cab.finish();
                    toolbar.setTag(null);
                }
            } else if (slideOffset <= 0.25f && !aboveThreshold) {
                aboveThreshold = true;
                MainNavigationActivity.this.supportInvalidateOptionsMenu();
            }

        }

        @Override
        public void onDrawerClosed(View drawerView) {
            MainNavigationActivity.this.supportInvalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            MainNavigationActivity.this.supportInvalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
        }
    }
    
    /*  LoginController.LoginListener */

    @Override public void onSessionExpired(String message) {}

    @Override public void onLoginStarted() {}

    @Override public void onFacebookAlreadyLinked(Exception e) {}

    @Override public void onLogoutStarted() {}

    @Override public void onClientError(Client instance, Exception e) {
        // A failed client fetch still goes on to load gym data.
        gymPresenter.loadGymData();
    }

    @Override public void onUserConverted(User instance, String message) {
        // A converted user ends the loading dialog and rebuilds the screen with a fresh default
        // tab.
        dialogHelper.dismissProgressDialog();
        refreshAfterAccountChange(true);
    }

    @Override public void onCredentialsRequired(String username, String password) {
        // Missing credentials, email verification and conversion all fall back to the guest path
        // in onLoginCancelled.
        onLoginCancelled();
    }

    @Override public void onEmailVerificationNeeded(String message) {
        onLoginCancelled();
    }

    @Override public void onLoginCancelled() {
        // Switches to a guest token and reloads gym data through the gym presenter; if the token
        // fetch fails, the screen is rebuilt straight away.
        ApiManager.getInstance().getTokenApi().fetchGuestToken(
            new Response.Listener<Token>() {
                @Override
                public void onResponse(Token response) {
                    SessionManager.setUser(null);
                    SessionManager.setAccessToken(response);
                    gymPresenter.loadGymData();
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialogHelper.dismissProgressDialog();
                    refreshAfterAccountChange(true);
                }
            }
        );
    }

    @Override public void onConversionRequired(String username, String password, EngageUser engageUser) {
        onLoginCancelled();
    }

    @Override public void onUserError(User instance, Exception e) {
        // With an exception, the session falls back to a guest token as in onLoginCancelled;
        // without one, the presenter goes on to fetch clients.
        if (e != null) {
            ApiManager.getInstance().getTokenApi().fetchGuestToken(
                new Response.Listener<Token>() {
                    @Override
                    public void onResponse(Token response) {
                        SessionManager.setUser(null);
                        SessionManager.setAccessToken(response);

                        gymPresenter.loadGymData();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialogHelper.dismissProgressDialog();
                        refreshAfterAccountChange(true);
                    }
                }
            );
        } else {
            accountPresenter.fetchClients();
        }
    }
    
    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START);
    }

    /* GymSetupPresenter.GymSetupCallbacks */
    @Override
    public void onGymNotFound(AppSession session) {
        // Even when no gym is found, the flow continues by fetching the user's clients.
        accountPresenter.fetchClients();
    }

    @Override
    public void onError(Exception e) {
        // A gym load failure ends the loading dialog and sends the user back to location
        // selection.
        dialogHelper.dismissProgressDialog();
        NavigationHelper.startInitLocation(this);
    }

    @Override
    public void onLoaded(AppSession session) {
        // A finished gym load ends the loading dialog shown by onStudioChanged and rebuilds
        // everything with a fresh default tab.
        dialogHelper.dismissProgressDialog();
        this.refreshAfterAccountChange(true);
    }

    @Override
    public void onEngageUserLoaded(String email, String pass, EngageUser engageUser) {
        // Same ending as onLoaded: the dialog is dismissed and the screen rebuilt with defaultTab
        // reset.
        dialogHelper.dismissProgressDialog();
        this.refreshAfterAccountChange(true);
    }
}
