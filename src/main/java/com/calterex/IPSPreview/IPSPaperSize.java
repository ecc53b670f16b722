/*
 * Holds a paper-size code in a static field, so all instances read and write one value; it starts
 * at Letter (6).
 */
package com.calterex.IPSPreview;

/*
 * IPS paper size
 */
class IPSPaperSize {
  protected static int value = IPSPaperSize.Letter;;
 
  static final int A4 = 0;
  static final int A5 = 1;
  static final int A3 = 2;
  static final int B4 = 3;
  static final int B5 = 4;
  static final int Statement = 5;
  static final int Letter = 6;
  static final int Legal = 7;
  static final int SuperB = 8;
  /**
   * Count is one past the highest code, SuperB (8).
   */
  final static int Count = 9;

  int get() { return value; }
  void set(int v) { value = v;}
}
