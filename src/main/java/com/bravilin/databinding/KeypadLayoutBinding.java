/*
 * Binds the twelve dialpad keys of the keypad layout under a LinearLayout root, and wraps each key
 * in its own DialpadKeyBinding. Callers either inflate the layout with one of the two inflate
 * methods or pass an existing view to bind. Both routes end in bind, which looks up every key by
 * id and fails on the first one it cannot find. All references are final, so a binding reflects
 * only the view tree it was bound to and a new inflation needs a new binding.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;

public final class KeypadLayoutBinding implements ViewBinding {
  /**
   * The same view that was passed to bind, returned by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Key bindings are set once in the constructor and are never null, because bind returns only
   * after every key view was found.
   */
  @NonNull
  public final DialpadKeyBinding eight;

  @NonNull
  public final DialpadKeyBinding five;

  @NonNull
  public final DialpadKeyBinding four;

  @NonNull
  public final DialpadKeyBinding nine;

  @NonNull
  public final DialpadKeyBinding one;

  @NonNull
  public final DialpadKeyBinding pound;

  @NonNull
  public final DialpadKeyBinding seven;

  @NonNull
  public final DialpadKeyBinding six;

  @NonNull
  public final DialpadKeyBinding star;

  @NonNull
  public final DialpadKeyBinding three;

  @NonNull
  public final DialpadKeyBinding two;

  @NonNull
  public final DialpadKeyBinding zero;

  private KeypadLayoutBinding(@NonNull LinearLayout rootView, @NonNull DialpadKeyBinding eight,
      @NonNull DialpadKeyBinding five, @NonNull DialpadKeyBinding four,
      @NonNull DialpadKeyBinding nine, @NonNull DialpadKeyBinding one,
      @NonNull DialpadKeyBinding pound, @NonNull DialpadKeyBinding seven,
      @NonNull DialpadKeyBinding six, @NonNull DialpadKeyBinding star,
      @NonNull DialpadKeyBinding three, @NonNull DialpadKeyBinding two,
      @NonNull DialpadKeyBinding zero) {
    this.rootView = rootView;
    this.eight = eight;
    this.five = five;
    this.four = four;
    this.nine = nine;
    this.one = one;
    this.pound = pound;
    this.seven = seven;
    this.six = six;
    this.star = star;
    this.three = three;
    this.two = two;
    this.zero = zero;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KeypadLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KeypadLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the parent only supplies layout params and addView
    // does any attaching. A true attachToParent therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.keypad_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KeypadLayoutBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets any failed lookup jump straight to the error path, with id still
    // holding the id that was not found.
    missingId: {
      id = R.id.eight;
      // findViewById searches rootView and all its descendants, so a key may sit at any depth.
      View eight = rootView.findViewById(id);
      if (eight == null) {
        break missingId;
      }
      // Each key view is wrapped in its nested binding as soon as it is found, before the next
      // lookup.
      DialpadKeyBinding binding_eight = DialpadKeyBinding.bind(eight);

      id = R.id.five;
      View five = rootView.findViewById(id);
      if (five == null) {
        break missingId;
      }
      DialpadKeyBinding binding_five = DialpadKeyBinding.bind(five);

      id = R.id.four;
      View four = rootView.findViewById(id);
      if (four == null) {
        break missingId;
      }
      DialpadKeyBinding binding_four = DialpadKeyBinding.bind(four);

      id = R.id.nine;
      View nine = rootView.findViewById(id);
      if (nine == null) {
        break missingId;
      }
      DialpadKeyBinding binding_nine = DialpadKeyBinding.bind(nine);

      id = R.id.one;
      View one = rootView.findViewById(id);
      if (one == null) {
        break missingId;
      }
      DialpadKeyBinding binding_one = DialpadKeyBinding.bind(one);

      id = R.id.pound;
      View pound = rootView.findViewById(id);
      if (pound == null) {
        break missingId;
      }
      DialpadKeyBinding binding_pound = DialpadKeyBinding.bind(pound);

      id = R.id.seven;
      View seven = rootView.findViewById(id);
      if (seven == null) {
        break missingId;
      }
      DialpadKeyBinding binding_seven = DialpadKeyBinding.bind(seven);

      id = R.id.six;
      View six = rootView.findViewById(id);
      if (six == null) {
        break missingId;
      }
      DialpadKeyBinding binding_six = DialpadKeyBinding.bind(six);

      id = R.id.star;
      View star = rootView.findViewById(id);
      if (star == null) {
        break missingId;
      }
      DialpadKeyBinding binding_star = DialpadKeyBinding.bind(star);

      id = R.id.three;
      View three = rootView.findViewById(id);
      if (three == null) {
        break missingId;
      }
      DialpadKeyBinding binding_three = DialpadKeyBinding.bind(three);

      id = R.id.two;
      View two = rootView.findViewById(id);
      if (two == null) {
        break missingId;
      }
      DialpadKeyBinding binding_two = DialpadKeyBinding.bind(two);

      id = R.id.zero;
      View zero = rootView.findViewById(id);
      if (zero == null) {
        break missingId;
      }
      DialpadKeyBinding binding_zero = DialpadKeyBinding.bind(zero);

      // The cast requires the layout root to be a LinearLayout; any other root type raises
      // ClassCastException here even when all keys exist.
      return new KeypadLayoutBinding((LinearLayout) rootView, binding_eight, binding_five,
          binding_four, binding_nine, binding_one, binding_pound, binding_seven, binding_six,
          binding_star, binding_three, binding_two, binding_zero);
    }
    // Reached only through a break. Keys are checked in the order eight, five, four, nine, one,
    // pound, seven, six, star, three, two, zero, so if both two and five are absent the message
    // names five. The label and this local can share a name because labels and variables live in
    // separate namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
