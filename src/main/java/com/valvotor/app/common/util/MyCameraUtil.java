/*
 * Lets the user choose between the camera and the gallery. For the camera it creates a new file
 * under path/image and remembers its path on this instance. getImagePath is then called from
 * onActivityResult to turn the result into a file path. For the camera that is the remembered
 * path; for the gallery it is a content URI resolved through the MediaStore DATA column, or the
 * path of a file URI. getBitmap decodes the image downsampled to about 74 dp. The same instance
 * must open the dialog and read the result, because the camera path lives in a field.
 */
package com.valvotor.app.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.io.File;
import java.util.UUID;

/**
 * 1、调用dialog弹出框，提示用户可以进行拍照、从相册获取两种操作 2、开启相应的activity，进行相应操作 3、返回图片路径或显示图片
 * 
 * 
 */
public class MyCameraUtil {

	/**
	 * Request codes for startActivityForResult; getImagePath switches on the same values.
	 */
	public final static int Camera = 1000;
	public final static int Picture = 2000;

	/**
	 * Set only when the camera option is chosen, and overwritten each time the camera is started
	 * again.
	 */
	private String imagePath;

	/**
	 * 弹出dialog，包含list有，拍照、到相册取
	 * 
	 * @param activity
	 * @param path
	 */
	public void ShowPickDialog(final Activity activity, final String path) {
		final String[] menus = { "相机拍照", "手机相册" };
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("选择");
		builder.setItems(menus, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 0 is the first menu entry, the camera; any other index opens the gallery.
				if (which == 0) {
					if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
						// 放图片的位置
						String rootPath = path + "/image";
						File file = new File(rootPath);
						if (!file.exists()) {
							file.mkdirs();
						}
						// A random UUID file name means each photo gets a new file and earlier
						// photos are not overwritten.
						imagePath = rootPath + "/" + UUID.randomUUID().toString() + ".jpg";
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imagePath)));
						activity.startActivityForResult(intent, Camera);
					} else {
						if (activity != null) {
							Toast.makeText(activity, "未挂载SD卡，不能通过相机拍照获取图片", Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					// 从相册选取
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					activity.startActivityForResult(intent, Picture);
				}

			}
		});
		builder.show();
	}

	/**
	 * 处理拍照或相册选取的结果，依赖于startActivityForResult的返回，得到相应的图片路径
	 * 
	 * @param activity
	 *            传入当前activity
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @return 图片路径，如果用户没有选择则返回null
	 */
	public String getImagePath(Activity activity, int requestCode, int resultCode, Intent data) {
		// Returns null if the result was not OK, the activity is null, the request code is
		// unknown, the URI scheme is neither content nor file, or the cursor has no row.
		String path = null;
		if (activity != null && resultCode == Activity.RESULT_OK) {

			switch (requestCode) {
			case Camera:
				path = imagePath;
				break;
			case Picture:
				Uri uri = data.getData();
				if (uri.getScheme().equals("content")) {
					ContentResolver cm = activity.getContentResolver();
					// Asks only for the DATA column, so index 0 of the first row holds the file
					// path.
					Cursor cursor = cm.query(data.getData(), new String[] { MediaStore.Images.ImageColumns.DATA }, null,
							null, null);
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							path = cursor.getString(0);
						}
						cursor.close();
					}
				} else if (uri.getScheme().equals("file")) {
					path = data.getData().getPath();
				}
				break;
			}

		}
		return path;
	}

	/**
	 * 使用Options的方法来构建bitmap
	 * 
	 * @param activity
	 * @param path
	 * @return
	 */
	public Bitmap getBitmap(Activity activity, String path) {

		// 获取手机的分辨率
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		// 屏幕密度
		float density = metric.density;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 只解析图片边沿，获取宽高
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this decode only fills in outWidth and outHeight and
		// returns no bitmap.
		BitmapFactory.decodeFile(path, options);
		// 计算缩放比，取宽、高缩放比中较小的一个
		if (options.outWidth > 74 * density || options.outHeight > 74 * density) {
			if (options.outWidth / (int) (74 * density) - options.outHeight / (int) (74 * density) > 0) {
				options.inSampleSize = options.outHeight / (int) (74 * density);
			} else {
				options.inSampleSize = options.outWidth / (int) (74 * density);
			}
		}
		// Turns the flag off so the second decode returns real pixels at the chosen sample size.
		options.inJustDecodeBounds = false;
		//重新构建bitmap
		Bitmap bm = BitmapFactory.decodeFile(path, options);
		return bm;
	}
}
