/*
 * A grid entry: the image path, its optional thumbnail and a selection flag.
 */
package com.lenovo.vop.print.image;

public class ImageItem{
	public String sdcardPath;
	public String thumbPath;
	public boolean isSeleted = false;
}
