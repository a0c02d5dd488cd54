/*
 * Binds the activity_login layout to eleven required views under a ScrollView root: a submit
 * button, four text inputs with two of their wrapping layouts, a progress bar, a tab layout and
 * two text views. inflate builds the tree and passes its root to bind, which looks each id up in a
 * fixed order and throws on the first one absent. Only when all are found does it call the private
 * constructor. Callers use the public final fields, which stay pointed at the views found at bind
 * time.
 */
package com.brarebex.copiloto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brarebex.copiloto.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

@SuppressWarnings("all")
public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnSubmit;

  /**
   * edtAlias and tilAlias are separate required views, as are edtWhatsapp and tilWhatsapp, so the
   * layout must keep ids on both the input and its wrapper.
   */
  @NonNull
  public final TextInputEditText edtAlias;

  @NonNull
  public final TextInputEditText edtEmail;

  @NonNull
  public final TextInputEditText edtPassword;

  @NonNull
  public final TextInputEditText edtWhatsapp;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TabLayout tabsAuth;

  @NonNull
  public final TextInputLayout tilAlias;

  @NonNull
  public final TextInputLayout tilWhatsapp;

  @NonNull
  public final TextView txtError;

  @NonNull
  public final TextView txtForgot;

  /**
   * Private, so bind is the only path to an instance and every field is checked non-null before it
   * is assigned.
   */
  private ActivityLoginBinding(@NonNull ScrollView rootView, @NonNull MaterialButton btnSubmit,
      @NonNull TextInputEditText edtAlias, @NonNull TextInputEditText edtEmail,
      @NonNull TextInputEditText edtPassword, @NonNull TextInputEditText edtWhatsapp,
      @NonNull ProgressBar progress, @NonNull TabLayout tabsAuth, @NonNull TextInputLayout tilAlias,
      @NonNull TextInputLayout tilWhatsapp, @NonNull TextView txtError,
      @NonNull TextView txtForgot) {
    this.rootView = rootView;
    this.btnSubmit = btnSubmit;
    this.edtAlias = edtAlias;
    this.edtEmail = edtEmail;
    this.edtPassword = edtPassword;
    this.edtWhatsapp = edtWhatsapp;
    this.progress = progress;
    this.tabsAuth = tabsAuth;
    this.tilAlias = tilAlias;
    this.tilWhatsapp = tilWhatsapp;
    this.txtError = txtError;
    this.txtForgot = txtForgot;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached: with attach true the call would return parent, and bind would
    // then search and cast the wrong view.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, otherwise this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.btnSubmit;
      MaterialButton btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.edtAlias;
      TextInputEditText edtAlias = ViewBindings.findChildViewById(rootView, id);
      if (edtAlias == null) {
        break missingId;
      }

      id = R.id.edtEmail;
      TextInputEditText edtEmail = ViewBindings.findChildViewById(rootView, id);
      if (edtEmail == null) {
        break missingId;
      }

      id = R.id.edtPassword;
      TextInputEditText edtPassword = ViewBindings.findChildViewById(rootView, id);
      if (edtPassword == null) {
        break missingId;
      }

      id = R.id.edtWhatsapp;
      TextInputEditText edtWhatsapp = ViewBindings.findChildViewById(rootView, id);
      if (edtWhatsapp == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.tabsAuth;
      // Material components are matched by type through this generic lookup: a view under tabsAuth
      // that is not a TabLayout throws ClassCastException here.
      TabLayout tabsAuth = ViewBindings.findChildViewById(rootView, id);
      if (tabsAuth == null) {
        break missingId;
      }

      id = R.id.tilAlias;
      TextInputLayout tilAlias = ViewBindings.findChildViewById(rootView, id);
      if (tilAlias == null) {
        break missingId;
      }

      id = R.id.tilWhatsapp;
      TextInputLayout tilWhatsapp = ViewBindings.findChildViewById(rootView, id);
      if (tilWhatsapp == null) {
        break missingId;
      }

      id = R.id.txtError;
      TextView txtError = ViewBindings.findChildViewById(rootView, id);
      if (txtError == null) {
        break missingId;
      }

      id = R.id.txtForgot;
      TextView txtForgot = ViewBindings.findChildViewById(rootView, id);
      if (txtForgot == null) {
        break missingId;
      }

      // Reached only after all eleven lookups succeed; the root cast throws ClassCastException if
      // the layout root is not a ScrollView.
      return new ActivityLoginBinding((ScrollView) rootView, btnSubmit, edtAlias, edtEmail,
          edtPassword, edtWhatsapp, progress, tabsAuth, tilAlias, tilWhatsapp, txtError, txtForgot);
    }
    // For a missing txtForgot the message ends with id/txtForgot after the package prefix, since
    // getResourceName takes the id left by the last lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
