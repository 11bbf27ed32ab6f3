/*
 * Decodes an image file scaled down by a power of two so that both sides still reach the requested
 * size.
 */
package com.milatia.core.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes images at a size that fits the screen.
 */
public class BitmapUtil {

	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// Example: a 4000x3000 image for 1000x700 gives a sample size of 4, because a sample size
		// of 8 would make the width 500.
		while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
