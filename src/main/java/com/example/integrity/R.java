package com.example.integrity;

/** @noinspection all*/
public final class R {
  private R() {}

  public static final class color {
    public static int black = 2131034145;

    public static int white = 2131034701;

    private color() {}
  }

  public static final class drawable {
    public static int ic_launcher_background = 2131165287;

    public static int ic_launcher_foreground = 2131165288;

    private drawable() {}
  }

  public static final class id {
    public static int btnDebugging = 2131230818;

    public static int btnIntegrityCRC = 2131230819;

    public static int btnIntegrityHash = 2131230820;

    public static int btnRooting = 2131230821;

    public static int textCurrentCRC = 2131231144;

    public static int textCurrentHash = 2131231145;

    public static int textOriginalCRC = 2131231147;

    public static int textOriginalHash = 2131231148;

    public static int textResult = 2131231149;

    private id() {}
  }

  public static final class layout {
    public static int activity_main = 2131427356;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131492864;

    public static int ic_launcher_round = 2131492865;

    private mipmap() {}
  }

  public static final class raw {
    public static int crc = 2131623936;

    public static int hash = 2131623937;

    private raw() {}
  }

  public static final class string {
    public static int app_name = 2131689500;

    public static int currentCRC = 2131689509;

    public static int currentHash = 2131689510;

    public static int debugging = 2131689511;

    public static int integrityCRC = 2131689518;

    public static int integrityHash = 2131689519;

    public static int originalCRC = 2131689602;

    public static int originalHash = 2131689603;

    public static int press = 2131689609;

    public static int rooting = 2131689610;

    private string() {}
  }

  public static final class style {
    public static int Base_Theme_Integrity = 2131755098;

    public static int Theme_Integrity = 2131755509;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 2131886080;

    public static int data_extraction_rules = 2131886081;

    private xml() {}
  }
}
