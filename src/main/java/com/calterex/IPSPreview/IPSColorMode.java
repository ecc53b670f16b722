/*
 * Holds a colour-mode code, Mono or RGB, in a static field that every instance shares; it starts
 * at RGB.
 */
package com.calterex.IPSPreview;

/*
 * IPS color mode
 */
class IPSColorMode {
  protected static int value = IPSColorMode.RGB;
  
  final static int Mono = 0;
  final static int RGB = 1;
  final static int Count = 2;
  
  int get() { return value; }
  void set(int v) { value = v;}
}
