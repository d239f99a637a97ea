package com.bravilin.visitpath;

import static com.bravilin.visitpath.VisitPathJobTest.LAT;
import static com.bravilin.visitpath.VisitPathJobTest.LON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import androidx.core.app.JobIntentService;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.background.systemjob.SystemJobService;

import com.bravilin.AppHost;
import com.bravilin.R;
import com.bravilin.ui.qliqconnect.visitpath.VisitPathWorker;
import com.bravilin.ui.qliqconnect.visitpath.geofence.GeofenceBroadcastReceiver;
import com.bravilin.ui.qliqconnect.visitpath.geofence.GeofenceTransitionsJobIntentService;
import com.bravilin.ui.qliqconnect.visitpath.receivers.AlarmReceiver;
import com.bravilin.ui.qliqconnect.visitpath.ui.schedules.ChooseScheduleActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.UUID;

/**
 * Jobs "background location tracking while clocked in" and "geofence-exit prompt and
 * reminders" as the host runs them: WorkManager's delayed report (VisitPathWorker), the
 * location service's notification, the alarm clock of the end-of-visit reminder (AlarmReceiver)
 * and the geofence that a started visit sets around the user (GeofenceBroadcastReceiver).
 */
@RunWith(RobolectricTestRunner.class)
public class VisitPathBackgroundJobTest {
  @Rule
  public final AppHost host = new AppHost();
  private NotificationManager notifications;

  @Before
  public void setUp() throws Exception {
    shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    LocationManager locations = host.app.getSystemService(LocationManager.class);
    shadowOf(locations).setLocationEnabled(true);
    shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    notifications = host.app.getSystemService(NotificationManager.class);
  }

