package ru.drasazo.marketplace;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "ru.drasazo.marketplace.newyorkpizza";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "1.1.1";
  public static final boolean Acquiring = true;
  public static final boolean Cabinet = false;
  public static final boolean TestRegistration = false;
}
