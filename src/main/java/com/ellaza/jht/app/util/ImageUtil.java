/*
 * Encodes a Bitmap as JPEG into memory and returns it as an InputStream, either at full quality or
 * downscaled and at quality 80.
 */
package com.ellaza.jht.app.util;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 图片转换为上传用的JPEG流
 */
public class ImageUtil {

	// 压缩后图片最长边(px)
	private static final int MAX_SIDE = 1024;

	public static InputStream bitmapToInputStream(Bitmap bmp) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return new ByteArrayInputStream(baos.toByteArray());
	}

	// 相册的大图先按比例缩小，再以较低质量编码
	public static InputStream compressISFromBmp(Bitmap bmp) {
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int max = Math.max(w, h);
		if (max > MAX_SIDE) {
			// For 3000x2000 the scale is 1024/3000, giving 1024x683; images no larger than 1024
			// keep their size and only the quality drops.
			float scale = (float) MAX_SIDE / max;
			bmp = Bitmap.createScaledBitmap(bmp, Math.round(w * scale), Math.round(h * scale), true);
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		return new ByteArrayInputStream(baos.toByteArray());
	}
}
