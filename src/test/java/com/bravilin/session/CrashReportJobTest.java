package com.bravilin.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.os.PersistableBundle;

import com.bravilin.AppHost;

import org.acra.sender.JobSenderService;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import standin.StandIns;

/**
 * A crash report: an exception no code catches goes to ACRA, which keeps the report and
 * schedules its sender; the job the device then runs hands it to QliqReportSender, which files it
 * with the server (report_incident).
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportJobTest {
  @Rule
  public final AppHost host = new AppHost();

  @Test
  @SuppressWarnings("removal")
  public void anUncaughtExceptionIsFiledAsAnIncident() throws Exception {
    host.logIn("alice.adams@clinic.dev", "Alice-Pass1");

    // After the report ACRA ends the process, as a device does with a crashed app; this JVM goes on.
    System.setSecurityManager(new SecurityManager() {
      @Override
      public void checkPermission(Permission perm) {
      }

      @Override
      public void checkExit(int status) {
        throw new SecurityException("process ended with " + status);
      }
    });
    try {
      Thread crashing = new Thread(() -> {
        throw new IllegalStateException("bed 7 chart failed to load");
      });
      crashing.start();
      crashing.join();
    } finally {
      System.setSecurityManager(null);
    }

    // The device's job scheduler runs the sender job ACRA scheduled.
    JobInfo job = null;
    for (JobInfo pending : host.app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
      if (pending.getService().getClassName().equals(JobSenderService.class.getName())) {
        job = pending;
      }
    }
    assertNotNull(job);
    JobSenderService sender = Robolectric.buildService(JobSenderService.class).create().get();
    sender.onStartJob(parameters(job.getExtras()));

    host.await(() -> StandIns.running().incidents().contains("Android Crash"));
    JSONObject incident = new JSONArray(StandIns.running().incidents()).getJSONObject(0);
    assertEquals("100001", incident.getString("qliq_id"));
    // The report ACRA made of the exception is among the files sent.
    StringBuilder files = new StringBuilder();
    try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(incident.getString("bytes"))))) {
      for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
        files.append(entry.getName()).append(": ").append(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
      }
    }
    assertTrue(files.toString().contains("bed 7 chart failed to load"));
  }

  /** The job's parameters as the job scheduler hands them to the service: its extras, nothing else. */
  private static JobParameters parameters(PersistableBundle extras) throws Exception {
    Constructor<?> longest = null;
    for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
      if (longest == null || c.getParameterCount() > longest.getParameterCount()) {
        longest = c;
      }
    }
    Class<?>[] types = longest.getParameterTypes();
    Object[] args = new Object[types.length];
    for (int i = 0; i < types.length; i++) {
      args[i] = types[i] == PersistableBundle.class ? extras : types[i] == boolean.class ? false
          : types[i] == int.class ? 0 : null;
    }
    longest.setAccessible(true);
    return (JobParameters) longest.newInstance(args);
  }
}
