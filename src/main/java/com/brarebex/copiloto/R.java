package com.brarebex.copiloto;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int cp_amber=0x7f05003e;
    public static int cp_amber_soft=0x7f05003f;
    public static int cp_bg=0x7f050040;
    public static int cp_brand=0x7f050041;
    public static int cp_brand_dark=0x7f050042;
    public static int cp_brand_soft=0x7f050043;
    public static int cp_green=0x7f050044;
    public static int cp_green_soft=0x7f050045;
    public static int cp_info=0x7f050046;
    public static int cp_info_soft=0x7f050047;
    public static int cp_line=0x7f050048;
    public static int cp_nav_item=0x7f050049;
    public static int cp_on_brand=0x7f05004a;
    public static int cp_purple=0x7f05004b;
    public static int cp_red=0x7f05004c;
    public static int cp_red_soft=0x7f05004d;
    public static int cp_surface=0x7f05004e;
    public static int cp_surface2=0x7f05004f;
    public static int cp_text=0x7f050050;
    public static int cp_text_dim=0x7f050051;
    public static int cp_text_faint=0x7f050052;
  }

  public static final class drawable {
    private drawable() {}

    public static int bg_fab_circle=0x7f070079;
    public static int bg_ia_badge=0x7f07007a;
    public static int ic_nav_ajustes=0x7f0700ae;
    public static int ic_nav_carro=0x7f0700af;
    public static int ic_nav_cuentas=0x7f0700b0;
    public static int ic_nav_inicio=0x7f0700b1;
  }

  public static final class id {
    private id() {}

    public static int bottomNav=0x7f080059;
    public static int boxLecturaYummy=0x7f08005b;
    public static int btnAddPackage=0x7f080061;
    public static int btnApartados=0x7f080062;
    public static int btnBackupPublico=0x7f080063;
    public static int btnCapturas=0x7f080064;
    public static int btnClear=0x7f080065;
    public static int btnCuentasDia=0x7f080066;
    public static int btnEnviarDiag=0x7f080067;
    public static int btnEstadoCopiloto=0x7f080068;
    public static int btnGrant=0x7f080069;
    public static int btnGrantA11y=0x7f08006a;
    public static int btnGrantGps=0x7f08006b;
    public static int btnGrantOverlay=0x7f08006c;
    public static int btnGuardar=0x7f08006d;
    public static int btnLecturaYummy=0x7f08006e;
    public static int btnLogout=0x7f08006f;
    public static int btnManual=0x7f080070;
    public static int btnMiNegocio=0x7f080071;
    public static int btnMisViajes=0x7f080072;
    public static int btnNovedades=0x7f080073;
    public static int btnObdScanner=0x7f080074;
    public static int btnOnbContinuar=0x7f080075;
    public static int btnProbarVoz=0x7f080076;
    public static int btnQueLeeLaVoz=0x7f080077;
    public static int btnRestaurar=0x7f080078;
    public static int btnRestaurarVoz=0x7f080079;
    public static int btnShare=0x7f08007a;
    public static int btnSubmit=0x7f08007b;
    public static int btnTerminarJornada=0x7f08007c;
    public static int btnUploadNow=0x7f08007d;
    public static int btnUsarLocal=0x7f08007e;
    public static int btnVerificar=0x7f08007f;
    public static int btn_apply_threshold=0x7f080080;
    public static int btn_clear_rpm=0x7f080081;
    public static int btn_decode_vin=0x7f080082;
    public static int btn_diagnostico_ia=0x7f080083;
    public static int btn_obd_refresh=0x7f080084;
    public static int btn_obd_settings=0x7f080085;
    public static int btn_obd_stop=0x7f080086;
    public static int btn_play=0x7f080087;
    public static int btn_refresh_chart=0x7f080088;
    public static int btn_rpm_grafica=0x7f080089;
    public static int btn_speed=0x7f08008a;
    public static int cardA11yCaido=0x7f08008d;
    public static int cardBateria=0x7f08008e;
    public static int cardChequeo=0x7f08008f;
    public static int cardColaborador=0x7f080090;
    public static int cardMetaGrande=0x7f080091;
    public static int cardPromedios=0x7f080092;
    public static int cardRideryOcr=0x7f080093;
    public static int cardUpdateBanner=0x7f080094;
    public static int chartBars=0x7f08009c;
    public static int chipAno=0x7f08009f;
    public static int chipDia=0x7f0800a0;
    public static int chipHora=0x7f0800a1;
    public static int chipMes=0x7f0800a2;
    public static int chipSemana=0x7f0800a3;
    public static int chkRidery=0x7f0800a4;
    public static int chkYummy=0x7f0800a5;
    public static int container=0x7f0800af;
    public static int containerApartados=0x7f0800b0;
    public static int containerPiezas=0x7f0800b1;
    public static int divYummy=0x7f0800cf;
    public static int dot0=0x7f0800d0;
    public static int dot1=0x7f0800d1;
    public static int dot2=0x7f0800d2;
    public static int edit_threshold=0x7f0800e0;
    public static int edtAlias=0x7f0800e1;
    public static int edtEmail=0x7f0800e2;
    public static int edtNewPackage=0x7f0800e3;
    public static int edtNombreTelefono=0x7f0800e4;
    public static int edtPassword=0x7f0800e5;
    public static int edtWhatsapp=0x7f0800e6;
    public static int fabIcon=0x7f0800f1;
    public static int fabPausadoIcon=0x7f0800f2;
    public static int fabPausadoRoot=0x7f0800f3;
    public static int fabRoot=0x7f0800f4;
    public static int health_score_label=0x7f08010d;
    public static int health_score_number=0x7f08010e;
    public static int health_score_razones=0x7f08010f;
    public static int jornadaBtnPausar=0x7f080122;
    public static int jornadaHoras=0x7f080123;
    public static int jornadaIngreso=0x7f080124;
    public static int jornadaKm=0x7f080125;
    public static int jornadaMeta=0x7f080126;
    public static int jornadaMinHora=0x7f080127;
    public static int jornadaMinKm=0x7f080128;
    public static int jornadaModo=0x7f080129;
    public static int jornadaObdAlerta=0x7f08012a;
    public static int jornadaOfertas=0x7f08012b;
    public static int jornadaTitulo=0x7f08012c;
    public static int jornadaUsdHora=0x7f08012d;
    public static int jornadaUsdKm=0x7f08012e;
    public static int list_obd_devices=0x7f08013c;
    public static int listaCapturas=0x7f08013d;
    public static int listaViajes=0x7f08013e;
    public static int nav_ajustes=0x7f08017a;
    public static int nav_carro=0x7f08017b;
    public static int nav_cuentas=0x7f08017c;
    public static int nav_inicio=0x7f08017d;
    public static int overlayEmoji=0x7f08019e;
    public static int overlayHeader=0x7f08019f;
    public static int overlayHora=0x7f0801a0;
    public static int overlayIngreso=0x7f0801a1;
    public static int overlayKm=0x7f0801a2;
    public static int overlayLabel=0x7f0801a3;
    public static int overlayMeta=0x7f0801a4;
    public static int overlayMinHora=0x7f0801a5;
    public static int overlayMinKm=0x7f0801a6;
    public static int overlayNeto=0x7f0801a7;
    public static int overlayPay=0x7f0801a8;
    public static int paso0=0x7f0801af;
    public static int paso1=0x7f0801b0;
    public static int paso2=0x7f0801b1;
    public static int progress=0x7f0801bb;
    public static int progressMeta=0x7f0801bc;
    public static int progressMetaMes=0x7f0801bd;
    public static int progressPresupuesto=0x7f0801be;
    public static int rowYummy=0x7f0801cb;
    public static int rpm_chart=0x7f0801cd;
    public static int rpm_live=0x7f0801ce;
    public static int secAdminTools=0x7f0801e3;
    public static int secAjustes=0x7f0801e4;
    public static int secCarro=0x7f0801e5;
    public static int secCuentas=0x7f0801e6;
    public static int secInicio=0x7f0801e7;
    public static int secPermisosLegacy=0x7f0801e8;
    public static int sec_combustible=0x7f0801e9;
    public static int sec_derivados=0x7f0801ea;
    public static int sec_distancias=0x7f0801eb;
    public static int sec_dtcs=0x7f0801ec;
    public static int sec_electrico=0x7f0801ed;
    public static int sec_emisiones=0x7f0801ee;
    public static int sec_mantenimiento=0x7f0801ef;
    public static int sec_motor=0x7f0801f0;
    public static int sec_pids=0x7f0801f1;
    public static int sec_sesion=0x7f0801f2;
    public static int sec_throttle=0x7f0801f3;
    public static int sec_vehiculo=0x7f0801f4;
    public static int seekFabAlpha=0x7f0801f5;
    public static int seek_replay=0x7f0801f6;
    public static int spinnerVehiculo=0x7f080207;
    public static int spinner_sesion=0x7f080208;
    public static int swColaborador=0x7f08021c;
    public static int swKillSwitch=0x7f08021d;
    public static int swRidery=0x7f08021e;
    public static int swRideryOcr=0x7f08021f;
    public static int swYummy=0x7f080220;
    public static int switch_focus=0x7f080221;
    public static int tabsAuth=0x7f080223;
    public static int tilAlias=0x7f080241;
    public static int tilWhatsapp=0x7f080242;
    public static int txtA11y=0x7f080256;
    public static int txtA11yCaidoSub=0x7f080257;
    public static int txtA11yCaidoTitulo=0x7f080258;
    public static int txtAppVersion=0x7f080259;
    public static int txtBateriaSub=0x7f08025a;
    public static int txtBateriaTitulo=0x7f08025b;
    public static int txtChartCaption=0x7f08025c;
    public static int txtChartFoot=0x7f08025d;
    public static int txtChartTotal=0x7f08025e;
    public static int txtChequeoSub=0x7f08025f;
    public static int txtDesglose=0x7f080260;
    public static int txtError=0x7f080261;
    public static int txtEstadoYummy=0x7f080262;
    public static int txtFabAlphaValor=0x7f080263;
    public static int txtFecha=0x7f080264;
    public static int txtForgot=0x7f080265;
    public static int txtGps=0x7f080266;
    public static int txtHConectado=0x7f080267;
    public static int txtHMuertas=0x7f080268;
    public static int txtHViaje=0x7f080269;
    public static int txtJornadaResumen=0x7f08026a;
    public static int txtKillSwitchSub=0x7f08026b;
    public static int txtKillSwitchTitulo=0x7f08026c;
    public static int txtMessage=0x7f08026d;
    public static int txtMetaCombinado=0x7f08026e;
    public static int txtMetaFalta=0x7f08026f;
    public static int txtMetaGanado=0x7f080270;
    public static int txtMetaGrandeFoot=0x7f080271;
    public static int txtMetaGrandeSub=0x7f080272;
    public static int txtMetaGrandeTitulo=0x7f080273;
    public static int txtMetaObjetivo=0x7f080274;
    public static int txtMotivacion=0x7f080275;
    public static int txtNetoLabel=0x7f080276;
    public static int txtOverlay=0x7f080277;
    public static int txtPackages=0x7f080278;
    public static int txtPresupuesto=0x7f080279;
    public static int txtPromedios=0x7f08027a;
    public static int txtRecent=0x7f08027b;
    public static int txtStatus=0x7f08027c;
    public static int txtStorage=0x7f08027d;
    public static int txtTotalDia=0x7f08027e;
    public static int txtTotalMesHoy=0x7f08027f;
    public static int txtTotalNeto=0x7f080280;
    public static int txtUpdateSub=0x7f080281;
    public static int txtUpdateTitulo=0x7f080282;
    public static int txtUsdhConectado=0x7f080283;
    public static int txtUsdhViaje=0x7f080284;
    public static int txtUsuario=0x7f080285;
    public static int txtVacio=0x7f080286;
    public static int txt_live_rpm=0x7f080287;
    public static int txt_live_status=0x7f080288;
    public static int txt_obd_status=0x7f080289;
    public static int txt_stats=0x7f08028a;
  }

  public static final class layout {
    private layout() {}

    public static int activity_apartados=0x7f0b001c;
    public static int activity_capturas=0x7f0b001d;
    public static int activity_cuentas_dia=0x7f0b001e;
    public static int activity_login=0x7f0b001f;
    public static int activity_main=0x7f0b0020;
    public static int activity_mi_negocio=0x7f0b0021;
    public static int activity_obd=0x7f0b0022;
    public static int activity_onboarding=0x7f0b0023;
    public static int activity_rpm_replay=0x7f0b0024;
    public static int activity_trip_history=0x7f0b0025;
    public static int activity_voz=0x7f0b0026;
    public static int activity_waiting_approval=0x7f0b0027;
    public static int overlay_jornada=0x7f0b0075;
    public static int overlay_jornada_fab=0x7f0b0076;
    public static int overlay_pausado_fab=0x7f0b0077;
    public static int overlay_semaforo=0x7f0b0078;
  }

  public static final class menu {
    private menu() {}

    public static int bottom_nav=0x7f0d0000;
  }

  public static final class string {
    private string() {}

    public static int a11y_disabled=0x7f100000;
    public static int a11y_enabled=0x7f100001;
    public static int accessibility_description=0x7f10001d;
    public static int accessibility_label=0x7f10001e;
    public static int app_name=0x7f100022;
    public static int btn_add_package=0x7f10002a;
    public static int btn_backup_publico=0x7f10002b;
    public static int btn_clear_log=0x7f10002c;
    public static int btn_grant_a11y=0x7f10002d;
    public static int btn_grant_gps=0x7f10002e;
    public static int btn_grant_overlay=0x7f10002f;
    public static int btn_grant_permission=0x7f100030;
    public static int btn_share_log=0x7f100031;
    public static int default_web_client_id=0x7f100050;
    public static int gcm_defaultSenderId=0x7f100059;
    public static int google_api_key=0x7f10005a;
    public static int google_app_id=0x7f10005b;
    public static int google_crash_reporting_api_key=0x7f10005c;
    public static int google_storage_bucket=0x7f10005d;
    public static int gps_disabled=0x7f10005e;
    public static int gps_enabled=0x7f10005f;
    public static int hint_add_package=0x7f100061;
    public static int jornada_inactiva=0x7f100064;
    public static int listener_label=0x7f100065;
    public static int overlay_disabled=0x7f1000ca;
    public static int overlay_enabled=0x7f1000cb;
    public static int project_id=0x7f1000d1;
    public static int status_disabled=0x7f1000d9;
    public static int status_enabled=0x7f1000da;
    public static int title_accessibility=0x7f1000db;
    public static int title_count=0x7f1000dc;
    public static int title_gps=0x7f1000dd;
    public static int title_jornada=0x7f1000de;
    public static int title_overlay=0x7f1000df;
    public static int title_packages=0x7f1000e0;
    public static int title_status=0x7f1000e1;
    public static int title_storage=0x7f1000e2;
  }

  public static final class style {
    private style() {}

    public static int ObdSectionBody=0x7f110136;
    public static int ObdSectionHeader=0x7f110137;
    public static int TextAppearance_Copiloto_SectionHeader=0x7f1101ca;
    public static int TextAppearance_Copiloto_StatLabel=0x7f1101cb;
    public static int TextAppearance_Copiloto_StatValue=0x7f1101cc;
    public static int Theme_Copiloto=0x7f110226;
    public static int Widget_Copiloto_Button_Danger=0x7f110339;
    public static int Widget_Copiloto_Button_Primary=0x7f11033a;
    public static int Widget_Copiloto_Button_Secondary=0x7f11033b;
    public static int Widget_Copiloto_Card=0x7f11033c;
  }

  public static final class xml {
    private xml() {}

    public static int accessibility_service_config=0x7f130000;
    public static int data_extraction_rules=0x7f130001;
    public static int file_paths=0x7f130002;
  }
}
