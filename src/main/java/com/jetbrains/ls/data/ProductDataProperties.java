/*
 * Defines ten string constants and holds one static String array that LicenseData reads and
 * ProductData replaces. The static block first sets that array to five empty slots, then walks two
 * encoded blocks, decoding each chunk into the next slot of a ten-element array that is assigned
 * to the constants in order. Any later setDecodedStrings call replaces the array for every caller,
 * since it is a single static field.
 */
package com.jetbrains.ls.data;

public class ProductDataProperties {
  public static final String TRIAL;
  @Deprecated public static final String USERS;
  public static final String ASSET_DATA_ID;
  public static final String CURRENT_USERS;
  public static final String UPCOMING_USERS;
  public static final String UPCOMING_USERS_DATE;

  public static final String QODANA_PLAN;
  public static final String QODANA_CUSTOMER_CODE;
  public static final String QODANA_CUSTOMER_COUNTRY;
  public static final String QODANA_LICENSEE_EMAIL;

  private static String[] decodedStrings;

  static {
    String[] decoded = new String[10];
    int count = 0;
    setDecodedStrings(new String[5]);
    // two encoded blocks; each holds chunks prefixed by their length (the first length is given)
    String[] blocks = {"", ""};
    // Only the first chunk of each block has its length here; each later length is the char stored
    // just before that chunk.
    int[] firstChunkLengths = {5, 19};
    int[] keys = {4, 7};
    for (int block = 0; block < blocks.length; block++) {
      String data = blocks[block];
      int length = data.length();
      int chunkLength = firstChunkLengths[block];
      int pos = 0;
      while (true) {
        char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
        for (int i = 0; i < chars.length; i++) {
          int mask;
          switch (i % 7) {
            case 0:
              mask = 116;
              break;
            case 1:
              mask = 54;
              break;
            case 2:
              mask = 34;
              break;
            case 3:
              mask = 116;
              break;
            case 4:
              mask = 40;
              break;
            case 5:
              mask = 46;
              break;
            default:
              mask = 77;
              break;
          }
          chars[i] = (char)(chars[i] ^ (keys[block] ^ mask));
        }
        // count runs across both blocks, so more than ten chunks throw
        // ArrayIndexOutOfBoundsException and fewer leave later constants null.
        decoded[count++] = new String(chars).intern();
        pos += chunkLength;
        if (pos >= length) {
          break;
        }
        // The char's numeric value is the length, so a char with code 12 makes the next chunk 12
        // chars long.
        chunkLength = data.charAt(pos);
        pos++;
      }
    }
    TRIAL = decoded[0];
    USERS = decoded[1];
    ASSET_DATA_ID = decoded[2];
    CURRENT_USERS = decoded[3];
    UPCOMING_USERS = decoded[4];
    UPCOMING_USERS_DATE = decoded[5];
    QODANA_PLAN = decoded[6];
    QODANA_CUSTOMER_CODE = decoded[7];
    QODANA_CUSTOMER_COUNTRY = decoded[8];
    QODANA_LICENSEE_EMAIL = decoded[9];
  }

  public static void setDecodedStrings(String[] decodedStrings) {
    ProductDataProperties.decodedStrings = decodedStrings;
  }

  public static String[] getDecodedStrings() {
    return decodedStrings;
  }
}
