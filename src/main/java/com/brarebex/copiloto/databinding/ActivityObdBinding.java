/*
 * Binds the activity_obd layout to twenty-three required views under a ScrollView root: six
 * buttons, sixteen text views and one LinearLayout. inflate builds the tree and gives its root to
 * bind, which looks up the ids in a fixed sequence, stops with an exception at the first absent
 * one, and passes all found views to the private constructor. Layout ids here are snake_case while
 * fields are camelCase, so each field is tied to its id only inside bind. Callers then work
 * through the public final fields, which keep the view instances found at bind time.
 */
package com.brarebex.copiloto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brarebex.copiloto.R;

@SuppressWarnings("all")
public final class ActivityObdBinding implements ViewBinding {
  /**
   * Exposed only through getRoot(); every child field below was found by searching under this
   * view.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnDecodeVin;

  @NonNull
  public final Button btnDiagnosticoIa;

  @NonNull
  public final Button btnObdRefresh;

  @NonNull
  public final Button btnObdSettings;

  @NonNull
  public final Button btnObdStop;

  @NonNull
  public final Button btnRpmGrafica;

  /**
   * health_score_label, health_score_number and health_score_razones are three separate TextViews,
   * each required, so none can be removed from the layout without bind failing.
   */
  @NonNull
  public final TextView healthScoreLabel;

  @NonNull
  public final TextView healthScoreNumber;

  @NonNull
  public final TextView healthScoreRazones;

  /**
   * The only LinearLayout among the bound views; the rest are Buttons and TextViews.
   */
  @NonNull
  public final LinearLayout listObdDevices;

  /**
   * The twelve sec_ views from sec_combustible to sec_vehiculo are all required TextViews, each
   * bound to its own id.
   */
  @NonNull
  public final TextView secCombustible;

  @NonNull
  public final TextView secDerivados;

  @NonNull
  public final TextView secDistancias;

  @NonNull
  public final TextView secDtcs;

  @NonNull
  public final TextView secElectrico;

  @NonNull
  public final TextView secEmisiones;

  @NonNull
  public final TextView secMantenimiento;

  @NonNull
  public final TextView secMotor;

  @NonNull
  public final TextView secPids;

  @NonNull
  public final TextView secSesion;

  @NonNull
  public final TextView secThrottle;

  @NonNull
  public final TextView secVehiculo;

  @NonNull
  public final TextView txtObdStatus;

