/*
 * Drives the Visit Path screens through a logged-in user under Robolectric and checks what reaches
 * the server that StandIns.running() exposes, as tracker events read back as JSON. One test clocks
 * in on a GPS fix, turns distress on with the slider and clocks out, and the other opens the log
 * after a clock-out and filters its sessions by calendar day and by tab. Each step pumps the
 * looper or polls with host.await until the screen or the server shows the result. The
 * package-visible statics (LAT, LON, openVisitPath, fix, awaitEvent, events) are shared with the
 * other visit path tests, which call them in the same order: log in, open Visit Path, click
 * clockIn, then give a fix.
 */
package com.bravilin.visitpath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravilin.AppHost;
import com.bravilin.R;
import com.bravilin.ui.qliqconnect.visitpath.activities.VisitPathActivity;
import com.bravilin.widget.SlideToActView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.ArrayList;
import java.util.List;

import standin.StandIns;

/**
 * Job "Visit Path" as the host runs it: the drawer's Visit Path item, clock in once the
 * device has a GPS fix, the distress slider, clock out; each step reaches the web stand-in as a
 * tracker event (update_tracker).
 */
@RunWith(RobolectricTestRunner.class)
public class VisitPathJobTest {
  /** Somewhere in Austin. */
  static final double LAT = 30.2672;
  static final double LON = -97.7431;

  @Rule
  public final AppHost host = new AppHost();

  @Before
  public void setUp() {
    // The user lets the app use the location, which is on.
    shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    LocationManager locations = host.app.getSystemService(LocationManager.class);
    shadowOf(locations).setLocationEnabled(true);
    shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
  }

  @Test
  public void clockInRaiseDistressAndClockOut() throws Exception {
    Activity main = host.logIn("alice.adams@clinic.dev", "Alice-Pass1");
    Activity visitPath = openVisitPath(host, main);

    visitPath.findViewById(R.id.clockIn).performClick();
    host.pump();
    // Right after the clock-in click no fix exists yet, so the screen shows its waiting panel; the
    // fix below is what moves it on.
    assertEquals(View.VISIBLE, visitPath.findViewById(R.id.locationWaitPanel).getVisibility());
    fix(host, LAT, LON);
    // The distress slider only appears once clocked in, so its presence marks that the fix was
    // taken.
    host.await(() -> visitPath.findViewById(R.id.distressed) != null);
    JSONObject clockIn = awaitEvent(host, "100001", "clock-in");
    assertEquals("Clocked-In", clockIn.getString("user_state"));
    assertEquals(LAT, clockIn.getJSONObject("geoloc").getDouble("lat"), 1e-6);
    // The main screen's clock-in bar shows while clocked in.
    assertEquals(View.VISIBLE, main.findViewById(R.id.toolbar_clock_in).getVisibility());

    slide(visitPath.findViewById(R.id.distressed));
    assertEquals("on", awaitEvent(host, "100001", "distress-on").getString("distressed"));
    assertEquals(visitPath.getString(R.string.tap_to_off),
        ((TextView) visitPath.findViewById(R.id.distressedDescription)).getText().toString());

    visitPath.findViewById(R.id.clockOut).performClick();
    host.pump();
    // Distress is on, so the confirmation says clocking out cancels it.
    assertEquals(visitPath.getString(R.string.cancel_distress_mode), AppHost.dialogMessage());
    ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
        .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    host.await(() -> visitPath.findViewById(R.id.clockIn) != null);
    JSONObject clockOut = awaitEvent(host, "100001", "clock-out");
    assertEquals("Clocked-Out", clockOut.getString("user_state"));
    assertEquals("off", clockOut.getString("distressed"));
    host.await(() -> main.findViewById(R.id.toolbar_clock_in).getVisibility() == View.GONE);
  }

  @Test
  public void logListsTheDaysClockInsAndFiltersThemByDate() throws Exception {
    Activity main = host.logIn("alice.adams@clinic.dev", "Alice-Pass1");
    Activity visitPath = openVisitPath(host, main);
    visitPath.findViewById(R.id.clockIn).performClick();
    fix(host, LAT, LON);
    host.await(() -> visitPath.findViewById(R.id.clockOut) != null);
    // Counting clock-out events first lets the wait below look for a new one rather than accept
    // any the server already holds for this user.
    int before = events("100001", "clock-out").size();
    visitPath.findViewById(R.id.clockOut).performClick();
    host.pump();
    // With distress off, the plain clock-out confirmation shows instead of the cancel-distress
    // one.
    assertEquals(visitPath.getString(R.string.clock_out_confirm), AppHost.dialogMessage());
    ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
        .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    host.await(() -> events("100001", "clock-out").size() > before);

    visitPath.findViewById(R.id.visitPathLog).performClick();
    Activity log = host.start(host.awaitStartedActivity(visitPath));
    RecyclerView sessions = log.findViewById(R.id.feedList);
    Calendar today = Calendar.getInstance();
    // The clock-in and clock-out just made form the day's single session.
    host.await(() -> sessions.getAdapter() != null && sessions.getAdapter().getItemCount() == 1);

    log.findViewById(R.id.filtersFab).performClick();
    host.pump();
    Calendar otherDay = (Calendar) today.clone();
    // Moves one day within the same month so the calendar's visible month holds the cell: on the
    // 15th it picks the 14th, on the 1st it picks the 2nd.
    otherDay.add(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH) > 1 ? -1 : 1);
    day(log, otherDay).performClick();
    host.await(() -> sessions.getAdapter().getItemCount() == 0);
    // The filter label spells out the chosen day, formatted in US English, for example "Monday,
    // March 04, 2024".
    assertEquals(new SimpleDateFormat("EEEE, MMMM dd, yyyy", Locale.US).format(otherDay.getTime()),
        ((TextView) log.findViewById(R.id.filter_description_tags)).getText().toString());
    day(log, today).performClick();
    host.await(() -> sessions.getAdapter().getItemCount() == 1);