  @Test
  public void clockedInUserIsReportedEveryThreeMinutes() throws Exception {
    Activity main = host.logIn("carol.chen@clinic.dev", "Carol-Pass3");
    Activity visitPath = VisitPathJobTest.openVisitPath(host, main);
    visitPath.findViewById(R.id.clockIn).performClick();
    VisitPathJobTest.fix(host, LAT, LON);
    VisitPathJobTest.awaitEvent(host, "100003", "clock-in");
    // The location service runs in the foreground, with its notification.
    Notification service = shadowOf(notifications).getNotification(778);
    assertNotNull(service);
    assertEquals(visitPath.getString(R.string.visist_path_notification_title),
        service.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

    // Carol drives a kilometre on; three minutes later JobScheduler runs WorkManager's job of the
    // report, which goes out with the last fix, the new place.
    VisitPathJobTest.fix(host, LAT + 0.01, LON);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
    runWorkManagerJob(VisitPathWorker.class);
    JSONObject periodic = VisitPathJobTest.awaitEvent(host, "100003", "periodic");
    assertEquals("Clocked-In", periodic.getString("user_state"));
    assertEquals(LAT + 0.01, periodic.getJSONObject("geoloc").getDouble("lat"), 1e-6);
  }

  @Test
  public void endOfVisitReminderAndLeavingTheVisitPromptToEndIt() throws Exception {
    Activity main = host.logIn("dan.diaz@hospital.org", "Dan-Pass4");
    Activity visitPath = VisitPathJobTest.openVisitPath(host, main);
    visitPath.findViewById(R.id.clockIn).performClick();
    VisitPathJobTest.fix(host, LAT, LON);
    host.await(() -> visitPath.findViewById(R.id.startVisit) != null);
    // An ad-hoc visit, started here.
    visitPath.findViewById(R.id.startVisit).performClick();
    Activity choose = host.start(host.awaitStartedActivity(visitPath));
    assertTrue(choose instanceof ChooseScheduleActivity);
    choose.findViewById(R.id.adHocVisitPanel).performClick();
    VisitPathJobTest.fix(host, LAT, LON);
    host.await(() -> visitPath.findViewById(R.id.endVisit) != null);
    VisitPathJobTest.awaitEvent(host, "100004", "start-visit");

    // The end-of-visit reminder rings as an alarm clock; Dismiss puts it away.
    ShadowAlarmManager alarms = shadowOf(host.app.getSystemService(AlarmManager.class));
    ShadowAlarmManager.ScheduledAlarm reminder = alarm(alarms, 8990);
    assertNotNull(reminder.getAlarmClockInfo());
    assertEquals(AlarmReceiver.class.getName(), shadowOf(reminder.operation).getSavedIntent().getComponent().getClassName());
    alarms.fireAlarm(reminder);
    host.pump();
    Notification ringing = shadowOf(notifications).getNotification(8990);
    assertEquals(host.app.getString(R.string.TrackerEndVisitReminder),
        ringing.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    assertEquals(host.app.getString(R.string.dismiss), ringing.actions[1].title.toString());
    ringing.actions[1].actionIntent.send();
    host.pump();
    assertNull(shadowOf(notifications).getNotification(8990));

    // Dan walks a kilometre away: the visit's geofence asks him whether to end the visit.
    VisitPathJobTest.fix(host, LAT + 0.01, LON);
    runGeofenceJob();
    Notification prompt = shadowOf(notifications).getNotification(8991);
    assertEquals("You have left the place of your visit. End the visit?",
        prompt.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    assertEquals(host.app.getString(R.string.TrackerEndVisit), prompt.actions[0].title.toString());
    prompt.actions[0].actionIntent.send();
    host.pump();
    VisitPathJobTest.awaitEvent(host, "100004", "end-visit");
    assertNull(shadowOf(notifications).getNotification(8991));
    host.await(() -> visitPath.findViewById(R.id.endVisit) == null && visitPath.findViewById(R.id.startVisit) != null);
    // Still clocked in, Dan keeps his clock-out reminder.
    assertNotNull(alarm(alarms, 8989));
  }

  /** The alarm set for this alarm id (the alarm_id its intent carries), or null. */
  private static ShadowAlarmManager.ScheduledAlarm alarm(ShadowAlarmManager alarms, int id) {
    for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
      if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("alarm_id", 0) == id) {
        return alarm;
      }
    }
    return null;
  }

  /**
   * What JobScheduler does once a job's delay has passed: it binds the job's service
   * (WorkManager's SystemJobService) and starts the job. Robolectric's JobScheduler keeps the job
   * but runs nothing, and WorkManager's own in-process scheduler waits by the wall clock, which the
   * test's looper does not move.
   */
  private void runWorkManagerJob(Class<?> worker) throws Exception {
    // WorkManager is a singleton of the process: the JobScheduler it uses is that of the context it
    // was made with.
    JobScheduler jobs = ((WorkManagerImpl) WorkManager.getInstance(host.app)).getApplicationContext()
        .getSystemService(JobScheduler.class);
    JobInfo job = null;
    for (JobInfo pending : jobs.getAllPendingJobs()) {
      String id = pending.getExtras().getString("EXTRA_WORK_SPEC_ID");
      if (pending.getService().getClassName().equals(SystemJobService.class.getName()) && id != null
          && WorkManager.getInstance(host.app).getWorkInfoById(UUID.fromString(id)).get().getTags().contains(worker.getName())) {
        job = pending;
      }
    }
    assertNotNull("no job of " + worker.getSimpleName(), job);
    jobs.cancel(job.getId());
    SystemJobService service = Robolectric.buildService(SystemJobService.class).create().get();
    service.onBind(new Intent());
    service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), job.getTransientExtras(),
        null, 0, true, false, false, null, null, null));
    host.pump();
  }

  /**
   * What JobScheduler does with the work GeofenceBroadcastReceiver enqueued: it runs the job's
   * service with the intent the receiver got (Robolectric's JobScheduler keeps the job but runs
   * nothing, and drops the work item).
   */
  private void runGeofenceJob() throws Exception {
    JobScheduler jobs = host.app.getSystemService(JobScheduler.class);
    JobInfo job = null;
    for (JobInfo pending : jobs.getAllPendingJobs()) {
      if (pending.getService().getClassName().equals(GeofenceTransitionsJobIntentService.class.getName())) {
        job = pending;
      }
    }
    assertNotNull("no geofence job", job);
    Intent work = null;
    for (Intent sent : shadowOf(host.app).getBroadcastIntents()) {
      if (sent.getComponent() != null && sent.getComponent().getClassName().equals(GeofenceBroadcastReceiver.class.getName())) {
        work = sent;
      }
    }
    assertNotNull("no geofence transition", work);
    GeofenceTransitionsJobIntentService service = Robolectric.buildService(GeofenceTransitionsJobIntentService.class).create().get();
    Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
    onHandleWork.setAccessible(true);
    onHandleWork.invoke(service, work);
    jobs.cancel(job.getId());
    host.pump();
  }
}
