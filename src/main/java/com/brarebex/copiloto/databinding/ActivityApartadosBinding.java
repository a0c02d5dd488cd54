/*
 * Connects the activity_apartados layout to typed view references: inflate builds the view tree,
 * bind finds the three required children by id, and the private constructor stores them with the
 * ScrollView root in public final fields. The views are looked up once, so the binding keeps the
 * instances found at bind time. A missing id, or a root that is not a ScrollView, makes bind throw
 * instead of returning a partial binding.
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

@SuppressWarnings("all")
public final class ActivityApartadosBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout containerApartados;

  @NonNull
  public final TextView txtTotalDia;

  @NonNull
  public final TextView txtTotalMesHoy;

  private ActivityApartadosBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout containerApartados, @NonNull TextView txtTotalDia,
      @NonNull TextView txtTotalMesHoy) {
    this.rootView = rootView;
    this.containerApartados = containerApartados;
    this.txtTotalDia = txtTotalDia;
    this.txtTotalMesHoy = txtTotalMesHoy;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityApartadosBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityApartadosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the layout's own root rather than parent, which
    // is the view bind must receive; attaching is done separately below.
    View root = inflater.inflate(R.layout.activity_apartados, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityApartadosBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id for the error message.
    int id;
    // Lookups run in field order and stop at the first miss: if txtTotalDia and txtTotalMesHoy are
    // both absent, the message names txtTotalDia only.
    missingId: {
      id = R.id.containerApartados;
      LinearLayout containerApartados = ViewBindings.findChildViewById(rootView, id);
      if (containerApartados == null) {
        break missingId;
      }

      id = R.id.txtTotalDia;
      TextView txtTotalDia = ViewBindings.findChildViewById(rootView, id);
      if (txtTotalDia == null) {
        break missingId;
      }

      id = R.id.txtTotalMesHoy;
      TextView txtTotalMesHoy = ViewBindings.findChildViewById(rootView, id);
      if (txtTotalMesHoy == null) {
        break missingId;
      }

      return new ActivityApartadosBinding((ScrollView) rootView, containerApartados, txtTotalDia,
          txtTotalMesHoy);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
