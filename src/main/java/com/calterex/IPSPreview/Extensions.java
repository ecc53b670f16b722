/*
 * Sorts a file path by the text after its last dot, checking it against fixed sets of Office and
 * other document or image extensions. The constructor stores that text lowercased, and every check
 * reads only the stored value.
 */
package com.calterex.IPSPreview;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/*
 * the file extension file types
 */
public class Extensions {

  private static final String[] EXT_OFFICE = { "doc", "docx", "xls", "xlsx",
      "ppt", "pptx" };
  private static final Set<String> EXT_OFFICE_SET = new HashSet<String>(
      Arrays.asList(EXT_OFFICE));;

  private static final String[] EXT_NON_OFFICE = { "pdf", "jpg", "jpeg", "tif",
      "tiff", "pdf", "ps", "xps" };
  /**
   * The set built from this array holds "pdf" only once, even though the list names it twice.
   */
  private static final String[] EXT_SUPPORTED = concat(EXT_OFFICE,
      EXT_NON_OFFICE);;
  private static final Set<String> EXT_SUPPORTED_SET = new HashSet<String>(
      Arrays.asList(EXT_SUPPORTED));

  private String mExtension;

  public Extensions(String filePath) {
    mExtension = getExtension(filePath);
    // A path with no dot leaves the value null, and then all three checks return false.
    if (mExtension != null)
      mExtension = mExtension.toLowerCase(Locale.US);
  }

  // get file extension
  static public String getExtension(String path) {
    int i = path.lastIndexOf('.');
    // A path ending in a dot gives an empty extension rather than null: "a." gives "".
    if (i < 0 || i == path.length()) {
      return null;
    } else {
      // Only the last dot counts: "doc.tar.pdf" gives "pdf", while "dir.x/file" gives "x/file".
      return path.substring(i + 1);
    }
  }

  // join 2 arrays
  private static String[] concat(String[] A, String[] B) {
    if (A == null)
      return B;
    if (B == null)
      return A;

    String[] C = new String[A.length + B.length];
    System.arraycopy(A, 0, C, 0, A.length);
    System.arraycopy(B, 0, C, A.length, B.length);

    return C;
  }

  // check if file type is supported
  public boolean isSupported() {
    return EXT_SUPPORTED_SET.contains(mExtension);
  }

  // check if file type is an office format
  public boolean isOfficeFormat() {
    return EXT_OFFICE_SET.contains(mExtension);
  }

  // check if file type is .tif or .tiff
  public boolean isTiffFormat() {
    // The match must cover the whole value, so "tiffx" is false.
    return (mExtension != null) ? mExtension.matches("tiff|tif") : false;
  }
}
