/*
 * Composes up to two bitmaps side by side onto a new ARGB_8888 bitmap of the given size; a null
 * bitmap is skipped and the other is drawn at the left edge.
 */
package com.selbedex.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class BitmapHelper {
	public static Bitmap twoBitmap(Bitmap bitmapLeft, Bitmap bitmapRight, int width, int height, int leftWidth) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);  
		Canvas comboImage = new Canvas(bitmap);
		if(bitmapLeft != null)
		{
			if(bitmapRight != null)
			{
				comboImage.drawBitmap(bitmapLeft, 0f, 0f, null);  
				// Example: width 200 and leftWidth 80 put the right image at x=80; pixels past the
				// canvas edges are clipped.
				comboImage.drawBitmap(bitmapRight, leftWidth, 0f, null);
			}
			else
			{
				comboImage.drawBitmap(bitmapLeft, 0f, 0f, null);
			}
		}
		else
		{
			if(bitmapRight != null)
			{
				comboImage.drawBitmap(bitmapRight, 0f, 0f, null);
			}
		}
		
		return bitmap;
	}
}
