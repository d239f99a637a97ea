/*
 * Binds the activity_main layout, whose root is a DrawerLayout, exposing its toolbar, tabs and
 * pager, progress and clock-in timer views, floating action buttons and menus, navigation view and
 * three included filter layouts as final public fields. Both inflate overloads funnel into bind,
 * where every reference is resolved by id in a fixed order before the constructor runs. The first
 * id that finds nothing stops the lookups and produces a NullPointerException naming it, so the
 * constructor is reached only with every reference found. The included filters are stored as their
 * own binding objects, and the root is stored twice, as rootView and as drawerLayout.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.bravilin.R;
import com.bravilin.widget.NonSwipeableViewPager;

/**
 * bind is the only way to obtain an instance because the constructor is private; all 29 public
 * fields are final and set once.
 */
public final class ActivityMainBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  /**
   * This and the other unqualified FloatingActionButton fields use the com.github.clans.fab class,
   * from the same package as the FloatingActionMenu fields; only fab1 uses the Material class.
   */
  @NonNull
  public final FloatingActionButton btnHolder;

  @NonNull
  public final ProgressBar clockInProgress;

  @NonNull
  public final TextView clockInTime;

  @NonNull
  public final FloatingActionButton contactFab1;

  @NonNull
  public final FloatingActionButton contactFab2;

  @NonNull
  public final FloatingActionButton contactFab3;

  /**
   * The same object as rootView: bind casts the root rather than looking it up by id, so this
   * reference cannot be reported missing.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  /**
   * Fully qualified because the simple name FloatingActionButton is already imported from
   * com.github.clans.fab; this is the Material Components class.
   */
  @NonNull
  public final com.google.android.material.floatingactionbutton.FloatingActionButton fab1;

  @NonNull
  public final FloatingActionButton fabMedia1;

  @NonNull
  public final FloatingActionButton fabMedia2;

  @NonNull
  public final FloatingActionButton fabMedia3;

  @NonNull
  public final FloatingActionButton fabMedia4;

  @NonNull
  public final FloatingActionButton fabRecent;

  /**
   * This and the next two fields hold bindings for included layouts, not the views; their inner
   * views are reached through these objects.
   */
  @NonNull
  public final FilterContactsBinding filterContacts;

  @NonNull
  public final FilterConversationsBinding filterConversation;

  @NonNull
  public final FiltersMediaBinding filterMedia;

  @NonNull
  public final CoordinatorLayout mainContent;

  @NonNull
  public final FloatingActionMenu menuContacts;

  @NonNull
  public final FloatingActionMenu menuMedia;

  @NonNull
  public final NavigationView navView;

  @NonNull
  public final ProgressBar networkProgress;

  /**
   * Typed as NonSwipeableViewPager, so a view of another class under R.id.pager fails the implicit
   * cast in bind.
   */
  @NonNull
  public final NonSwipeableViewPager pager;

  @NonNull
  public final Spinner spinnerToolbar;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final TextView timerLabel;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final FrameLayout toolbarClockIn;

  @NonNull
  public final TextView visitTime;

  /**
   * rootView and drawerLayout arrive as separate parameters, although bind passes the same
   * DrawerLayout for both.
   */
  private ActivityMainBinding(@NonNull DrawerLayout rootView, @NonNull AppBarLayout appbar,
      @NonNull FloatingActionButton btnHolder, @NonNull ProgressBar clockInProgress,
      @NonNull TextView clockInTime, @NonNull FloatingActionButton contactFab1,
      @NonNull FloatingActionButton contactFab2, @NonNull FloatingActionButton contactFab3,
      @NonNull DrawerLayout drawerLayout,
      @NonNull com.google.android.material.floatingactionbutton.FloatingActionButton fab1,
      @NonNull FloatingActionButton fabMedia1, @NonNull FloatingActionButton fabMedia2,
      @NonNull FloatingActionButton fabMedia3, @NonNull FloatingActionButton fabMedia4,
      @NonNull FloatingActionButton fabRecent, @NonNull FilterContactsBinding filterContacts,
      @NonNull FilterConversationsBinding filterConversation,
      @NonNull FiltersMediaBinding filterMedia, @NonNull CoordinatorLayout mainContent,
      @NonNull FloatingActionMenu menuContacts, @NonNull FloatingActionMenu menuMedia,
      @NonNull NavigationView navView, @NonNull ProgressBar networkProgress,
      @NonNull NonSwipeableViewPager pager, @NonNull Spinner spinnerToolbar, @NonNull TabLayout tabs,
      @NonNull TextView timerLabel, @NonNull Toolbar toolbar, @NonNull FrameLayout toolbarClockIn,
      @NonNull TextView visitTime) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.btnHolder = btnHolder;
    this.clockInProgress = clockInProgress;
    this.clockInTime = clockInTime;
    this.contactFab1 = contactFab1;
    this.contactFab2 = contactFab2;
    this.contactFab3 = contactFab3;
    this.drawerLayout = drawerLayout;
    this.fab1 = fab1;
    this.fabMedia1 = fabMedia1;
    this.fabMedia2 = fabMedia2;
    this.fabMedia3 = fabMedia3;
    this.fabMedia4 = fabMedia4;
    this.fabRecent = fabRecent;
    this.filterContacts = filterContacts;
    this.filterConversation = filterConversation;
    this.filterMedia = filterMedia;
    this.mainContent = mainContent;
    this.menuContacts = menuContacts;
    this.menuMedia = menuMedia;
    this.navView = navView;
    this.networkProgress = networkProgress;
    this.pager = pager;
    this.spinnerToolbar = spinnerToolbar;
    this.tabs = tabs;
    this.timerLabel = timerLabel;
    this.toolbar = toolbar;
    this.toolbarClockIn = toolbarClockIn;
    this.visitTime = visitTime;
  }

  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, leaving the root detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the inflated DrawerLayout rather than the parent; parent is still
    // passed so layout params are built for it, and attaching is done by addView, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Every failed lookup breaks out of this block past the return; id is set just before each
    // lookup, so at the break it names the view that was missing.
    missingId: {
      id = R.id.appbar;
      // findViewById searches the root and its descendants; its generic return means a view of the
      // wrong class under this id throws ClassCastException here, not the missing-view exception.
      AppBarLayout appbar = rootView.findViewById(id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.btnHolder;
      FloatingActionButton btnHolder = rootView.findViewById(id);
      if (btnHolder == null) {
        break missingId;
      }

      // Ids here are snake_case while fields are camelCase, so clock_in_progress becomes
      // clockInProgress; search the layout by the id.
      id = R.id.clock_in_progress;
      ProgressBar clockInProgress = rootView.findViewById(id);
      if (clockInProgress == null) {
        break missingId;
      }

      id = R.id.clock_in_time;
      TextView clockInTime = rootView.findViewById(id);
      if (clockInTime == null) {
        break missingId;
      }

      id = R.id.contactFab1;
      FloatingActionButton contactFab1 = rootView.findViewById(id);
      if (contactFab1 == null) {
        break missingId;
      }

      id = R.id.contactFab2;
      FloatingActionButton contactFab2 = rootView.findViewById(id);
      if (contactFab2 == null) {
        break missingId;
      }

      id = R.id.contactFab3;
      FloatingActionButton contactFab3 = rootView.findViewById(id);
      if (contactFab3 == null) {
        break missingId;
      }

      // The root itself is the drawer, so it is cast instead of searched for; a root of another
      // type throws ClassCastException here, before the remaining lookups.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.fab_1;
      // Assigned to the Material class; a clans FloatingActionButton under R.id.fab_1 would fail
      // this cast.
      com.google.android.material.floatingactionbutton.FloatingActionButton fab1 = rootView.findViewById(id);
      if (fab1 == null) {
        break missingId;
      }

      id = R.id.fab_media1;
      FloatingActionButton fabMedia1 = rootView.findViewById(id);
      if (fabMedia1 == null) {
        break missingId;
      }

      id = R.id.fab_media2;
      FloatingActionButton fabMedia2 = rootView.findViewById(id);
      if (fabMedia2 == null) {
        break missingId;
      }

      id = R.id.fab_media3;
      FloatingActionButton fabMedia3 = rootView.findViewById(id);
      if (fabMedia3 == null) {
        break missingId;
      }

      id = R.id.fab_media4;
      FloatingActionButton fabMedia4 = rootView.findViewById(id);
      if (fabMedia4 == null) {
        break missingId;
      }

      id = R.id.fab_recent;
      FloatingActionButton fabRecent = rootView.findViewById(id);
      if (fabRecent == null) {
        break missingId;
      }

      id = R.id.filter_contacts;
      // Found as a plain View because it is the root of an included layout; the nested binding
      // resolves its children.
      View filterContacts = rootView.findViewById(id);
      if (filterContacts == null) {
        break missingId;
      }
      // The raw view is not kept; only the nested binding reaches the constructor, and the same
      // holds for the two filters after it.
      FilterContactsBinding binding_filterContacts = FilterContactsBinding.bind(filterContacts);

      id = R.id.filter_conversation;
      View filterConversation = rootView.findViewById(id);
      if (filterConversation == null) {
        break missingId;
      }
      FilterConversationsBinding binding_filterConversation = FilterConversationsBinding.bind(filterConversation);

      id = R.id.filter_media;
      View filterMedia = rootView.findViewById(id);
      if (filterMedia == null) {
        break missingId;
      }
      FiltersMediaBinding binding_filterMedia = FiltersMediaBinding.bind(filterMedia);

      id = R.id.main_content;
      CoordinatorLayout mainContent = rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.menu_contacts;
      FloatingActionMenu menuContacts = rootView.findViewById(id);
      if (menuContacts == null) {
        break missingId;
      }

      id = R.id.menu_media;
      FloatingActionMenu menuMedia = rootView.findViewById(id);
      if (menuMedia == null) {
        break missingId;
      }

      id = R.id.nav_view;
      NavigationView navView = rootView.findViewById(id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.network_progress;
      ProgressBar networkProgress = rootView.findViewById(id);
      if (networkProgress == null) {
        break missingId;
      }

      id = R.id.pager;
      NonSwipeableViewPager pager = rootView.findViewById(id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.spinner_toolbar;
      Spinner spinnerToolbar = rootView.findViewById(id);
      if (spinnerToolbar == null) {
        break missingId;
      }

      id = R.id.tabs;
      TabLayout tabs = rootView.findViewById(id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.timer_label;
      TextView timerLabel = rootView.findViewById(id);
      if (timerLabel == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_clock_in;
      FrameLayout toolbarClockIn = rootView.findViewById(id);
      if (toolbarClockIn == null) {
        break missingId;
      }

      id = R.id.visit_time;
      TextView visitTime = rootView.findViewById(id);
      if (visitTime == null) {
        break missingId;
      }

      // Reached only after all 28 id lookups succeed; the root cast here is the same one that
      // already succeeded for drawerLayout.
      return new ActivityMainBinding((DrawerLayout) rootView, appbar, btnHolder, clockInProgress,
          clockInTime, contactFab1, contactFab2, contactFab3, drawerLayout, fab1, fabMedia1,
          fabMedia2, fabMedia3, fabMedia4, fabRecent, binding_filterContacts,
          binding_filterConversation, binding_filterMedia, mainContent, menuContacts, menuMedia,
          navView, networkProgress, pager, spinnerToolbar, tabs, timerLabel, toolbar,
          toolbarClockIn, visitTime);
    }
    // Example: if spinner_toolbar is absent, the lookups up to pager succeed, the break leaves id
    // as R.id.spinner_toolbar, and the message ends with its full package:type/entry name, ending
    // in id/spinner_toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
