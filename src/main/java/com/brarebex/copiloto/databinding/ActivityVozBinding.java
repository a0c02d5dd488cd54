/*
 * Bundles typed references to the five required views of the activity_voz layout, which has a
 * ScrollView root, so screen code can reach its buttons, container, progress bar and text without
 * separate lookups. Both inflate overloads delegate to bind after creating the tree. bind resolves
 * the children one at a time, in order, and throws a NullPointerException naming the first missing
 * id. When all five exist it calls the private constructor with them, and the root is returned by
 * getRoot.
 */
package com.brarebex.copiloto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brarebex.copiloto.R;

public final class ActivityVozBinding implements ViewBinding {
  /**
   * Private root field. Callers reach it only through getRoot, typed ScrollView to match the cast
   * in bind.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnProbarVoz;

  @NonNull
  public final Button btnRestaurarVoz;

  @NonNull
  public final LinearLayout containerPiezas;

  @NonNull
  public final ProgressBar progressPresupuesto;

  @NonNull
  public final TextView txtPresupuesto;

  private ActivityVozBinding(@NonNull ScrollView rootView, @NonNull Button btnProbarVoz,
      @NonNull Button btnRestaurarVoz, @NonNull LinearLayout containerPiezas,
      @NonNull ProgressBar progressPresupuesto, @NonNull TextView txtPresupuesto) {
    this.rootView = rootView;
    this.btnProbarVoz = btnProbarVoz;
    this.btnRestaurarVoz = btnRestaurarVoz;
    this.containerPiezas = containerPiezas;
    this.progressPresupuesto = progressPresupuesto;
    this.txtPresupuesto = txtPresupuesto;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVozBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment. The caller decides where getRoot ends up.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVozBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build the root's layout params because attachToRoot is false. The
    // addView call performs the attaching, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_voz, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVozBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    // A null result from any lookup breaks out with id naming that view. If containerPiezas is
    // absent, for example, id is R.id.containerPiezas and the progressPresupuesto and
    // txtPresupuesto lookups are skipped.
    missingId: {
      id = R.id.btnProbarVoz;
      // The search covers the descendants of rootView, not rootView itself.
      Button btnProbarVoz = ViewBindings.findChildViewById(rootView, id);
      if (btnProbarVoz == null) {
        break missingId;
      }

      id = R.id.btnRestaurarVoz;
      Button btnRestaurarVoz = ViewBindings.findChildViewById(rootView, id);
      if (btnRestaurarVoz == null) {
        break missingId;
      }

      id = R.id.containerPiezas;
      LinearLayout containerPiezas = ViewBindings.findChildViewById(rootView, id);
      if (containerPiezas == null) {
        break missingId;
      }

      id = R.id.progressPresupuesto;
      // progressPresupuesto must be a ProgressBar or a subclass. Any other class throws
      // ClassCastException at this assignment.
      ProgressBar progressPresupuesto = ViewBindings.findChildViewById(rootView, id);
      if (progressPresupuesto == null) {
        break missingId;
      }

      id = R.id.txtPresupuesto;
      TextView txtPresupuesto = ViewBindings.findChildViewById(rootView, id);
      if (txtPresupuesto == null) {
        break missingId;
      }

      // The root cast throws ClassCastException unless the layout's top-level view is a
      // ScrollView.
      return new ActivityVozBinding((ScrollView) rootView, btnProbarVoz, btnRestaurarVoz,
          containerPiezas, progressPresupuesto, txtPresupuesto);
    }
    // Resolves the id left from the break to its full package:type/entry name, so the message says
    // which view was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
