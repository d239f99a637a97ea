/*
 * Walks one caregiver through a scheduled visit from start to completion, checking the screens,
 * the saved visit detail and the schedule as the server holds it afterwards. The test first adds
 * schedule 31 for caregiver 100002 through StandIns.running(), then logs in, clocks in with a fix,
 * picks the visit from ChooseScheduleActivity and waits for the start-visit event. Ending the
 * visit opens FinishScheduledVisitActivity, where sign fills both signature pads in turn and
 * completeVisit only becomes enabled once both are saved. After completion the test reads schedule
 * 31 back and expects it marked completed and successful with both signatures and coherent times.
 * awaitRow and sign drive the main looper themselves, since list rows and the sign panel only
 * update as it runs.
 */
package com.bravilin.visitpath;

import static com.bravilin.visitpath.VisitPathJobTest.LAT;
import static com.bravilin.visitpath.VisitPathJobTest.LON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravilin.AppHost;
import com.bravilin.QliqPreferences;
import com.bravilin.R;
import com.bravilin.models.qliqconnect.VisitDetail;
import com.bravilin.ui.qliqconnect.visitpath.ui.schedules.ChooseScheduleActivity;
import com.bravilin.ui.qliqconnect.visitpath.ui.schedules.FinishScheduledVisitActivity;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;

import standin.StandIns;

/**
 * Jobs "visit schedules" and "finish a scheduled visit with signatures" as the host runs
 * them: the office schedules a visit for Bob on the web stand-in; Bob clocks in, picks the visit
 * from his schedules (with its distance from the schedule's location), starts it, ends it, has the
 * patient and himself sign, and completes it (complete_visit).
 */
@RunWith(RobolectricTestRunner.class)
public class VisitScheduleJobTest {
  @Rule
  public final AppHost host = new AppHost();

  @Before
  public void setUp() throws Exception {
    shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    LocationManager locations = host.app.getSystemService(LocationManager.class);
    shadowOf(locations).setLocationEnabled(true);
    shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
  }

  @Test
  public void pickScheduledVisitStartItAndCompleteItWithSignatures() throws Exception {
    // Later today: in an hour, or halfway to midnight when that is nearer.
    long now = System.currentTimeMillis() / 1000;
    // Start of tomorrow in the device's zone, in epoch seconds like now.
    long midnight = LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    // Keeps the start later today: at 10:00 there are 14 h to midnight, so it starts at 11:00; at
    // 23:00 only 1 h is left, so half of it gives 23:30.
    long start = now + Math.min(3600, (midnight - now) / 2);
    // The schedule is assigned to caregiver 100002, the id whose tracker events the test reads
    // later, and carries its own coordinates, away from LAT and LON.
    StandIns.running().addSchedule("{\"id\": 31, \"caregiver_qliq_id\": \"100002\", \"service_description\": \"Dressing change\","
        + " \"expected_start_time\": " + start + ", \"expected_end_time\": " + (start + 3600) + ", \"patient_name\": \"Gina Gray\","
        + " \"patient_id\": \"P-1031\", \"address\": \"3 Cedar Lane, Austin, TX\", \"completed\": false, \"successful\": false,"
        + " \"failure_type\": \"\", \"failure_reason\": \"\", \"coords\": {\"lat\": 30.2849, \"lon\": -97.7341}}");

    Activity main = host.logIn("bob.brown@clinic.dev", "Bob-Pass2");
    Activity visitPath = VisitPathJobTest.openVisitPath(host, main);
    visitPath.findViewById(R.id.clockIn).performClick();
    VisitPathJobTest.fix(host, LAT, LON);
    host.await(() -> visitPath.findViewById(R.id.startVisit) != null);

    visitPath.findViewById(R.id.startVisit).performClick();
    Activity choose = host.start(host.awaitStartedActivity(visitPath));
    assertTrue(choose instanceof ChooseScheduleActivity);
    View row = awaitRow(choose.findViewById(R.id.feedList), "Gina Gray");
    // The schedule's location (get_visit_schedule_location) lies 2.1 km from here.
    host.await(() -> "1 miles".equals(((TextView) row.findViewById(R.id.distance)).getText().toString()));
    row.performClick();
    // Picking the schedule needs a fresh fix before the visit starts, and the chooser finishes
    // once it has started.
    VisitPathJobTest.fix(host, LAT, LON);
    host.await(choose::isFinishing);

    host.await(() -> visitPath.findViewById(R.id.endVisit) != null);
    assertEquals("Gina Gray", ((TextView) visitPath.findViewById(R.id.clockInTimerLabel)).getText().toString());
    assertEquals("scheduled", VisitPathJobTest.awaitEvent(host, "100002", "start-visit").getString("visit_type"));

    visitPath.findViewById(R.id.endVisit).performClick();
    Activity finish = host.start(host.awaitStartedActivity(visitPath));
    assertTrue(finish instanceof FinishScheduledVisitActivity);
    // The schedules screen shows its week calendar on today, with today's visit listed.
    finish.findViewById(R.id.visitPathSchedules).performClick();
    Activity schedules = host.start(host.awaitStartedActivity(finish));
    MaterialCalendarView calendar = schedules.findViewById(R.id.calendarFilter);
    assertEquals(View.VISIBLE, calendar.getVisibility());
    assertEquals(CalendarDay.today(), calendar.getSelectedDate());
    awaitRow(schedules.findViewById(R.id.feedList), "Gina Gray");
    // Completing stays disabled until both signatures are saved.
    assertFalse(finish.findViewById(R.id.completeVisit).isEnabled());
    sign(finish, R.id.signatory_signature);
    sign(finish, R.id.care_giver_signature);
    // Each signature keeps the relation its own signer's label shows.
    VisitDetail signed = QliqPreferences.getVisitDetail();
    assertEquals(((TextView) finish.findViewById(R.id.signerName)).getText().toString(), signed.getSignatoryDetail().getRelation());
    assertEquals(((TextView) finish.findViewById(R.id.signerNameCaregiver)).getText().toString(), signed.getCareGiveSignatureDetail().getRelation());
    assertTrue(finish.findViewById(R.id.completeVisit).isEnabled());
    finish.findViewById(R.id.completeVisit).performClick();

    host.await(() -> finish.getString(R.string.VisitCompleteSuccessfully, "Gina Gray").equals(AppHost.dialogMessage()));
    // The server's copy of schedule 31 shows what complete_visit sent, under its visit key.
    JSONObject visit = schedule(31);
    assertTrue(visit.getBoolean("completed"));
    assertTrue(visit.getBoolean("successful"));
    JSONObject sent = visit.getJSONObject("visit");
    assertEquals("self", sent.getString("signatory_relationship_to_service_recipient"));
    assertEquals("Gina Gray", sent.getString("signatory"));
    assertFalse(sent.getString("signatory_signature").isEmpty());
    assertFalse(sent.getString("care_giver_signature").isEmpty());
    assertTrue(sent.getLong("actual_end_time") >= sent.getLong("actual_start_time"));
    VisitPathJobTest.awaitEvent(host, "100002", "end-visit");
    host.await(() -> visitPath.findViewById(R.id.startVisit) != null && visitPath.findViewById(R.id.endVisit) == null);
  }

