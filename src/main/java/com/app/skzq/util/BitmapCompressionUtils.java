/*
 * Encodes a bitmap as JPEG, lowering quality in steps of 10 until the result is at most 500 KB,
 * then wraps the bytes in an in-memory stream.
 */
package com.app.skzq.util;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class BitmapCompressionUtils {

	/**
	 * [压缩Bitmap，得到适合上传的InputStream]
	 * 
	 * @param bm
	 *            要压缩的图片
	 * @return 压缩后的数据流
	 */
	public static InputStream byte2InputStream(Bitmap bm) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		int options = 100;
		try {
			// Size counts whole kilobytes by integer division, so 512,999 bytes counts as 500 and
			// ends the loop. The first pass re-encodes at 100, and quality 10 is the last try.
			while (bos.toByteArray().length / 1024 > 500) { // 循环判断如果压缩后图片是否大于500kb,大于继续压缩
				bos.reset();// 重置baos即清空baos
				bm.compress(Bitmap.CompressFormat.JPEG, options, bos);// 这里压缩options%，把压缩后的数据存放到baos中
				if(options<=10){
					break;
				}
				options -= 10; // 压缩因子每次少十
			}
		} catch (Exception e) {
			bm.compress(Bitmap.CompressFormat.JPEG, options, bos);
		}
		return new ByteArrayInputStream(bos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
	}
}
