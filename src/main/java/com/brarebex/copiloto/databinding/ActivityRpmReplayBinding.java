/*
 * Collects typed references to the views of the activity_rpm_replay layout, which includes the
 * app's own RpmChartView and RpmLiveView, so screen code can wire buttons, the seek bar, the
 * spinner and the text fields without calling findViewById. inflate builds the tree and calls
 * bind. bind looks up the fourteen required children one after another and stops with a
 * NullPointerException naming the first id it cannot find. When all fourteen are present it passes
 * them, with the root cast to ScrollView, to the private constructor. After that, the fields and
 * getRoot refer to the same objects for the lifetime of the binding.
 */
package com.brarebex.copiloto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brarebex.copiloto.R;
import com.brarebex.copiloto.RpmChartView;
import com.brarebex.copiloto.RpmLiveView;

public final class ActivityRpmReplayBinding implements ViewBinding {
  /**
   * Root of the tree, typed as ScrollView because bind casts the root view to that class before
   * storing it.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnApplyThreshold;

  @NonNull
  public final Button btnClearRpm;

  @NonNull
  public final Button btnPlay;

  @NonNull
  public final Button btnRefreshChart;

  @NonNull
  public final Button btnSpeed;

  @NonNull
  public final EditText editThreshold;

  @NonNull
  public final RpmChartView rpmChart;

  @NonNull
  public final RpmLiveView rpmLive;

  @NonNull
  public final SeekBar seekReplay;

  @NonNull
  public final Spinner spinnerSesion;

  @NonNull
  public final SwitchCompat switchFocus;

  @NonNull
  public final TextView txtLiveRpm;

  @NonNull
  public final TextView txtLiveStatus;

  @NonNull
  public final TextView txtStats;

  private ActivityRpmReplayBinding(@NonNull ScrollView rootView,
      @NonNull Button btnApplyThreshold, @NonNull Button btnClearRpm, @NonNull Button btnPlay,
      @NonNull Button btnRefreshChart, @NonNull Button btnSpeed, @NonNull EditText editThreshold,
      @NonNull RpmChartView rpmChart, @NonNull RpmLiveView rpmLive, @NonNull SeekBar seekReplay,
      @NonNull Spinner spinnerSesion, @NonNull SwitchCompat switchFocus,
      @NonNull TextView txtLiveRpm, @NonNull TextView txtLiveStatus, @NonNull TextView txtStats) {
    this.rootView = rootView;
    this.btnApplyThreshold = btnApplyThreshold;
    this.btnClearRpm = btnClearRpm;
    this.btnPlay = btnPlay;
    this.btnRefreshChart = btnRefreshChart;
    this.btnSpeed = btnSpeed;
    this.editThreshold = editThreshold;
    this.rpmChart = rpmChart;
    this.rpmLive = rpmLive;
    this.seekReplay = seekReplay;
    this.spinnerSesion = spinnerSesion;
    this.switchFocus = switchFocus;
    this.txtLiveRpm = txtLiveRpm;
    this.txtLiveStatus = txtLiveStatus;
    this.txtStats = txtStats;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRpmReplayBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload that builds a tree with no parent and does not attach it anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRpmReplayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the parent only shapes the root's layout params.
    // Attaching happens in the addView call, which needs a non-null parent whenever attachToParent
    // is true.
    View root = inflater.inflate(R.layout.activity_rpm_replay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRpmReplayBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    // The labeled block lets each failed lookup jump straight to the error path with id set to the
    // view that was missing. For example, if txt_live_status is absent, id is R.id.txt_live_status
    // and txt_stats is never looked up.
    missingId: {
      id = R.id.btn_apply_threshold;
      // Each field pairs with the layout id of the matching snake_case name, for example
      // btn_apply_threshold with btnApplyThreshold.
      Button btnApplyThreshold = ViewBindings.findChildViewById(rootView, id);
      if (btnApplyThreshold == null) {
        break missingId;
      }

      id = R.id.btn_clear_rpm;
      Button btnClearRpm = ViewBindings.findChildViewById(rootView, id);
      if (btnClearRpm == null) {
        break missingId;
      }

      id = R.id.btn_play;
      Button btnPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnPlay == null) {
        break missingId;
      }

      id = R.id.btn_refresh_chart;
      Button btnRefreshChart = ViewBindings.findChildViewById(rootView, id);
      if (btnRefreshChart == null) {
        break missingId;
      }

      id = R.id.btn_speed;
      Button btnSpeed = ViewBindings.findChildViewById(rootView, id);
      if (btnSpeed == null) {
        break missingId;
      }

      id = R.id.edit_threshold;
      EditText editThreshold = ViewBindings.findChildViewById(rootView, id);
      if (editThreshold == null) {
        break missingId;
      }

      id = R.id.rpm_chart;
      // The lookup's result is cast to the declared local type. A view with this id that is not an
      // RpmChartView throws ClassCastException here instead of producing null.
      RpmChartView rpmChart = ViewBindings.findChildViewById(rootView, id);
      if (rpmChart == null) {
        break missingId;
      }

      id = R.id.rpm_live;
      RpmLiveView rpmLive = ViewBindings.findChildViewById(rootView, id);
      if (rpmLive == null) {
        break missingId;
      }

      id = R.id.seek_replay;
      SeekBar seekReplay = ViewBindings.findChildViewById(rootView, id);
      if (seekReplay == null) {
        break missingId;
      }

      id = R.id.spinner_sesion;
      Spinner spinnerSesion = ViewBindings.findChildViewById(rootView, id);
      if (spinnerSesion == null) {
        break missingId;
      }

      id = R.id.switch_focus;
      // switch_focus must be a SwitchCompat, or a subclass of it, for the typed assignment to
      // succeed.
      SwitchCompat switchFocus = ViewBindings.findChildViewById(rootView, id);
      if (switchFocus == null) {
        break missingId;
      }

      id = R.id.txt_live_rpm;
      TextView txtLiveRpm = ViewBindings.findChildViewById(rootView, id);
      if (txtLiveRpm == null) {
        break missingId;
      }

      id = R.id.txt_live_status;
      TextView txtLiveStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtLiveStatus == null) {
        break missingId;
      }

      id = R.id.txt_stats;
      TextView txtStats = ViewBindings.findChildViewById(rootView, id);
      if (txtStats == null) {
        break missingId;
      }

      // The order of the constructor arguments must match the order of its parameters. Swapping
      // two views of the same type, such as two Buttons, would still compile but would bind the
      // wrong view to the wrong field.
      return new ActivityRpmReplayBinding((ScrollView) rootView, btnApplyThreshold, btnClearRpm,
          btnPlay, btnRefreshChart, btnSpeed, editThreshold, rpmChart, rpmLive, seekReplay,
          spinnerSesion, switchFocus, txtLiveRpm, txtLiveStatus, txtStats);
    }
    // Builds the message from the full resource name of the id left over by the break, in
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
