/*
 * Binds the activity_cuentas_dia layout to six required views under a ScrollView root: listaViajes
 * and five text views. inflate produces the tree and hands its root to bind, which checks each id
 * in turn and only then calls the private constructor, so every public field of a returned binding
 * is non-null. The references are fixed at construction and are never refreshed.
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
public final class ActivityCuentasDiaBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout listaViajes;

  @NonNull
  public final TextView txtDesglose;

  @NonNull
  public final TextView txtFecha;

  @NonNull
  public final TextView txtNetoLabel;

  @NonNull
  public final TextView txtTotalNeto;

  @NonNull
  public final TextView txtVacio;

  private ActivityCuentasDiaBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout listaViajes, @NonNull TextView txtDesglose, @NonNull TextView txtFecha,
      @NonNull TextView txtNetoLabel, @NonNull TextView txtTotalNeto, @NonNull TextView txtVacio) {
    this.rootView = rootView;
    this.listaViajes = listaViajes;
    this.txtDesglose = txtDesglose;
    this.txtFecha = txtFecha;
    this.txtNetoLabel = txtNetoLabel;
    this.txtTotalNeto = txtTotalNeto;
    this.txtVacio = txtVacio;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCuentasDiaBinding inflate(@NonNull LayoutInflater inflater) {
    // The returned root is detached, so the caller must add getRoot() to a window or container for
    // it to show.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCuentasDiaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_cuentas_dia, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCuentasDiaBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id for the error message.
    int id;
    // If txtFecha is the only missing view, listaViajes and txtDesglose are found first and then
    // discarded, and the exception names txtFecha; no later id is checked.
    missingId: {
      id = R.id.listaViajes;
      LinearLayout listaViajes = ViewBindings.findChildViewById(rootView, id);
      if (listaViajes == null) {
        break missingId;
      }

      id = R.id.txtDesglose;
      TextView txtDesglose = ViewBindings.findChildViewById(rootView, id);
      if (txtDesglose == null) {
        break missingId;
      }

      id = R.id.txtFecha;
      TextView txtFecha = ViewBindings.findChildViewById(rootView, id);
      if (txtFecha == null) {
        break missingId;
      }

      id = R.id.txtNetoLabel;
      TextView txtNetoLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtNetoLabel == null) {
        break missingId;
      }

      id = R.id.txtTotalNeto;
      TextView txtTotalNeto = ViewBindings.findChildViewById(rootView, id);
      if (txtTotalNeto == null) {
        break missingId;
      }

      id = R.id.txtVacio;
      TextView txtVacio = ViewBindings.findChildViewById(rootView, id);
      if (txtVacio == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameter list; the five TextView parameters
      // share one type, so a swap would still compile.
      return new ActivityCuentasDiaBinding((ScrollView) rootView, listaViajes, txtDesglose,
          txtFecha, txtNetoLabel, txtTotalNeto, txtVacio);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName gives the full resource name with package, type and entry, so the message
    // identifies the absent view by name rather than as a bare integer.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
