package com.bravilin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The start (README): the app as a phone runs it, from its launcher, with the stand-in servers;
 * the user given by -Dstart.user and -Dstart.password is typed into the welcome panel. Each screen
 * the app shows is saved as a PNG under app/target/screens. Not one of the tests: the start
 * profile runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
  private final File screens = new File(System.getProperty("start.screens", "target/screens"));
  private int shown;

  @Test
  public void start() throws Exception {
    screens.mkdirs();
    AppHost host = new AppHost();
    host.onShow = this::save;
    Activity main = host.logIn(System.getProperty("start.user"), System.getProperty("start.password"));
    // the main screen again once the contacts and the service have come in
    host.await(() -> false == main.isFinishing());
    Thread.sleep(2000);
    host.pump();
    save(main);
  }

  private void save(Activity activity) {
    View screen = activity.getWindow().getDecorView();
    Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(picture));
    File file = new File(screens, String.format("%02d-%s.png", ++shown, activity.getClass().getSimpleName()));
    try (OutputStream out = new FileOutputStream(file)) {
      picture.compress(Bitmap.CompressFormat.PNG, 100, out);
    } catch (IOException e) {
      throw new AssertionError(e);
    }
    System.out.println("screen shown: " + file);
  }
}
