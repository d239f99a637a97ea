package com.bravilin;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import standin.StandIns;

/**
 * Starts the stand-in web and SIP servers of stubs/server once per test JVM, on the addresses the
 * app's fixed hosts resolve to (surefire's -Djdk.net.hosts.file).
 */
public final class StandInServers {
  private static final String STARTED = "standin.servers.started";

  private StandInServers() {
  }

  /** A system property marks the start, as each Robolectric sandbox loads this class anew. */
  public static synchronized void startOnce() throws Exception {
    synchronized (System.getProperties()) {
      if (System.getProperty(STARTED) != null) {
        return;
      }
      Path seed = Paths.get("stubs/server/seed.json").toAbsolutePath();
      if (!Files.exists(seed)) {
        seed = Paths.get("../stubs/server/seed.json").toAbsolutePath();
      }
      StandIns.start(seed.normalize(), "127.0.0.1", 443, 5060, 5061);
      System.setProperty(STARTED, "true");
    }
  }
}
