/*
 * Binds the activity_capturas layout, whose root is a LinearLayout, to its two required children,
 * listaCapturas and txtVacio. inflate produces the tree and passes its root to bind, which looks
 * up both ids and throws NullPointerException naming the first absent one.
 */
package com.brarebex.copiloto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brarebex.copiloto.R;

@SuppressWarnings("all")
public final class ActivityCapturasBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout listaCapturas;

  @NonNull
  public final TextView txtVacio;

  private ActivityCapturasBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout listaCapturas, @NonNull TextView txtVacio) {
    this.rootView = rootView;
    this.listaCapturas = listaCapturas;
    this.txtVacio = txtVacio;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCapturasBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root's layout parameters are not resolved against any container
    // and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCapturasBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_capturas, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCapturasBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.listaCapturas;
      // The lookup is generic and typed by this assignment, so a view with this id that is not a
      // LinearLayout fails with ClassCastException rather than returning null.
      LinearLayout listaCapturas = ViewBindings.findChildViewById(rootView, id);
      if (listaCapturas == null) {
        break missingId;
      }

      id = R.id.txtVacio;
      TextView txtVacio = ViewBindings.findChildViewById(rootView, id);
      if (txtVacio == null) {
        break missingId;
      }

      // Casts the root itself, so bind also fails with ClassCastException when given a view that
      // is not a LinearLayout.
      return new ActivityCapturasBinding((LinearLayout) rootView, listaCapturas, txtVacio);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
