package com.bravilin;

import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import standin.StandIns;

/**
 * Starts the stand-in web and SIP servers of stubs/server once per test JVM, on the address the
 * app's fixed hosts resolve to (surefire's -Djdk.net.hosts.file, a copy of stubs/server/hosts).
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
      // Another test JVM on this machine may hold the first loopback address: take the next free
      // one, and point the app's hosts there (the JVM reads its hosts file at each look-up).
      for (int n = 1; ; n++) {
        String address = "127.0.0." + n;
        try {
          StandIns.start(seed.normalize(), address, 443, 5060, 5061);
        } catch (BindException e) {
          if (n == 50) {
            throw e;
          }
          continue;
        }
        Path hosts = Paths.get(System.getProperty("jdk.net.hosts.file"));
        Files.write(hosts, new String(Files.readAllBytes(hosts), StandardCharsets.UTF_8)
            .replace("127.0.0.1 ", address + " ").getBytes(StandardCharsets.UTF_8));
        break;
      }
      System.setProperty(STARTED, "true");
    }
  }
}
