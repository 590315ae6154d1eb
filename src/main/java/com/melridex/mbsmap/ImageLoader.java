/*
 * Shows images in ImageViews, from local files when it can and from the network otherwise. display
 * decodes a bitmap from the given filePath, or else from the logo or temp path for the url, and
 * sets it directly. When no file decodes, it starts an ImageLoadTask, which calls downloadDrawable
 * in the background and applyDrawable on the UI thread. runningTasks and the view's tag keep at
 * most one load per view: a load for a new url cancels the old one, and a repeat of the same url
 * is not restarted.
 */
package com.melridex.mbsmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageLoader {
	/**
	 * Raw resource id of the placeholder image; 0 means no placeholder is shown.
	 */
	private int placeholderResId = 0;
	/**
	 * 0 until the first applyDrawable with adjustLayoutSize; after that every later image is laid
	 * out at this width.
	 */
	private float fixedWidth = 0f;
	/**
	 * Chooses the logo path over the temp path, and whether downloads are buffered and saved to
	 * storage.
	 */
	private boolean useSdCard = true;
	private boolean keepOriginal = false;
	private boolean adjustLayoutSize = false;
	private boolean roundCorners = false;
	private int cornerRadius;
	ImageLoadListener listener = null;
	/**
	 * Created on the first startTask call; tasks remove themselves on delivery.
	 */
	ArrayList runningTasks = null;
	private Context context;
	private Drawable defaultDrawable;
	private Drawable errorDrawable = null;
	private android.widget.ImageView.ScaleType scaleType = android.widget.ImageView.ScaleType.FIT_XY;

	private Bitmap createPlaceholder() {
		Context context = SessionManager.getInstance().getContext();
		if (context != null) {
			InputStream imageStream = context.getResources().openRawResource(
					this.placeholderResId);
			Bitmap placeholder = BitmapFactory.decodeStream(imageStream);

			return placeholder;
		} else {
			return null;
		}
	}

	/**
	 * Uses 10-second connection and socket timeouts. A 404 returns defaultDrawable, any other
	 * non-200 status or a missing body returns null, and any exception aborts the request and
	 * returns whatever was decoded so far.
	 */
	Drawable downloadDrawable(String url) {
		Drawable result = null;
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter("http.connection.timeout",
				Integer.valueOf(10000));
		client.getParams().setParameter("http.socket.timeout",
				Integer.valueOf(10000));
		HttpGet get = new HttpGet(url);

		try {
			HttpResponse response = client.execute(get);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 404) {
				return this.defaultDrawable;
			}

			if (statusCode != 200) {
				return result;
			}

			HttpEntity entity = response.getEntity();
			if (entity == null) {
				return result;
			}

			InputStream stream = null;

			try {
				stream = entity.getContent();
				// Decodes straight from the network stream, and nothing is saved.
				if (!this.useSdCard) {
					result = Drawable.createFromStream(stream, (String) null);
				} else {
					// buffer the body so it can be decoded and also written to storage
					StreamBuffer cache = new StreamBuffer(stream);
					stream.close();
					stream = null;
					// An empty body gives null and writes no file.
					if (cache.length > 0) {
						// Two separate streams are read from the buffer: one is decoded here and
						// the other is passed to saveStreamAsync.
						InputStream stream1 = cache.getInputStream();
						result = Drawable.createFromStream(stream1,
								(String) null);
						stream1.close();
						stream1 = cache.getInputStream();
						SessionManager session = SessionManager.getInstance();
						if (this.useSdCard) {
							session.saveStreamAsync(stream1,
									StorageManager.logoPath(url));
						} else {
							session.saveStreamAsync(stream1,
									StorageManager.tempFilePath(url));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (stream != null) {
					stream.close();
				}

				// Runs after a success or a failure while reading the body.
				entity.consumeContent();
			}
		} catch (IOException e) {
			get.abort();
		} catch (IllegalStateException e) {
			get.abort();
		} catch (Exception e) {
			get.abort();
		}

		return result;
	}

	/**
	 * Relies on ImageLoadTask's constructor having stored the task as the view's tag.
	 */
	private ImageLoadTask getTask(ImageView image) {
		return image != null ? (ImageLoadTask) image.getTag() : null;
	}

	/**
	 * Rounding applies once: roundCorners is reset after use, so only the next drawable is
	 * rounded, and it must be a BitmapDrawable.
	 */
	void applyDrawable(ImageView imageView, Drawable drawable) {
		int originWidth = drawable.getIntrinsicWidth();
		int originHeight = drawable.getIntrinsicHeight();
		int width = 0;
		int height = 0;
		if (this.roundCorners) {
			Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
			Bitmap tmp = BitmapRounder.round(bmp, cornerRadius);
			drawable = new BitmapDrawable(tmp);
			this.roundCorners = false;
		}

		if (this.adjustLayoutSize) {
			if (this.context != null) {
				DisplayMetrics metrics = this.context.getResources()
						.getDisplayMetrics();
				// Example on a 1080-pixel-wide screen: a 1500x1000 image sets fixedWidth 1080,
				// while a 600x400 image sets fixedWidth 600.
				if (this.fixedWidth == 0f && originWidth > metrics.widthPixels) {
					this.fixedWidth = (float) metrics.widthPixels;
				} else if (this.fixedWidth == 0f
						&& originWidth <= metrics.widthPixels) {
					this.fixedWidth = (float) originWidth;
				}
			}

			width = (int) this.fixedWidth;
			// Keeps the aspect ratio: 1000 / (1500 / 1080) = 720, so the 1500x1000 image is laid
			// out at 1080x720.
			height = (int) ((float) originHeight / ((float) originWidth / this.fixedWidth));
			ViewGroup.LayoutParams lp = imageView.getLayoutParams();
			lp.height = height;
			lp.width = width;
			imageView.setLayoutParams(lp);
		}

		imageView.setImageDrawable(drawable);
		imageView.setScaleType(this.scaleType);
		imageView.invalidate();
	}

	/**
	 * Does nothing when the view is already loading this url.
	 */
	private void startTask(String url, ImageView imageView) {
		if (this.cancelExisting(url, imageView)) {
			ImageLoadTask task = new ImageLoadTask(this, imageView);
			if (this.runningTasks == null) {
				this.runningTasks = new ArrayList();
			}

			this.runningTasks.add(task);

			try {
				task.execute(new String[] { url });
			} catch (RejectedExecutionException e) {
				// executor is full: cancel the oldest task and retry once
				ImageLoadTask oldTask = (ImageLoadTask) this.runningTasks.get(0);
				// Retries only if cancelling the oldest task succeeds, with a new task, since a task
				// runs only once; a failure on retry is ignored.
				if (oldTask.cancel(true)) {
					this.runningTasks.remove(oldTask);
					this.runningTasks.remove(task);
					task = new ImageLoadTask(this, imageView);
					this.runningTasks.add(task);
					try {
						task.execute(new String[] { url });
					} catch (RejectedExecutionException ignored) {
					}
				}
			}

		}
	}

	/**
	 * Returns false when the view's task is loading the same url, so no duplicate starts.
	 * Otherwise it cancels and removes the earlier task and returns true. A task sets url only
	 * inside doInBackground, so a queued task that has not started has a null url and is always
	 * cancelled.
	 */
	private boolean cancelExisting(String url, ImageView imageView) {
		boolean flag = true;
		ImageLoadTask previousTask = this.getTask(imageView);
		if (previousTask != null) {
			String previousUrl = previousTask.url;
			if (previousUrl == null || !previousUrl.equals(url)) {
				if (this.runningTasks != null) {
					this.runningTasks.remove(previousTask);
				}

				previousTask.cancel(true);
			} else {
				flag = false;
			}
		}

		return flag;
	}

	/**
	 * Returns true only when a network load was started. A null url shows just the placeholder, if
	 * one is set.
	 */
	public boolean display(String url, ImageView imageView, String filePath) {
		boolean isLoading = false;
		Bitmap map = null;
		if (url == null) {
			if (this.placeholderResId != 0) {
				Bitmap image = this.createPlaceholder();
				imageView.setImageBitmap(image);
			}
		} else {
			if (filePath != null && !filePath.isEmpty()) {
				map = BitmapFactory.decodeFile(filePath);
			} else if (this.useSdCard) {
				map = BitmapFactory.decodeFile(StorageManager.logoPath(url));
			} else {
				map = BitmapFactory.decodeFile(StorageManager.tempFilePath(url));
			}

			if (map == null) {
				this.startTask(url, imageView);
				isLoading = true;
				if (this.placeholderResId != 0) {
					Bitmap image = this.createPlaceholder();
					imageView.setImageBitmap(image);
				}
			} else {
				// With temp storage, the file's modification time is set to now on each display
				// from disk.
				if (!this.useSdCard) {
					File file = new File(StorageManager.tempFilePath(url));
					file.setLastModified(System.currentTimeMillis());
				}

				// Cancels any in-flight load for a different url so it cannot overwrite this
				// bitmap later.
				this.cancelExisting(url, imageView);
				imageView.setImageBitmap(map);
				imageView.invalidate();
			}
		}

		return isLoading;
	}
}
