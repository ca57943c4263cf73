package com.welrotec.idp.mobile.core;

public final class BuildConfig {
  public static final boolean DEBUG;
  public static final String APPLICATION_ID = "com.welrotec.idp.mobile.core";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 541;
  public static final String VERSION_NAME = "5.4.1";
  public static final boolean EZIO_DEBUG = true;

  private static char[] decodeTable;
  private static long decodeKey;
  private static int stateCounter = 0;
  private static int stateIndex;

  static {
    stateIndex =  (1);
    initTables();
    DEBUG = Boolean.parseBoolean(decodeString(4, (char)58308, 0).intern());
    stateIndex   =   (stateCounter + 49) % 128  ;
    if (stateIndex % 2 == 0)
    {
      ;
    }
  }

  private static String decodeString(int length, char key, int offset)
  {
    stateIndex   =   (stateCounter + 11) % 128  ;
    char[] v3 = new char[length];
    int v2 = 0;
    while (true)
    {
      if (!(v2 < length)) {
        break;
      }
      stateIndex   =   (stateCounter + 23) % 128  ;
      if (stateIndex % 2 == 0)
      {
        v3[v2] = (char) (int) (decodeTable[offset + v2] % (v2 % decodeKey) / key);
        v2 += 25;
      }
      else
      {
        v3[v2] = (char) (int) (decodeTable[offset + v2] ^ v2 * decodeKey ^ key);
        v2 += 1;
      }
    }
    return new String(v3);
  }

  static void initTables() {
    decodeKey = -6549164434119187767L;
    decodeTable = new char[]{};
  }
}
