/*
 * Finds every generated binding class in this package by scanning the compiled class folders, and
 * inflates each one's layout in a fresh themed Host activity through its static inflate. Host
 * implements the listener that ChatToListFragment needs from its activity. Failures are collected
 * with their root causes and reported together, so one broken layout does not hide the others.
 */
package com.bravilin.databinding;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.bravilin.R;
import com.bravilin.models.qliqconnect.IRecipient;
import com.bravilin.ui.qliqconnect.fragments.ChatToListFragment;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Inflates the layout of every binding class of this package through the binding's inflate. */
@RunWith(RobolectricTestRunner.class)
public class BindingLayoutsTest {

  /** A host for the layouts' fragments: ChatToListFragment needs its activity to listen to it. */
  public static class Host extends FragmentActivity implements ChatToListFragment.ChatToListActionListener {
    /**
     * Empty callbacks: they only have to exist so that the fragment finds its listener.
     */
    @Override public void onChatToRecipientSelected(IRecipient recipient) {}
    @Override public void onChatToRecipientRemoved(IRecipient recipient) {}
    @Override public void onConversationEdited(List<IRecipient> recipients, List<IRecipient> participants, String regarding) {}
    @Override public void onMessageFieldFocusRequested() {}
  }

  @Test
  public void everyBindingInflatesItsLayout() throws Exception {
    // the binding classes: every *Binding.class in this package's compiled folders (main and test)
    TreeSet<String> names = new TreeSet<>();
    // Each classpath root that has this package folder is returned, main and test alike; the
    // folders are read as plain directories.
    for (URL url : Collections.list(getClass().getClassLoader().getResources("com/bravilin/databinding"))) {
      for (String file : new File(url.toURI()).list()) {
        // Stripping the six characters of ".class" leaves the class name, for example
        // "ActivityMainBinding.class" gives "ActivityMainBinding".
        if (file.endsWith("Binding.class")) names.add(file.substring(0, file.length() - 6));
      }
    }
    // A lower bound on the classes found, so a scan that finds too few fails here instead of
    // passing on almost nothing.
    assertTrue("binding classes found: " + names.size(), names.size() >= 157);
    List<String> failures = new ArrayList<>();
    for (String name : names) {
      Class<?> binding = Class.forName(getClass().getPackage().getName() + "." + name);
      // a fresh themed activity for each, so that <fragment> ids do not clash
      ActivityController<Host> controller = Robolectric.buildActivity(Host.class);
      // The theme has to be set before setup creates the activity.
      controller.get().setTheme(R.style.AppTheme);
      FragmentActivity activity = controller.setup().get();
      LayoutInflater inflater = activity.getLayoutInflater();
      try {
        Object result;
        try {
          // A binding without the one-argument inflate throws NoSuchMethodException here.
          result = binding.getMethod("inflate", LayoutInflater.class).invoke(null, inflater);
        } catch (NoSuchMethodException merge) {
          Method inflate = binding.getMethod("inflate", LayoutInflater.class, ViewGroup.class);
          // The two-argument inflate gets a new FrameLayout as its parent.
          result = inflate.invoke(null, inflater, new FrameLayout(activity));
        }
        if (result == null) failures.add(name + ": inflate returned null");
        // Pausing, stopping and destroying the activity runs the layout's fragments through their
        // whole lifecycle.
        controller.pause().stop().destroy(); // the layout's <fragment>s through their whole lifecycle
      } catch (Exception e) {
        // Reflection wraps a failure in InvocationTargetException, so its cause is taken, and then
        // followed down to the root cause.
        Throwable thrown = e instanceof InvocationTargetException ? e.getCause() : e, cause = thrown;
        while (cause.getCause() != null && cause.getCause() != cause) cause = cause.getCause();
        // The root is added only when it differs from the failure that was caught.
        failures.add(name + ": " + thrown + (cause != thrown ? " <- " + cause : ""));
      }
    }
    if (!failures.isEmpty()) {
      // One failure names every binding that failed, each with its cause.
      fail(failures.size() + " of " + names.size() + " bindings fail to inflate:\n" + String.join("\n", failures));
    }
  }
}
