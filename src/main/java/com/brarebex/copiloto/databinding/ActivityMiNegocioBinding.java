/*
 * Binds the activity_mi_negocio layout to five required views under a ScrollView root: three
 * buttons, a LinearLayout named container and a Spinner. inflate builds the tree and hands its
 * root to bind, which verifies each id before the private constructor stores the references in
 * public final fields. A binding either has all five views or is never created.
 */
package com.brarebex.copiloto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brarebex.copiloto.R;

@SuppressWarnings("all")
public final class ActivityMiNegocioBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnApartados;

  @NonNull
  public final Button btnGuardar;

  @NonNull
  public final Button btnRestaurar;

  /**
   * This is the layout's own view with id container, distinct from any parent passed to inflate.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final Spinner spinnerVehiculo;

  private ActivityMiNegocioBinding(@NonNull ScrollView rootView, @NonNull Button btnApartados,
      @NonNull Button btnGuardar, @NonNull Button btnRestaurar, @NonNull LinearLayout container,
      @NonNull Spinner spinnerVehiculo) {
    this.rootView = rootView;
    this.btnApartados = btnApartados;
    this.btnGuardar = btnGuardar;
    this.btnRestaurar = btnRestaurar;
    this.container = container;
    this.spinnerVehiculo = spinnerVehiculo;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMiNegocioBinding inflate(@NonNull LayoutInflater inflater) {
    // The result has a detached root; the caller must add getRoot() somewhere for it to display.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMiNegocioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false here is fixed regardless of attachToParent, so the returned view is the layout
    // root that bind casts to ScrollView.
    View root = inflater.inflate(R.layout.activity_mi_negocio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMiNegocioBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id for the error message.
    int id;
    // Checks run btnApartados, btnGuardar, btnRestaurar, container, spinnerVehiculo; with
    // container and spinnerVehiculo both absent, the error names container.
    missingId: {
      id = R.id.btnApartados;
      Button btnApartados = ViewBindings.findChildViewById(rootView, id);
      if (btnApartados == null) {
        break missingId;
      }

      id = R.id.btnGuardar;
      Button btnGuardar = ViewBindings.findChildViewById(rootView, id);
      if (btnGuardar == null) {
        break missingId;
      }

      id = R.id.btnRestaurar;
      Button btnRestaurar = ViewBindings.findChildViewById(rootView, id);
      if (btnRestaurar == null) {
        break missingId;
      }

      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.spinnerVehiculo;
      // A view with this id that is not a Spinner raises ClassCastException at this assignment
      // rather than giving a null result.
      Spinner spinnerVehiculo = ViewBindings.findChildViewById(rootView, id);
      if (spinnerVehiculo == null) {
        break missingId;
      }

      return new ActivityMiNegocioBinding((ScrollView) rootView, btnApartados, btnGuardar,
          btnRestaurar, container, spinnerVehiculo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
