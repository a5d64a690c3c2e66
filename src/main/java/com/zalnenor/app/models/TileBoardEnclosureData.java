/*
 * Holds an enclosure reference for a tile board together with a Bitmap, a File and an animated
 * flag, in memory only, since it is neither Serializable nor a Sugar record. hasEnclosure is set
 * apart from enclosure, which starts null.
 */
package com.zalnenor.app.models;

import android.graphics.Bitmap;

import java.io.File;

public class TileBoardEnclosureData {
    private boolean hasEnclosure = false;
	private String enclosure = null;
	private Bitmap bitmap;
	private File file;
	private boolean animated = false;

	public boolean hasEnclosure() {
		return hasEnclosure;
	}

	public void setHasEnclosure(boolean hasEnclosure) {
		this.hasEnclosure = hasEnclosure;
	}

	public String getEnclosure() {
		return enclosure;
	}

	public void setEnclosure(String enclosure) {
		this.enclosure = enclosure;
	}

	public void setEnclosureFile(File file){
		this.file = file;
	}

	public File getEnclosureFile(){
		return file;
	}

	public void setBitmap(Bitmap bm) {
		bitmap = bm;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setAnimated(boolean animated) {
		this.animated = animated;
	}

	public boolean getAnimated() {
		return animated;
	}
}
