package com.valvotor.app.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valvotor.app.common.config.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * 图片压缩
 */
public class ScaleImageSizeUtil {

	/**
	 * 按最大宽高缩小图片,存为jpg到临时目录
	 * 
	 * @param context
	 * @param path
	 *            原图路径
	 * @param maxWidth
	 * @param maxHeight
	 * @param isDeleteSrc
	 *            是否删除原图
	 * @return 压缩后图片的路径
	 */
	public static String compressBitmap(Context context, String path,
			int maxWidth, int maxHeight, boolean isDeleteSrc) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		while (options.outWidth / sampleSize > maxWidth
				|| options.outHeight / sampleSize > maxHeight) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return path;
		}

		File dir = new File(Config.fileInPhone_tempimage);
		dir.mkdirs();
		File file = new File(dir, UUID.randomUUID() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return path;
		}
		bitmap.recycle();
		if (isDeleteSrc) {
			new File(path).delete();
		}
		return file.getAbsolutePath();
	}
}
