/*
 * Background download of one image for one ImageView: doInBackground asks the owning ImageLoader
 * for the drawable, and onPostExecute hands it back on the UI thread. The constructor tags the
 * view with the task itself, so the loader can find and cancel the view's current load. The view
 * is held weakly so a pending download does not keep it alive.
 */
package com.melridex.mbsmap;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

class ImageLoadTask extends AsyncTask {
	String url;
	private WeakReference imageViewRef;
	final ImageLoader owner;

	public ImageLoadTask(ImageLoader imageLoader, ImageView imageView) {
		this.owner = imageLoader;
		this.imageViewRef = new WeakReference(imageView);
		imageView.setTag(this);
	}

	protected Drawable downloadDrawable(String ... params) {
		this.url = params[0];
		return this.owner.downloadDrawable(this.url);
	}

	protected void deliverDrawable(Drawable result) {
		if (this.owner.runningTasks != null) {
			// The task leaves runningTasks first, whatever the outcome.
			this.owner.runningTasks.remove(this);
		}

		// A cancelled task counts as a failure, so the listener hears false and the view is left
		// alone.
		if (this.isCancelled()) {
			result = null;
		}

		if (result == null) {
			if (this.owner.listener != null) {
				this.owner.listener.onLoaded(null, false);
			}

		} else if (this.imageViewRef != null) {
			ImageView imageView = (ImageView) this.imageViewRef.get();
			if (imageView != null) {
				// A later task for the same view replaces the tag, so a result from a replaced
				// task fails this comparison and is dropped.
				String taskUrl = imageView.getTag().toString();
				if (taskUrl != null && this.toString().equals(taskUrl)) {
					this.owner.applyDrawable(imageView, result);
					if (this.owner.listener != null) {
						this.owner.listener.onLoaded(null, true);
					}

				}
			}
		}
	}

	protected Object doInBackground(Object[] params) {
		return this.downloadDrawable((String[]) params);
	}

	protected void onPostExecute(Object result) {
		this.deliverDrawable((Drawable) result);
	}
}
