/*
 * Binds the views of the activity_main layout to typed, final fields, so callers can reach each
 * widget without their own id lookups. Control runs from either inflate overload, which inflates
 * the layout and may attach it to a parent, into bind. bind looks up every required id beneath the
 * root view in a fixed order. The first id it does not find stops the lookups and raises a
 * NullPointerException naming that id. Only when all are found does bind call the private
 * constructor, which stores each view once; getRoot then returns the LinearLayout at the top of
 * the layout.
 */
package com.brarebex.copiloto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brarebex.copiloto.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * Holds one reference per required view of the layout. An instance exists only after bind has
 * found every one of those views, so no field of a constructed binding is null.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Top-level view of the layout, kept as a LinearLayout because bind casts the root it is given
   * to that type before calling the constructor.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Public fields are final and assigned only in the constructor, so a binding always points at
   * the views it was built from. Binding a fresh inflation of the layout needs a new bind call and
   * a new instance.
   */
  @NonNull
  public final BottomNavigationView bottomNav;

  /**
   * Container-typed fields such as this one are found by id like any widget; bind only checks that
   * the container exists, not what it holds.
   */
  @NonNull
  public final LinearLayout boxLecturaYummy;

  /**
   * The Buttons and every other view get no listeners, text or state here; bind only stores
   * references, so all behaviour is attached by whoever holds the binding.
   */
  @NonNull
  public final Button btnAddPackage;

  @NonNull
  public final Button btnBackupPublico;

  @NonNull
  public final Button btnCapturas;

  @NonNull
  public final Button btnClear;

  @NonNull
  public final Button btnCuentasDia;

  @NonNull
  public final Button btnEnviarDiag;

  @NonNull
  public final Button btnEstadoCopiloto;

  @NonNull
  public final Button btnGrant;

  @NonNull
  public final Button btnGrantA11y;

  @NonNull
  public final Button btnGrantGps;

  @NonNull
  public final Button btnGrantOverlay;

  @NonNull
  public final Button btnLecturaYummy;

  @NonNull
  public final Button btnManual;

  @NonNull
  public final Button btnMiNegocio;

  @NonNull
  public final Button btnMisViajes;

  @NonNull
  public final Button btnNovedades;

  @NonNull
  public final Button btnObdScanner;

  @NonNull
  public final Button btnQueLeeLaVoz;

  @NonNull
  public final Button btnShare;

  @NonNull
  public final Button btnTerminarJornada;

  @NonNull
  public final Button btnUploadNow;

  /**
   * Seven MaterialCardView fields, all required like the rest. bind assigns each lookup result to
   * this type, so a view of another class under one of these ids fails with a ClassCastException
   * rather than with the missing-view message.
   */
  @NonNull
  public final MaterialCardView cardA11yCaido;

  @NonNull
  public final MaterialCardView cardBateria;

  @NonNull
  public final MaterialCardView cardChequeo;

  @NonNull
  public final MaterialCardView cardColaborador;

  @NonNull
  public final MaterialCardView cardMetaGrande;

  @NonNull
  public final MaterialCardView cardRideryOcr;

  @NonNull
  public final MaterialCardView cardUpdateBanner;

  /**
   * chartBars is bound whether it is empty or filled; bind checks only that a view with this id
   * exists, not how many children it has.
   */
  @NonNull
  public final LinearLayout chartBars;

  /**
   * Five MaterialButton fields share the chip prefix. They are looked up as MaterialButton, so the
   * layout must use that class or a subclass for these ids.
   */
  @NonNull
  public final MaterialButton chipAno;

  @NonNull
  public final MaterialButton chipDia;

  @NonNull
  public final MaterialButton chipHora;

  @NonNull
  public final MaterialButton chipMes;

  @NonNull
  public final MaterialButton chipSemana;

  /**
   * divYummy is typed as plain View, so any view class under that id satisfies bind; only its
   * absence makes bind fail.
   */
  @NonNull
  public final View divYummy;

  @NonNull
  public final EditText edtNewPackage;

  @NonNull
  public final EditText edtNombreTelefono;

  /**
   * Both ProgressBar fields are stored as found. bind sets no range or progress on them, so those
   * values come from the layout or from code using the binding.
   */
  @NonNull
  public final ProgressBar progressMeta;

  @NonNull
  public final ProgressBar progressMetaMes;

  @NonNull
  public final LinearLayout rowYummy;

  @NonNull
  public final LinearLayout secAdminTools;

  /**
   * Four section fields are ScrollView, while secAdminTools and secPermisosLegacy are
   * LinearLayout. The declared type here must match the layout's class for each id, or bind throws
   * at that assignment.
   */
  @NonNull
  public final ScrollView secAjustes;

  @NonNull
  public final ScrollView secCarro;

  @NonNull
  public final ScrollView secCuentas;

  @NonNull
  public final ScrollView secInicio;

  @NonNull
  public final LinearLayout secPermisosLegacy;

  @NonNull
  public final SeekBar seekFabAlpha;

  /**
   * Five SwitchMaterial fields. Like every field they are required, so a layout variant that drops
   * one of these switches cannot be bound.
   */
  @NonNull
  public final SwitchMaterial swColaborador;

  @NonNull
  public final SwitchMaterial swKillSwitch;

  @NonNull
  public final SwitchMaterial swRidery;

  @NonNull
  public final SwitchMaterial swRideryOcr;

  @NonNull
  public final SwitchMaterial swYummy;

  /**
   * The TextView fields from txtA11y through txtUsdhViaje form the largest group. They are
   * declared, passed and looked up in the same alphabetical order as the other fields, which keeps
   * the three long lists easy to compare.
   */
  @NonNull
  public final TextView txtA11y;

  @NonNull
  public final TextView txtA11yCaidoSub;

  @NonNull
  public final TextView txtA11yCaidoTitulo;

  @NonNull
  public final TextView txtAppVersion;

  @NonNull
  public final TextView txtBateriaSub;

  @NonNull
  public final TextView txtBateriaTitulo;

  @NonNull
  public final TextView txtChartCaption;

  @NonNull
  public final TextView txtChartFoot;

  @NonNull
  public final TextView txtChartTotal;

  @NonNull
  public final TextView txtChequeoSub;

  @NonNull
  public final TextView txtEstadoYummy;

  @NonNull
  public final TextView txtFabAlphaValor;

  @NonNull
  public final TextView txtGps;

  @NonNull
  public final TextView txtHConectado;

  @NonNull
  public final TextView txtHMuertas;

  @NonNull
  public final TextView txtHViaje;

  @NonNull
  public final TextView txtJornadaResumen;

  @NonNull
  public final TextView txtKillSwitchSub;

  @NonNull
  public final TextView txtKillSwitchTitulo;

  @NonNull
  public final TextView txtMetaCombinado;

  @NonNull
  public final TextView txtMetaFalta;

  @NonNull
  public final TextView txtMetaGanado;

  @NonNull
  public final TextView txtMetaGrandeFoot;

  @NonNull
  public final TextView txtMetaGrandeSub;

  @NonNull
  public final TextView txtMetaGrandeTitulo;

  @NonNull
  public final TextView txtMetaObjetivo;

  @NonNull
  public final TextView txtMotivacion;

  @NonNull
  public final TextView txtOverlay;

  @NonNull
  public final TextView txtPackages;

  @NonNull
  public final TextView txtRecent;

  @NonNull
  public final TextView txtStatus;

  @NonNull
  public final TextView txtStorage;

  @NonNull
  public final TextView txtUpdateSub;

  @NonNull
  public final TextView txtUpdateTitulo;

  @NonNull
  public final TextView txtUsdhConectado;

  @NonNull
  public final TextView txtUsdhViaje;

  /**
   * Private, so an instance can only come from bind, which has already checked every argument for
   * null. Many neighbouring parameters share a type, such as the Buttons and the TextViews.
   * Swapping two arguments at the call in bind would still compile but would bind one field to
   * another field's view, so keep this list, the fields and that call in the same order.
   */
  private ActivityMainBinding(@NonNull LinearLayout rootView,
      @NonNull BottomNavigationView bottomNav, @NonNull LinearLayout boxLecturaYummy,
      @NonNull Button btnAddPackage, @NonNull Button btnBackupPublico, @NonNull Button btnCapturas,
      @NonNull Button btnClear, @NonNull Button btnCuentasDia, @NonNull Button btnEnviarDiag,
      @NonNull Button btnEstadoCopiloto, @NonNull Button btnGrant, @NonNull Button btnGrantA11y,
      @NonNull Button btnGrantGps, @NonNull Button btnGrantOverlay, @NonNull Button btnLecturaYummy,
      @NonNull Button btnManual, @NonNull Button btnMiNegocio, @NonNull Button btnMisViajes,
      @NonNull Button btnNovedades, @NonNull Button btnObdScanner, @NonNull Button btnQueLeeLaVoz,
      @NonNull Button btnShare, @NonNull Button btnTerminarJornada, @NonNull Button btnUploadNow,
      @NonNull MaterialCardView cardA11yCaido, @NonNull MaterialCardView cardBateria,
      @NonNull MaterialCardView cardChequeo, @NonNull MaterialCardView cardColaborador,
      @NonNull MaterialCardView cardMetaGrande, @NonNull MaterialCardView cardRideryOcr,
      @NonNull MaterialCardView cardUpdateBanner, @NonNull LinearLayout chartBars,
      @NonNull MaterialButton chipAno, @NonNull MaterialButton chipDia,
      @NonNull MaterialButton chipHora, @NonNull MaterialButton chipMes,
      @NonNull MaterialButton chipSemana, @NonNull View divYummy, @NonNull EditText edtNewPackage,
      @NonNull EditText edtNombreTelefono, @NonNull ProgressBar progressMeta,
      @NonNull ProgressBar progressMetaMes, @NonNull LinearLayout rowYummy,
      @NonNull LinearLayout secAdminTools, @NonNull ScrollView secAjustes,
      @NonNull ScrollView secCarro, @NonNull ScrollView secCuentas, @NonNull ScrollView secInicio,
      @NonNull LinearLayout secPermisosLegacy, @NonNull SeekBar seekFabAlpha,
      @NonNull SwitchMaterial swColaborador, @NonNull SwitchMaterial swKillSwitch,
      @NonNull SwitchMaterial swRidery, @NonNull SwitchMaterial swRideryOcr,
      @NonNull SwitchMaterial swYummy, @NonNull TextView txtA11y, @NonNull TextView txtA11yCaidoSub,
      @NonNull TextView txtA11yCaidoTitulo, @NonNull TextView txtAppVersion,
      @NonNull TextView txtBateriaSub, @NonNull TextView txtBateriaTitulo,
      @NonNull TextView txtChartCaption, @NonNull TextView txtChartFoot,
      @NonNull TextView txtChartTotal, @NonNull TextView txtChequeoSub,
      @NonNull TextView txtEstadoYummy, @NonNull TextView txtFabAlphaValor, @NonNull TextView txtGps,
      @NonNull TextView txtHConectado, @NonNull TextView txtHMuertas, @NonNull TextView txtHViaje,
      @NonNull TextView txtJornadaResumen, @NonNull TextView txtKillSwitchSub,
      @NonNull TextView txtKillSwitchTitulo, @NonNull TextView txtMetaCombinado,
      @NonNull TextView txtMetaFalta, @NonNull TextView txtMetaGanado,
      @NonNull TextView txtMetaGrandeFoot, @NonNull TextView txtMetaGrandeSub,
      @NonNull TextView txtMetaGrandeTitulo, @NonNull TextView txtMetaObjetivo,
      @NonNull TextView txtMotivacion, @NonNull TextView txtOverlay, @NonNull TextView txtPackages,
      @NonNull TextView txtRecent, @NonNull TextView txtStatus, @NonNull TextView txtStorage,
      @NonNull TextView txtUpdateSub, @NonNull TextView txtUpdateTitulo,
      @NonNull TextView txtUsdhConectado, @NonNull TextView txtUsdhViaje) {
    // Plain field stores with no checks of their own; the non-null guarantee rests entirely on
    // bind, the only caller.
    this.rootView = rootView;
    this.bottomNav = bottomNav;
    this.boxLecturaYummy = boxLecturaYummy;
    this.btnAddPackage = btnAddPackage;
    this.btnBackupPublico = btnBackupPublico;
    this.btnCapturas = btnCapturas;
    this.btnClear = btnClear;
    this.btnCuentasDia = btnCuentasDia;
    this.btnEnviarDiag = btnEnviarDiag;
    this.btnEstadoCopiloto = btnEstadoCopiloto;
    this.btnGrant = btnGrant;
    this.btnGrantA11y = btnGrantA11y;
    this.btnGrantGps = btnGrantGps;
    this.btnGrantOverlay = btnGrantOverlay;
    this.btnLecturaYummy = btnLecturaYummy;
    this.btnManual = btnManual;
    this.btnMiNegocio = btnMiNegocio;
    this.btnMisViajes = btnMisViajes;
    this.btnNovedades = btnNovedades;
    this.btnObdScanner = btnObdScanner;
    this.btnQueLeeLaVoz = btnQueLeeLaVoz;
    this.btnShare = btnShare;
    this.btnTerminarJornada = btnTerminarJornada;
    this.btnUploadNow = btnUploadNow;
    this.cardA11yCaido = cardA11yCaido;
    this.cardBateria = cardBateria;
    this.cardChequeo = cardChequeo;
    this.cardColaborador = cardColaborador;
    this.cardMetaGrande = cardMetaGrande;
    this.cardRideryOcr = cardRideryOcr;
    this.cardUpdateBanner = cardUpdateBanner;
    this.chartBars = chartBars;
    this.chipAno = chipAno;
    this.chipDia = chipDia;
    this.chipHora = chipHora;
    this.chipMes = chipMes;
    this.chipSemana = chipSemana;
    this.divYummy = divYummy;
    this.edtNewPackage = edtNewPackage;
    this.edtNombreTelefono = edtNombreTelefono;
    this.progressMeta = progressMeta;
    this.progressMetaMes = progressMetaMes;
    this.rowYummy = rowYummy;
    this.secAdminTools = secAdminTools;
    this.secAjustes = secAjustes;
    this.secCarro = secCarro;
    this.secCuentas = secCuentas;
    this.secInicio = secInicio;
    this.secPermisosLegacy = secPermisosLegacy;
    this.seekFabAlpha = seekFabAlpha;
    this.swColaborador = swColaborador;
    this.swKillSwitch = swKillSwitch;
    this.swRidery = swRidery;
    this.swRideryOcr = swRideryOcr;
    this.swYummy = swYummy;
    this.txtA11y = txtA11y;
    this.txtA11yCaidoSub = txtA11yCaidoSub;
    this.txtA11yCaidoTitulo = txtA11yCaidoTitulo;
    this.txtAppVersion = txtAppVersion;
    this.txtBateriaSub = txtBateriaSub;
    this.txtBateriaTitulo = txtBateriaTitulo;
    this.txtChartCaption = txtChartCaption;
    this.txtChartFoot = txtChartFoot;
    this.txtChartTotal = txtChartTotal;
    this.txtChequeoSub = txtChequeoSub;
    this.txtEstadoYummy = txtEstadoYummy;
    this.txtFabAlphaValor = txtFabAlphaValor;
    this.txtGps = txtGps;
    this.txtHConectado = txtHConectado;
    this.txtHMuertas = txtHMuertas;
    this.txtHViaje = txtHViaje;
    this.txtJornadaResumen = txtJornadaResumen;
    this.txtKillSwitchSub = txtKillSwitchSub;
    this.txtKillSwitchTitulo = txtKillSwitchTitulo;
    this.txtMetaCombinado = txtMetaCombinado;
    this.txtMetaFalta = txtMetaFalta;
    this.txtMetaGanado = txtMetaGanado;
    this.txtMetaGrandeFoot = txtMetaGrandeFoot;
    this.txtMetaGrandeSub = txtMetaGrandeSub;
    this.txtMetaGrandeTitulo = txtMetaGrandeTitulo;
    this.txtMetaObjetivo = txtMetaObjetivo;
    this.txtMotivacion = txtMotivacion;
    this.txtOverlay = txtOverlay;
    this.txtPackages = txtPackages;
    this.txtRecent = txtRecent;
    this.txtStatus = txtStatus;
    this.txtStorage = txtStorage;
    this.txtUpdateSub = txtUpdateSub;
    this.txtUpdateTitulo = txtUpdateTitulo;
    this.txtUsdhConectado = txtUsdhConectado;
    this.txtUsdhViaje = txtUsdhViaje;
  }

  /**
   * Narrows ViewBinding's View return type to LinearLayout, which holds because bind cast the root
   * before constructing the binding.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form with no parent and no attaching. The root comes back detached, and because
   * LayoutInflater receives no parent, it has none from which to build layout parameters for the
   * root.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, the only combination for which a null parent is
    // allowed.
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent, since parent.addView is called on it directly.
   * With false, parent may be null and serves only as the source of layout parameters for the
   * root.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, because LayoutInflater returns the
    // parent rather than the inflated view when it attaches the view itself. Passing false means
    // root is always the layout's own top view, which bind needs to search and to cast to
    // LinearLayout.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // Attaching after inflation places the view in parent just as the inflater would, while root
      // still refers to the inflated view rather than to the parent.
      parent.addView(root);
    }
    // A missing view surfaces here as a NullPointerException from bind, possibly after the view
    // has already been added to parent.
    return bind(root);
  }

  /**
   * Can also bind a view inflated elsewhere, as long as it is a LinearLayout containing every
   * required id. Lookups run one by one in field order and stop at the first absence, so the error
   * names only the first missing id even when several are absent.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the error.
    int id;
    // The labeled block lets any null result jump straight to the error code after it. Its only
    // normal exit is the return at its end, so leaving the block always means a view was missing.
    // The label shares its name with the String declared later, which Java allows because labels
    // and variables live in separate namespaces.
    missingId: {
      id = R.id.bottomNav;
      // ViewBindings.findChildViewById searches beneath rootView and returns null when nothing
      // carries the id. Its generic result is cast to the declared type on assignment, which is
      // where a class mismatch would throw.
      BottomNavigationView bottomNav = ViewBindings.findChildViewById(rootView, id);
      if (bottomNav == null) {
        break missingId;
      }

      id = R.id.boxLecturaYummy;
      LinearLayout boxLecturaYummy = ViewBindings.findChildViewById(rootView, id);
      if (boxLecturaYummy == null) {
        break missingId;
      }

      // Each Button lookup follows the same pattern: set id, search, break on null. Example: if
      // btnAddPackage is absent, id already holds R.id.btnAddPackage when the break runs, so the
      // message names that id and not bottomNav or boxLecturaYummy, which were found.
      id = R.id.btnAddPackage;
      Button btnAddPackage = ViewBindings.findChildViewById(rootView, id);
      if (btnAddPackage == null) {
        break missingId;
      }

      id = R.id.btnBackupPublico;
      Button btnBackupPublico = ViewBindings.findChildViewById(rootView, id);
      if (btnBackupPublico == null) {
        break missingId;
      }

      id = R.id.btnCapturas;
      Button btnCapturas = ViewBindings.findChildViewById(rootView, id);
      if (btnCapturas == null) {
        break missingId;
      }

      id = R.id.btnClear;
      Button btnClear = ViewBindings.findChildViewById(rootView, id);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.btnCuentasDia;
      Button btnCuentasDia = ViewBindings.findChildViewById(rootView, id);
      if (btnCuentasDia == null) {
        break missingId;
      }

      id = R.id.btnEnviarDiag;
      Button btnEnviarDiag = ViewBindings.findChildViewById(rootView, id);
      if (btnEnviarDiag == null) {
        break missingId;
      }

      id = R.id.btnEstadoCopiloto;
      Button btnEstadoCopiloto = ViewBindings.findChildViewById(rootView, id);
      if (btnEstadoCopiloto == null) {
        break missingId;
      }

      id = R.id.btnGrant;
      Button btnGrant = ViewBindings.findChildViewById(rootView, id);
      if (btnGrant == null) {
        break missingId;
      }

      id = R.id.btnGrantA11y;
      Button btnGrantA11y = ViewBindings.findChildViewById(rootView, id);
      if (btnGrantA11y == null) {
        break missingId;
      }

      id = R.id.btnGrantGps;
      Button btnGrantGps = ViewBindings.findChildViewById(rootView, id);
      if (btnGrantGps == null) {
        break missingId;
      }

      id = R.id.btnGrantOverlay;
      Button btnGrantOverlay = ViewBindings.findChildViewById(rootView, id);
      if (btnGrantOverlay == null) {
        break missingId;
      }

      id = R.id.btnLecturaYummy;
      Button btnLecturaYummy = ViewBindings.findChildViewById(rootView, id);
      if (btnLecturaYummy == null) {
        break missingId;
      }

      id = R.id.btnManual;
      Button btnManual = ViewBindings.findChildViewById(rootView, id);
      if (btnManual == null) {
        break missingId;
      }

      id = R.id.btnMiNegocio;
      Button btnMiNegocio = ViewBindings.findChildViewById(rootView, id);
      if (btnMiNegocio == null) {
        break missingId;
      }

      id = R.id.btnMisViajes;
      Button btnMisViajes = ViewBindings.findChildViewById(rootView, id);
      if (btnMisViajes == null) {
        break missingId;
      }

      id = R.id.btnNovedades;
      Button btnNovedades = ViewBindings.findChildViewById(rootView, id);
      if (btnNovedades == null) {
        break missingId;
      }

      id = R.id.btnObdScanner;
      Button btnObdScanner = ViewBindings.findChildViewById(rootView, id);
      if (btnObdScanner == null) {
        break missingId;
      }

      id = R.id.btnQueLeeLaVoz;
      Button btnQueLeeLaVoz = ViewBindings.findChildViewById(rootView, id);
      if (btnQueLeeLaVoz == null) {
        break missingId;
      }

      id = R.id.btnShare;
      Button btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.btnTerminarJornada;
      Button btnTerminarJornada = ViewBindings.findChildViewById(rootView, id);
      if (btnTerminarJornada == null) {
        break missingId;
      }

      id = R.id.btnUploadNow;
      Button btnUploadNow = ViewBindings.findChildViewById(rootView, id);
      if (btnUploadNow == null) {
        break missingId;
      }

      id = R.id.cardA11yCaido;
      MaterialCardView cardA11yCaido = ViewBindings.findChildViewById(rootView, id);
      if (cardA11yCaido == null) {
        break missingId;
      }

      id = R.id.cardBateria;
      MaterialCardView cardBateria = ViewBindings.findChildViewById(rootView, id);
      if (cardBateria == null) {
        break missingId;
      }

      id = R.id.cardChequeo;
      MaterialCardView cardChequeo = ViewBindings.findChildViewById(rootView, id);
      if (cardChequeo == null) {
        break missingId;
      }

      id = R.id.cardColaborador;
      MaterialCardView cardColaborador = ViewBindings.findChildViewById(rootView, id);
      if (cardColaborador == null) {
        break missingId;
      }

      id = R.id.cardMetaGrande;
      MaterialCardView cardMetaGrande = ViewBindings.findChildViewById(rootView, id);
      if (cardMetaGrande == null) {
        break missingId;
      }

      id = R.id.cardRideryOcr;
      MaterialCardView cardRideryOcr = ViewBindings.findChildViewById(rootView, id);
      if (cardRideryOcr == null) {
        break missingId;
      }

      id = R.id.cardUpdateBanner;
      MaterialCardView cardUpdateBanner = ViewBindings.findChildViewById(rootView, id);
      if (cardUpdateBanner == null) {
        break missingId;
      }

      id = R.id.chartBars;
      LinearLayout chartBars = ViewBindings.findChildViewById(rootView, id);
      if (chartBars == null) {
        break missingId;
      }

      id = R.id.chipAno;
      MaterialButton chipAno = ViewBindings.findChildViewById(rootView, id);
      if (chipAno == null) {
        break missingId;
      }

      id = R.id.chipDia;
      MaterialButton chipDia = ViewBindings.findChildViewById(rootView, id);
      if (chipDia == null) {
        break missingId;
      }

      id = R.id.chipHora;
      MaterialButton chipHora = ViewBindings.findChildViewById(rootView, id);
      if (chipHora == null) {
        break missingId;
      }

      id = R.id.chipMes;
      MaterialButton chipMes = ViewBindings.findChildViewById(rootView, id);
      if (chipMes == null) {
        break missingId;
      }

      id = R.id.chipSemana;
      MaterialButton chipSemana = ViewBindings.findChildViewById(rootView, id);
      if (chipSemana == null) {
        break missingId;
      }

      id = R.id.divYummy;
      View divYummy = ViewBindings.findChildViewById(rootView, id);
      if (divYummy == null) {
        break missingId;
      }

      id = R.id.edtNewPackage;
      EditText edtNewPackage = ViewBindings.findChildViewById(rootView, id);
      if (edtNewPackage == null) {
        break missingId;
      }

      id = R.id.edtNombreTelefono;
      EditText edtNombreTelefono = ViewBindings.findChildViewById(rootView, id);
      if (edtNombreTelefono == null) {
        break missingId;
      }

      id = R.id.progressMeta;
      ProgressBar progressMeta = ViewBindings.findChildViewById(rootView, id);
      if (progressMeta == null) {
        break missingId;
      }

      id = R.id.progressMetaMes;
      ProgressBar progressMetaMes = ViewBindings.findChildViewById(rootView, id);
      if (progressMetaMes == null) {
        break missingId;
      }

      id = R.id.rowYummy;
      LinearLayout rowYummy = ViewBindings.findChildViewById(rootView, id);
      if (rowYummy == null) {
        break missingId;
      }

      id = R.id.secAdminTools;
      LinearLayout secAdminTools = ViewBindings.findChildViewById(rootView, id);
      if (secAdminTools == null) {
        break missingId;
      }

      // Sections are looked up like any widget. A ScrollView that exists but sits anywhere beneath
      // rootView passes, since the search checks ids, not position in the tree.
      id = R.id.secAjustes;
      ScrollView secAjustes = ViewBindings.findChildViewById(rootView, id);
      if (secAjustes == null) {
        break missingId;
      }

      id = R.id.secCarro;
      ScrollView secCarro = ViewBindings.findChildViewById(rootView, id);
      if (secCarro == null) {
        break missingId;
      }

      id = R.id.secCuentas;
      ScrollView secCuentas = ViewBindings.findChildViewById(rootView, id);
      if (secCuentas == null) {
        break missingId;
      }

      id = R.id.secInicio;
      ScrollView secInicio = ViewBindings.findChildViewById(rootView, id);
      if (secInicio == null) {
        break missingId;
      }

      id = R.id.secPermisosLegacy;
      LinearLayout secPermisosLegacy = ViewBindings.findChildViewById(rootView, id);
      if (secPermisosLegacy == null) {
        break missingId;
      }

      id = R.id.seekFabAlpha;
      SeekBar seekFabAlpha = ViewBindings.findChildViewById(rootView, id);
      if (seekFabAlpha == null) {
        break missingId;
      }

      id = R.id.swColaborador;
      SwitchMaterial swColaborador = ViewBindings.findChildViewById(rootView, id);
      if (swColaborador == null) {
        break missingId;
      }

      id = R.id.swKillSwitch;
      SwitchMaterial swKillSwitch = ViewBindings.findChildViewById(rootView, id);
      if (swKillSwitch == null) {
        break missingId;
      }

      id = R.id.swRidery;
      SwitchMaterial swRidery = ViewBindings.findChildViewById(rootView, id);
      if (swRidery == null) {
        break missingId;
      }

      id = R.id.swRideryOcr;
      SwitchMaterial swRideryOcr = ViewBindings.findChildViewById(rootView, id);
      if (swRideryOcr == null) {
        break missingId;
      }

      id = R.id.swYummy;
      SwitchMaterial swYummy = ViewBindings.findChildViewById(rootView, id);
      if (swYummy == null) {
        break missingId;
      }

      // The TextView lookups form the longest run. Each still starts a separate search from
      // rootView, so bind's cost grows with both the number of ids and the size of the view tree.
      id = R.id.txtA11y;
      TextView txtA11y = ViewBindings.findChildViewById(rootView, id);
      if (txtA11y == null) {
        break missingId;
      }

      id = R.id.txtA11yCaidoSub;
      TextView txtA11yCaidoSub = ViewBindings.findChildViewById(rootView, id);
      if (txtA11yCaidoSub == null) {
        break missingId;
      }

      id = R.id.txtA11yCaidoTitulo;
      TextView txtA11yCaidoTitulo = ViewBindings.findChildViewById(rootView, id);
      if (txtA11yCaidoTitulo == null) {
        break missingId;
      }

      id = R.id.txtAppVersion;
      TextView txtAppVersion = ViewBindings.findChildViewById(rootView, id);
      if (txtAppVersion == null) {
        break missingId;
      }

      id = R.id.txtBateriaSub;
      TextView txtBateriaSub = ViewBindings.findChildViewById(rootView, id);
      if (txtBateriaSub == null) {
        break missingId;
      }

      id = R.id.txtBateriaTitulo;
      TextView txtBateriaTitulo = ViewBindings.findChildViewById(rootView, id);
      if (txtBateriaTitulo == null) {
        break missingId;
      }

      id = R.id.txtChartCaption;
      TextView txtChartCaption = ViewBindings.findChildViewById(rootView, id);
      if (txtChartCaption == null) {
        break missingId;
      }

      id = R.id.txtChartFoot;
      TextView txtChartFoot = ViewBindings.findChildViewById(rootView, id);
      if (txtChartFoot == null) {
        break missingId;
      }

      id = R.id.txtChartTotal;
      TextView txtChartTotal = ViewBindings.findChildViewById(rootView, id);
      if (txtChartTotal == null) {
        break missingId;
      }

      id = R.id.txtChequeoSub;
      TextView txtChequeoSub = ViewBindings.findChildViewById(rootView, id);
      if (txtChequeoSub == null) {
        break missingId;
      }

      id = R.id.txtEstadoYummy;
      TextView txtEstadoYummy = ViewBindings.findChildViewById(rootView, id);
      if (txtEstadoYummy == null) {
        break missingId;
      }

      id = R.id.txtFabAlphaValor;
      TextView txtFabAlphaValor = ViewBindings.findChildViewById(rootView, id);
      if (txtFabAlphaValor == null) {
        break missingId;
      }

      id = R.id.txtGps;
      TextView txtGps = ViewBindings.findChildViewById(rootView, id);
      if (txtGps == null) {
        break missingId;
      }

      id = R.id.txtHConectado;
      TextView txtHConectado = ViewBindings.findChildViewById(rootView, id);
      if (txtHConectado == null) {
        break missingId;
      }

      id = R.id.txtHMuertas;
      TextView txtHMuertas = ViewBindings.findChildViewById(rootView, id);
      if (txtHMuertas == null) {
        break missingId;
      }

      id = R.id.txtHViaje;
      TextView txtHViaje = ViewBindings.findChildViewById(rootView, id);
      if (txtHViaje == null) {
        break missingId;
      }

      id = R.id.txtJornadaResumen;
      TextView txtJornadaResumen = ViewBindings.findChildViewById(rootView, id);
      if (txtJornadaResumen == null) {
        break missingId;
      }

      id = R.id.txtKillSwitchSub;
      TextView txtKillSwitchSub = ViewBindings.findChildViewById(rootView, id);
      if (txtKillSwitchSub == null) {
        break missingId;
      }

      id = R.id.txtKillSwitchTitulo;
      TextView txtKillSwitchTitulo = ViewBindings.findChildViewById(rootView, id);
      if (txtKillSwitchTitulo == null) {
        break missingId;
      }

      id = R.id.txtMetaCombinado;
      TextView txtMetaCombinado = ViewBindings.findChildViewById(rootView, id);
      if (txtMetaCombinado == null) {
        break missingId;
      }

      id = R.id.txtMetaFalta;
      TextView txtMetaFalta = ViewBindings.findChildViewById(rootView, id);
      if (txtMetaFalta == null) {
        break missingId;
      }

      id = R.id.txtMetaGanado;
      TextView txtMetaGanado = ViewBindings.findChildViewById(rootView, id);
      if (txtMetaGanado == null) {
        break missingId;
      }

      id = R.id.txtMetaGrandeFoot;
      TextView txtMetaGrandeFoot = ViewBindings.findChildViewById(rootView, id);
      if (txtMetaGrandeFoot == null) {
        break missingId;
      }

      id = R.id.txtMetaGrandeSub;
      TextView txtMetaGrandeSub = ViewBindings.findChildViewById(rootView, id);
      if (txtMetaGrandeSub == null) {
        break missingId;
      }

      id = R.id.txtMetaGrandeTitulo;
      TextView txtMetaGrandeTitulo = ViewBindings.findChildViewById(rootView, id);
      if (txtMetaGrandeTitulo == null) {
        break missingId;
      }

      id = R.id.txtMetaObjetivo;
      TextView txtMetaObjetivo = ViewBindings.findChildViewById(rootView, id);
      if (txtMetaObjetivo == null) {
        break missingId;
      }

      id = R.id.txtMotivacion;
      TextView txtMotivacion = ViewBindings.findChildViewById(rootView, id);
      if (txtMotivacion == null) {
        break missingId;
      }

      id = R.id.txtOverlay;
      TextView txtOverlay = ViewBindings.findChildViewById(rootView, id);
      if (txtOverlay == null) {
        break missingId;
      }

      id = R.id.txtPackages;
      TextView txtPackages = ViewBindings.findChildViewById(rootView, id);
      if (txtPackages == null) {
        break missingId;
      }

      id = R.id.txtRecent;
      TextView txtRecent = ViewBindings.findChildViewById(rootView, id);
      if (txtRecent == null) {
        break missingId;
      }

      id = R.id.txtStatus;
      TextView txtStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtStatus == null) {
        break missingId;
      }

      id = R.id.txtStorage;
      TextView txtStorage = ViewBindings.findChildViewById(rootView, id);
      if (txtStorage == null) {
        break missingId;
      }

      id = R.id.txtUpdateSub;
      TextView txtUpdateSub = ViewBindings.findChildViewById(rootView, id);
      if (txtUpdateSub == null) {
        break missingId;
      }

      id = R.id.txtUpdateTitulo;
      TextView txtUpdateTitulo = ViewBindings.findChildViewById(rootView, id);
      if (txtUpdateTitulo == null) {
        break missingId;
      }

      id = R.id.txtUsdhConectado;
      TextView txtUsdhConectado = ViewBindings.findChildViewById(rootView, id);
      if (txtUsdhConectado == null) {
        break missingId;
      }

      // Last lookup. Passing its check means every required id was found and no break has run.
      id = R.id.txtUsdhViaje;
      TextView txtUsdhViaje = ViewBindings.findChildViewById(rootView, id);
      if (txtUsdhViaje == null) {
        break missingId;
      }

      // The cast to LinearLayout throws ClassCastException if the supplied root is another kind of
      // view. This happens only after every lookup has succeeded, so a wrong root that still
      // contains all the ids fails here rather than with the missing-view message.
      return new ActivityMainBinding((LinearLayout) rootView, bottomNav, boxLecturaYummy,
          btnAddPackage, btnBackupPublico, btnCapturas, btnClear, btnCuentasDia, btnEnviarDiag,
          btnEstadoCopiloto, btnGrant, btnGrantA11y, btnGrantGps, btnGrantOverlay, btnLecturaYummy,
          btnManual, btnMiNegocio, btnMisViajes, btnNovedades, btnObdScanner, btnQueLeeLaVoz,
          btnShare, btnTerminarJornada, btnUploadNow, cardA11yCaido, cardBateria, cardChequeo,
          cardColaborador, cardMetaGrande, cardRideryOcr, cardUpdateBanner, chartBars, chipAno,
          chipDia, chipHora, chipMes, chipSemana, divYummy, edtNewPackage, edtNombreTelefono,
          progressMeta, progressMetaMes, rowYummy, secAdminTools, secAjustes, secCarro, secCuentas,
          secInicio, secPermisosLegacy, seekFabAlpha, swColaborador, swKillSwitch, swRidery,
          swRideryOcr, swYummy, txtA11y, txtA11yCaidoSub, txtA11yCaidoTitulo, txtAppVersion,
          txtBateriaSub, txtBateriaTitulo, txtChartCaption, txtChartFoot, txtChartTotal,
          txtChequeoSub, txtEstadoYummy, txtFabAlphaValor, txtGps, txtHConectado, txtHMuertas,
          txtHViaje, txtJornadaResumen, txtKillSwitchSub, txtKillSwitchTitulo, txtMetaCombinado,
          txtMetaFalta, txtMetaGanado, txtMetaGrandeFoot, txtMetaGrandeSub, txtMetaGrandeTitulo,
          txtMetaObjetivo, txtMotivacion, txtOverlay, txtPackages, txtRecent, txtStatus, txtStorage,
          txtUpdateSub, txtUpdateTitulo, txtUsdhConectado, txtUsdhViaje);
    }
    // Reached only through a break, so id holds the first id that was not found. getResourceName
    // turns it into a readable name of the form package:id/entry; for instance, it ends in
    // id/btnGrant when btnGrant was the first absent view.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so callers of inflate and bind are not forced to catch it. The
    // message carries the resource name rather than the numeric id, which makes the absent view
    // easy to find in the layout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
