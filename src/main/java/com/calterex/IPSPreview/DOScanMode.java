/*
 * Holds one scan-mode code in a static field, so a set on any instance changes what every
 * instance's get returns.
 */
package com.calterex.IPSPreview;

/*
 * Scan mode options
 */
class DOScanMode {
  protected static int value = DOScanMode.NotSet;
  
  final static int NotSet = 0;
  final static int Never = 1;
  final static int AsNeed = 2;
  final static int Always = 3;
  final static int Count = 4;

  int get() { return value; }
  void set(int v) { value = v;}
}