  /**
   * Twenty-four parameters including the root, in the same order bind passes them; many adjacent
   * ones share the TextView type, so a reordering would compile and silently swap fields.
   */
  private ActivityObdBinding(@NonNull ScrollView rootView, @NonNull Button btnDecodeVin,
      @NonNull Button btnDiagnosticoIa, @NonNull Button btnObdRefresh,
      @NonNull Button btnObdSettings, @NonNull Button btnObdStop, @NonNull Button btnRpmGrafica,
      @NonNull TextView healthScoreLabel, @NonNull TextView healthScoreNumber,
      @NonNull TextView healthScoreRazones, @NonNull LinearLayout listObdDevices,
      @NonNull TextView secCombustible, @NonNull TextView secDerivados,
      @NonNull TextView secDistancias, @NonNull TextView secDtcs, @NonNull TextView secElectrico,
      @NonNull TextView secEmisiones, @NonNull TextView secMantenimiento,
      @NonNull TextView secMotor, @NonNull TextView secPids, @NonNull TextView secSesion,
      @NonNull TextView secThrottle, @NonNull TextView secVehiculo,
      @NonNull TextView txtObdStatus) {
    this.rootView = rootView;
    this.btnDecodeVin = btnDecodeVin;
    this.btnDiagnosticoIa = btnDiagnosticoIa;
    this.btnObdRefresh = btnObdRefresh;
    this.btnObdSettings = btnObdSettings;
    this.btnObdStop = btnObdStop;
    this.btnRpmGrafica = btnRpmGrafica;
    this.healthScoreLabel = healthScoreLabel;
    this.healthScoreNumber = healthScoreNumber;
    this.healthScoreRazones = healthScoreRazones;
    this.listObdDevices = listObdDevices;
    this.secCombustible = secCombustible;
    this.secDerivados = secDerivados;
    this.secDistancias = secDistancias;
    this.secDtcs = secDtcs;
    this.secElectrico = secElectrico;
    this.secEmisiones = secEmisiones;
    this.secMantenimiento = secMantenimiento;
    this.secMotor = secMotor;
    this.secPids = secPids;
    this.secSesion = secSesion;
    this.secThrottle = secThrottle;
    this.secVehiculo = secVehiculo;
    this.txtObdStatus = txtObdStatus;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityObdBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives a detached tree: with a null parent the root's layout parameters from the XML are not
    // applied to any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityObdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached even when attachToParent is true, because an attached inflate returns
    // parent instead of the layout root that bind needs.
    View root = inflater.inflate(R.layout.activity_obd, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws NullPointerException at this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityObdBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id for the error message.
    int id;
    // The sequence follows the ids alphabetically: buttons, health_score views, the device list,
    // the sec_ views, then txt_obd_status. If sec_dtcs were absent, the thirteen views before it
    // are found and discarded and the message names sec_dtcs.
    missingId: {
      // Ids here are snake_case, such as btn_decode_vin for btnDecodeVin; renaming an id in the
      // layout means this reference must change with it.
      id = R.id.btn_decode_vin;
      Button btnDecodeVin = ViewBindings.findChildViewById(rootView, id);
      if (btnDecodeVin == null) {
        break missingId;
      }

      id = R.id.btn_diagnostico_ia;
      Button btnDiagnosticoIa = ViewBindings.findChildViewById(rootView, id);
      if (btnDiagnosticoIa == null) {
        break missingId;
      }

      id = R.id.btn_obd_refresh;
      Button btnObdRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnObdRefresh == null) {
        break missingId;
      }

      id = R.id.btn_obd_settings;
      Button btnObdSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnObdSettings == null) {
        break missingId;
      }

      id = R.id.btn_obd_stop;
      Button btnObdStop = ViewBindings.findChildViewById(rootView, id);
      if (btnObdStop == null) {
        break missingId;
      }

      id = R.id.btn_rpm_grafica;
      Button btnRpmGrafica = ViewBindings.findChildViewById(rootView, id);
      if (btnRpmGrafica == null) {
        break missingId;
      }

      id = R.id.health_score_label;
      TextView healthScoreLabel = ViewBindings.findChildViewById(rootView, id);
      if (healthScoreLabel == null) {
        break missingId;
      }

      id = R.id.health_score_number;
      TextView healthScoreNumber = ViewBindings.findChildViewById(rootView, id);
      if (healthScoreNumber == null) {
        break missingId;
      }

      id = R.id.health_score_razones;
      TextView healthScoreRazones = ViewBindings.findChildViewById(rootView, id);
      if (healthScoreRazones == null) {
        break missingId;
      }

      id = R.id.list_obd_devices;
      // Typed as LinearLayout by the assignment, so a different container type under
      // list_obd_devices throws ClassCastException here.
      LinearLayout listObdDevices = ViewBindings.findChildViewById(rootView, id);
      if (listObdDevices == null) {
        break missingId;
      }

      id = R.id.sec_combustible;
      TextView secCombustible = ViewBindings.findChildViewById(rootView, id);
      if (secCombustible == null) {
        break missingId;
      }

      id = R.id.sec_derivados;
      TextView secDerivados = ViewBindings.findChildViewById(rootView, id);
      if (secDerivados == null) {
        break missingId;
      }

      id = R.id.sec_distancias;
      TextView secDistancias = ViewBindings.findChildViewById(rootView, id);
      if (secDistancias == null) {
        break missingId;
      }

      id = R.id.sec_dtcs;
      TextView secDtcs = ViewBindings.findChildViewById(rootView, id);
      if (secDtcs == null) {
        break missingId;
      }

      id = R.id.sec_electrico;
      TextView secElectrico = ViewBindings.findChildViewById(rootView, id);
      if (secElectrico == null) {
        break missingId;
      }

      id = R.id.sec_emisiones;
      TextView secEmisiones = ViewBindings.findChildViewById(rootView, id);
      if (secEmisiones == null) {
        break missingId;
      }

      id = R.id.sec_mantenimiento;
      TextView secMantenimiento = ViewBindings.findChildViewById(rootView, id);
      if (secMantenimiento == null) {
        break missingId;
      }

      id = R.id.sec_motor;
      TextView secMotor = ViewBindings.findChildViewById(rootView, id);
      if (secMotor == null) {
        break missingId;
      }

      id = R.id.sec_pids;
      TextView secPids = ViewBindings.findChildViewById(rootView, id);
      if (secPids == null) {
        break missingId;
      }

      id = R.id.sec_sesion;
      TextView secSesion = ViewBindings.findChildViewById(rootView, id);
      if (secSesion == null) {
        break missingId;
      }

      id = R.id.sec_throttle;
      TextView secThrottle = ViewBindings.findChildViewById(rootView, id);
      if (secThrottle == null) {
        break missingId;
      }

      id = R.id.sec_vehiculo;
      TextView secVehiculo = ViewBindings.findChildViewById(rootView, id);
      if (secVehiculo == null) {
        break missingId;
      }

      // Last lookup; getting past this check means all twenty-three views were found.
      id = R.id.txt_obd_status;
      TextView txtObdStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtObdStatus == null) {
        break missingId;
      }

      // The root cast throws ClassCastException when bind is given a view that is not a
      // ScrollView, even though every child was found.
      return new ActivityObdBinding((ScrollView) rootView, btnDecodeVin, btnDiagnosticoIa,
          btnObdRefresh, btnObdSettings, btnObdStop, btnRpmGrafica, healthScoreLabel,
          healthScoreNumber, healthScoreRazones, listObdDevices, secCombustible, secDerivados,
          secDistancias, secDtcs, secElectrico, secEmisiones, secMantenimiento, secMotor, secPids,
          secSesion, secThrottle, secVehiculo, txtObdStatus);
    }
    // Uses the id left from the failed lookup, so the message names exactly one view, the first
    // absent in the sequence.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
