// Stand-in for the ImagLoader helper: shows the default image, loads the picture over
// HttpURLConnection on a new thread, decodes it with BitmapFactory and sets it on the main thread
// (unless the view has been given another URL meanwhile).
package com.common.views.imagloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class ImagLoader {

	private static final Map<ImageView, String> latest = new WeakHashMap<ImageView, String>();

	private final int defaultRes;

	public ImagLoader(Context context, int defaultRes) {
		this.defaultRes = defaultRes;
	}

	public void showPic(final String url, final ImageView imageView) {
		imageView.setImageResource(defaultRes);
		latest.put(imageView, url);
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					if (conn.getResponseCode() / 100 == 2) {
						InputStream in = conn.getInputStream();
						bitmap = BitmapFactory.decodeStream(in);
						in.close();
					}
					conn.disconnect();
				} catch (Exception e) {
					// keeps the default image
				}
				final Bitmap loaded = bitmap;
				if (loaded != null) {
					main.post(new Runnable() {
						@Override
						public void run() {
							if (url.equals(latest.get(imageView))) {
								imageView.setImageBitmap(loaded);
							}
						}
					});
				}
			}
		}).start();
	}
}
