package com.bravilin.session;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bravilin.AppHost;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Waiting while the device's clock runs on, so the app's delayed work (Handler.postDelayed) comes due. */
final class Clock {
  private Clock() {
  }

  /** AppHost.await, the main looper's clock moving 100 ms at each poll. */
  static void await(AppHost host, BooleanSupplier condition) throws InterruptedException {
    host.await(() -> {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      return condition.getAsBoolean();
    });
  }
}
