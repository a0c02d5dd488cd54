/*
 * Gives typed access to the four required views of the activity_trip_history layout, which sit
 * under a ScrollView root. inflate creates the tree and bind resolves each child by id, in
 * declaration order. The first absent child stops the process with a NullPointerException naming
 * its resource. If all four are found, the private constructor stores them, and getRoot returns
 * the ScrollView.
 */
package com.brarebex.copiloto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brarebex.copiloto.R;
import com.google.android.material.card.MaterialCardView;

@SuppressWarnings("ALL")
public final class ActivityTripHistoryBinding implements ViewBinding {
  /**
   * Root ScrollView, exposed through getRoot. Its type follows from the cast in bind.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialCardView cardPromedios;

  @NonNull
  public final LinearLayout listaViajes;

  @NonNull
  public final TextView txtPromedios;

  @NonNull
  public final TextView txtVacio;

  private ActivityTripHistoryBinding(@NonNull ScrollView rootView,
      @NonNull MaterialCardView cardPromedios, @NonNull LinearLayout listaViajes,
      @NonNull TextView txtPromedios, @NonNull TextView txtVacio) {
    this.rootView = rootView;
    this.cardPromedios = cardPromedios;
    this.listaViajes = listaViajes;
    this.txtPromedios = txtPromedios;
    this.txtVacio = txtVacio;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTripHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no parent-derived layout params and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTripHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but attachToRoot false sizes the root for that parent without
    // adding it. The addView below does the attaching, and it needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_trip_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTripHistoryBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    // Ids are checked in field order. If txtPromedios is missing, for instance, the break leaves
    // id at R.id.txtPromedios and txtVacio is not checked.
    missingId: {
      id = R.id.cardPromedios;
      MaterialCardView cardPromedios = ViewBindings.findChildViewById(rootView, id);
      if (cardPromedios == null) {
        break missingId;
      }

      id = R.id.listaViajes;
      // listaViajes is typed as LinearLayout, so a view with this id of another class fails with
      // ClassCastException rather than a null result.
      LinearLayout listaViajes = ViewBindings.findChildViewById(rootView, id);
      if (listaViajes == null) {
        break missingId;
      }

      id = R.id.txtPromedios;
      TextView txtPromedios = ViewBindings.findChildViewById(rootView, id);
      if (txtPromedios == null) {
        break missingId;
      }

      id = R.id.txtVacio;
      TextView txtVacio = ViewBindings.findChildViewById(rootView, id);
      if (txtVacio == null) {
        break missingId;
      }

      // Casting the root fails with ClassCastException if the layout's top-level view is not a
      // ScrollView.
      return new ActivityTripHistoryBinding((ScrollView) rootView, cardPromedios, listaViajes,
          txtPromedios, txtVacio);
    }
    // Turns the leftover id into its full package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
