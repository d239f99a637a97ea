package com.bravilin;

import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import standin.StandIns;

/**
 * Starts the stand-in web and SIP servers of stubs/server once per test JVM, on the address the
 * app's fixed hosts resolve to (surefire's -Djdk.net.hosts.file, written from stubs/server/hosts).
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
      Path server = Paths.get("stubs/server").toAbsolutePath();
      if (!Files.exists(server)) {
        server = Paths.get("../stubs/server").toAbsolutePath();
      }
      Path seed = server.resolve("seed.json");
      // Another test JVM on this machine may hold the first loopback address: take the next free
      // one, and point this JVM's hosts file there (the JVM reads it at each look-up).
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
        Files.write(Paths.get(System.getProperty("jdk.net.hosts.file")),
            new String(Files.readAllBytes(server.resolve("hosts")), StandardCharsets.UTF_8)
            .replace("127.0.0.1 ", address + " ").getBytes(StandardCharsets.UTF_8));
        break;
      }
      System.setProperty(STARTED, "true");
    }
  }
}
