/*
 * Holds typed references to the views of the activity_onboarding layout so callers reach them
 * through fields instead of repeated id lookups. Both inflate overloads build the view tree and
 * pass its root to bind. bind looks up each required child by id and throws on the first one it
 * cannot find; otherwise it hands every view to the private constructor. The root has to be a
 * LinearLayout, because bind casts it, and getRoot returns that same object.
 */
package com.brarebex.copiloto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brarebex.copiloto.R;
import com.google.android.material.switchmaterial.SwitchMaterial;

@SuppressWarnings("ALL")
public final class ActivityOnboardingBinding implements ViewBinding {
  /**
   * Root of the inflated tree. It is private and reached only through getRoot, whose return type
   * is narrowed to LinearLayout to match the cast in bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnOnbContinuar;

  @NonNull
  public final SwitchMaterial chkRidery;

  @NonNull
  public final SwitchMaterial chkYummy;

  @NonNull
  public final View dot0;

  @NonNull
  public final View dot1;

  @NonNull
  public final View dot2;

  @NonNull
  public final ScrollView paso0;

  @NonNull
  public final ScrollView paso1;

  @NonNull
  public final ScrollView paso2;

  /**
   * Private, so the only way to get an instance is through bind, which has already checked each
   * argument for null.
   */
  private ActivityOnboardingBinding(@NonNull LinearLayout rootView, @NonNull Button btnOnbContinuar,
      @NonNull SwitchMaterial chkRidery, @NonNull SwitchMaterial chkYummy, @NonNull View dot0,
      @NonNull View dot1, @NonNull View dot2, @NonNull ScrollView paso0, @NonNull ScrollView paso1,
      @NonNull ScrollView paso2) {
    this.rootView = rootView;
    this.btnOnbContinuar = btnOnbContinuar;
    this.chkRidery = chkRidery;
    this.chkYummy = chkYummy;
    this.dot0 = dot0;
    this.dot1 = dot1;
    this.dot2 = dot2;
    this.paso0 = paso0;
    this.paso1 = paso1;
    this.paso2 = paso2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached tree with no parent, so the caller has to attach getRoot to the window or
    // a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed in with attachToRoot false so the inflater can build the root's layout
    // params from that parent, while attaching is left to the explicit addView below. A true
    // attachToParent therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_onboarding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOnboardingBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    // The lookups run in field order, and a null result breaks out with id still holding that
    // view's id. For example, if paso1 is absent, id equals R.id.paso1 and the check for paso2
    // never runs.
    missingId: {
      id = R.id.btnOnbContinuar;
      // findChildViewById searches below rootView, so an id carried only by the root itself is not
      // matched here.
      Button btnOnbContinuar = ViewBindings.findChildViewById(rootView, id);
      if (btnOnbContinuar == null) {
        break missingId;
      }

      id = R.id.chkRidery;
      SwitchMaterial chkRidery = ViewBindings.findChildViewById(rootView, id);
      if (chkRidery == null) {
        break missingId;
      }

      id = R.id.chkYummy;
      SwitchMaterial chkYummy = ViewBindings.findChildViewById(rootView, id);
      if (chkYummy == null) {
        break missingId;
      }

      id = R.id.dot0;
      View dot0 = ViewBindings.findChildViewById(rootView, id);
      if (dot0 == null) {
        break missingId;
      }

      id = R.id.dot1;
      View dot1 = ViewBindings.findChildViewById(rootView, id);
      if (dot1 == null) {
        break missingId;
      }

      id = R.id.dot2;
      View dot2 = ViewBindings.findChildViewById(rootView, id);
      if (dot2 == null) {
        break missingId;
      }

      id = R.id.paso0;
      ScrollView paso0 = ViewBindings.findChildViewById(rootView, id);
      if (paso0 == null) {
        break missingId;
      }

      id = R.id.paso1;
      ScrollView paso1 = ViewBindings.findChildViewById(rootView, id);
      if (paso1 == null) {
        break missingId;
      }

      id = R.id.paso2;
      ScrollView paso2 = ViewBindings.findChildViewById(rootView, id);
      if (paso2 == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root view is not a LinearLayout.
      return new ActivityOnboardingBinding((LinearLayout) rootView, btnOnbContinuar, chkRidery,
          chkYummy, dot0, dot1, dot2, paso0, paso1, paso2);
    }
    // getResourceName returns the full package:type/entry name, so the exception message
    // identifies which id was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