  /** Opens the pad for one signer, signs with a stroke and saves the signature. */
  private void sign(Activity finish, int signer) {
    finish.findViewById(signer).performClick();
    // Gives the sign panel 100 ms of main-looper time to open before the pad is touched.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    View pad = finish.findViewById(R.id.signaturePad);
    assertEquals(View.VISIBLE, finish.findViewById(R.id.signPanel).getVisibility());
    // Done is disabled on an empty pad, so the stroke below is what enables it.
    assertFalse(finish.findViewById(R.id.signDone).isEnabled());
    long t = SystemClock.uptimeMillis();
    float y = pad.getHeight() / 2f;
    pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
    for (int i = 1; i <= 10; i++) {
      // Ten moves step right by a twelfth of the width and zigzag 0 or 20 px in y, 20 ms apart; on
      // a 1200 px pad x runs 110, 210 to 1010 before lifting at 1190.
      pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 10 + i * pad.getWidth() / 12f, y + (i % 2) * 20, 0));
    }
    pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, pad.getWidth() - 10, y, 0));
    assertTrue(finish.findViewById(R.id.signDone).isEnabled());
    finish.findViewById(R.id.signDone).performClick();
    host.pump();
    // The panel hides once the signature is saved, ready for the next signer.
    assertEquals(View.GONE, finish.findViewById(R.id.signPanel).getVisibility());
  }

  /** The list's row that names the patient, once the list shows it. */
  private View awaitRow(RecyclerView list, String patient) throws InterruptedException {
    // A one-element array holds the row because the lambda may only capture effectively final
    // locals.
    View[] row = new View[1];
    host.await(() -> {
      // Each poll idles the main looper 20 ms so the RecyclerView can lay out and bind rows the
      // adapter has gained.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      for (int i = 0; i < list.getChildCount(); i++) {
        TextView name = list.getChildAt(i).findViewById(R.id.contactName);
        if (name != null && patient.equals(name.getText().toString())) {
          row[0] = list.getChildAt(i);
          return true;
        }
      }
      return false;
    });
    return row[0];
  }

  /** The schedule as the web stand-in holds it. */
  private static JSONObject schedule(int id) throws Exception {
    JSONArray all = new JSONArray(StandIns.running().schedules());
    for (int i = 0; i < all.length(); i++) {
      if (all.getJSONObject(i).getInt("id") == id) {
        return all.getJSONObject(i);
      }
    }
    // A missing schedule fails the test with its id rather than returning null.
    throw new AssertionError("no schedule " + id);
  }
}
