/*
 * Keeps typed references to the six required views of the activity_waiting_approval layout, which
 * has a LinearLayout root. inflate creates the tree, and bind finds each child by id in a fixed
 * order. A missing child raises a NullPointerException naming it; when all are found, the private
 * constructor stores them. Afterward, getRoot and the public fields point at views in that one
 * tree.
 */
package com.brarebex.copiloto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brarebex.copiloto.R;
import com.google.android.material.button.MaterialButton;

@SuppressWarnings("ALL")
public final class ActivityWaitingApprovalBinding implements ViewBinding {
  /**
   * Root of the tree, held privately and returned by getRoot as a LinearLayout, the type bind
   * casts it to.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnLogout;

  @NonNull
  public final MaterialButton btnUsarLocal;

  @NonNull
  public final MaterialButton btnVerificar;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView txtMessage;

  @NonNull
  public final TextView txtUsuario;

  /**
   * Private constructor reached only from bind, once all six views are known to be non-null.
   */
  private ActivityWaitingApprovalBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnLogout, @NonNull MaterialButton btnUsarLocal,
      @NonNull MaterialButton btnVerificar, @NonNull ProgressBar progress,
      @NonNull TextView txtMessage, @NonNull TextView txtUsuario) {
    this.rootView = rootView;
    this.btnLogout = btnLogout;
    this.btnUsarLocal = btnUsarLocal;
    this.btnVerificar = btnVerificar;
    this.progress = progress;
    this.txtMessage = txtMessage;
    this.txtUsuario = txtUsuario;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWaitingApprovalBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment. The caller must place getRoot into a window or
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWaitingApprovalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets the root take layout params suited to that
    // parent without adding it. The addView below adds it, so attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_waiting_approval, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWaitingApprovalBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    // Lookups stop at the first null, leaving id set to the view that was missing. For example, if
    // progress is absent, id holds R.id.progress and txtMessage and txtUsuario are not looked up.
    missingId: {
      id = R.id.btnLogout;
      // The three buttons are typed as MaterialButton. A view with one of these ids that is not a
      // MaterialButton throws ClassCastException instead of yielding null.
      MaterialButton btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.btnUsarLocal;
      MaterialButton btnUsarLocal = ViewBindings.findChildViewById(rootView, id);
      if (btnUsarLocal == null) {
        break missingId;
      }

      id = R.id.btnVerificar;
      MaterialButton btnVerificar = ViewBindings.findChildViewById(rootView, id);
      if (btnVerificar == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.txtMessage;
      TextView txtMessage = ViewBindings.findChildViewById(rootView, id);
      if (txtMessage == null) {
        break missingId;
      }

      id = R.id.txtUsuario;
      TextView txtUsuario = ViewBindings.findChildViewById(rootView, id);
      if (txtUsuario == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the layout's root is not a LinearLayout.
      return new ActivityWaitingApprovalBinding((LinearLayout) rootView, btnLogout, btnUsarLocal,
          btnVerificar, progress, txtMessage, txtUsuario);
    }
    // Converts the leftover id to its full package:type/entry resource name for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
