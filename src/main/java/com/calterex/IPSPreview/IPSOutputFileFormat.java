/*
 * Holds one output-format code, 0 to 4, in a static field that every instance shares; it starts at
 * PNG.
 */
package com.calterex.IPSPreview;

/*
 * Output file format
 */
class IPSOutputFileFormat {
  protected static int value = IPSOutputFileFormat.PNG;
  
  final static int PNG = 0;
  final static int PDF = 1;
  final static int TIFF = 2;
  final static int PS = 3;
  final static int RAW = 4; 
  final static int Count = 5;
  
  int get() { return value; }
  void set(int v) { value = v;}
}
