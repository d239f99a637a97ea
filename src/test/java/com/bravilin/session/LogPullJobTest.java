package com.bravilin.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bravilin.AppHost;
import com.bravilin.models.qliqconnect.Device;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

/**
 * Job "pull a device's logs": the administrator's log-pull request (a pl-request from the SIP
 * server's notifier, StandIns.pullLogs) makes the logged-in device post its logs to report_incident.
 */
@RunWith(RobolectricTestRunner.class)
public class LogPullJobTest {
  private static final String USER = "ivy.irwin@clinic.dev";
  private static final String PASSWORD = "Ivy-Pass9";

  @Rule
  public final AppHost host = new AppHost();

  @Test
  public void aLogPullRequestPostsTheDevicesLogsToReportIncident() throws Exception {
    host.logIn(USER, PASSWORD);
    StandIns.running().pullLogs(Device.getUuid(host.app), false);
    host.await(() -> StandIns.running().incidents().contains("Pulled Logs"));
    JSONObject incident = new JSONArray(StandIns.running().incidents()).getJSONObject(0);
    assertEquals("100505", incident.getString("qliq_id"));
    assertEquals("Pulled Logs (Android)", incident.getString("subject"));
    assertTrue(incident.getString("bytes").length() > 0);
  }
}