    // The log's second tab holds the visits, of which the day had none.
    TabLayout tabs = log.findViewById(R.id.tabs);
    assertEquals(2, tabs.getTabCount());
    // Tab 1 lists visits, and none were started today, so the count drops to zero; going back to
    // tab 0 shows the session again.
    tabs.getTabAt(1).select();
    host.await(() -> sessions.getAdapter().getItemCount() == 0);
    tabs.getTabAt(0).select();
    host.await(() -> sessions.getAdapter().getItemCount() == 1);
  }

  /** The log's calendar cell of a day of the month shown. */
  private static View day(Activity log, Calendar day) {
    List<View> cells = new ArrayList<>();
    collect(log.findViewById(R.id.calendarFilter), CalendarDay.from(day), cells);
    // Fails the test when the calendar shows no cell for the day, rather than throwing on get(0).
    assertFalse(cells.isEmpty());
    return cells.get(0);
  }

  /** Adds the calendar cells under a view that stand for a day. */
  public static void collect(View view, CalendarDay day, List<View> cells) {
    // DayView cannot be named in an instanceof check from this package, so cells are matched by
    // simple class name. A matching cell is not searched further, and any other ViewGroup is
    // walked child by child.
    if (view.getClass().getSimpleName().equals("DayView") && day.equals(dateOf(view))) {
      cells.add(view);
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        collect(((ViewGroup) view).getChildAt(i), day, cells);
      }
    }
  }

  /** The day a calendar cell (the library's package-private DayView) stands for. */
  private static Object dateOf(View cell) {
    try {
      java.lang.reflect.Method getDate = cell.getClass().getMethod("getDate");
      // getMethod finds the public getDate, but calling it reflectively on a package-private class
      // from another package needs setAccessible, or invoke throws IllegalAccessException.
      getDate.setAccessible(true);
      return getDate.invoke(cell);
    } catch (ReflectiveOperationException e) {
      // Reflection failures become an AssertionError, so callers need not declare checked
      // exceptions.
      throw new AssertionError(e);
    }
  }

  /** The drawer's Visit Path item, shown to users whose features have visit_path. */
  static Activity openVisitPath(AppHost host, Activity main) throws InterruptedException {
    NavigationView drawer = main.findViewById(R.id.nav_view);
    // The item is hidden for users without the visit_path feature, so this also checks the
    // logged-in user has it.
    assertTrue(drawer.getMenu().findItem(R.id.nav_visit_path).isVisible());
    drawer.getMenu().performIdentifierAction(R.id.nav_visit_path, 0);
    // Selecting the item makes main start an activity; the test waits for that start and launches
    // it through the host.
    Activity visitPath = host.start(host.awaitStartedActivity(main));
    assertTrue(visitPath instanceof VisitPathActivity);
    return visitPath;
  }

  /** The device's GPS gets a fix here, now, 10 m accurate. */
  static void fix(AppHost host, double lat, double lon) {
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(lat);
    location.setLongitude(lon);
    location.setAccuracy(10f);
    // Stamping both the wall clock and elapsed realtime with now makes the fix current on either
    // clock.
    location.setTime(System.currentTimeMillis());
    location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
    shadowOf(host.app.getSystemService(LocationManager.class)).simulateLocation(location);
    host.pump();
  }

  /** A finger slides the slider from its start to its end. */
  static void slide(View slider) {
    int y = slider.getHeight() / 2;
    long t = SystemClock.uptimeMillis();
    // The finger lands 2 px inside the left padding, where the slider's thumb starts, then moves
    // to the full width and lifts, 50 ms apart.
    slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, slider.getPaddingLeft() + 2, y, 0));
    slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, slider.getWidth(), y, 0));
    slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, slider.getWidth(), y, 0));
    // Idling the main looper for 2 s lets any delayed work posted after the slide run before
    // callers check the result.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
  }

  /** The last tracker event of this kind that the user's device sent to the web stand-in. */
  static JSONObject awaitEvent(AppHost host, String qliqId, String event) throws Exception {
    List<JSONObject> found = new ArrayList<>();
    host.await(() -> {
      // The list is refilled on each poll, so it always holds the latest snapshot of matching
      // events, not an accumulation across polls.
      found.clear();
      found.addAll(events(qliqId, event));
      return !found.isEmpty();
    });
    // The last match is the most recent event of that kind, since events are read in the order the
    // server lists them.
    return found.get(found.size() - 1);
  }

  static List<JSONObject> events(String qliqId, String event) {
    try {
      // Re-reads and parses the whole event list on every call, so repeated calls see events added
      // since.
      JSONArray all = new JSONArray(StandIns.running().trackerEvents());
      List<JSONObject> found = new ArrayList<>();
      for (int i = 0; i < all.length(); i++) {
        JSONObject e = all.getJSONObject(i);
        // optString gives an empty string for a missing key, so events lacking qliq_id or event
        // never match a non-empty id or name.
        if (qliqId.equals(e.optString("qliq_id")) && event.equals(e.optString("event"))) {
          found.add(e);
        }
      }
      return found;
    } catch (org.json.JSONException e) {
      throw new AssertionError(e);
    }
  }
}
