/*
 * Holds a page-orientation code in a static field that every instance shares; it starts at Skip
 * (2).
 */
package com.calterex.IPSPreview;

/*
 * Page orientation onto the print media 
 */
class IPSOrientation {
  protected static int value = IPSOrientation.Skip;
  
  final static int Portrait = 0;
  final static int Landscape = 1;
  final static int Skip = 2;
  final static int Count = 3;

  int get() { return value; }
  void set(int v) { value = v;}
}
