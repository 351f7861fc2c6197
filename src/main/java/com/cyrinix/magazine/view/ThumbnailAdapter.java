/*
 * Supplies one bordered thumbnail view per magazine page, where position i shows page index i.
 * Each view starts with the shared placeholder bitmap. When an SD card is present and thumbnail
 * creation is on, an AsyncTask reads the thumbnail file, having ImageResource generate it first if
 * it is missing, and swaps it in. The view records its current task, and a finished task sets the
 * bitmap only if it is still that view's task.
 */
package com.cyrinix.magazine.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyrinix.magazine.util.Application;

import java.io.File;
import java.lang.ref.WeakReference;

public class ThumbnailAdapter extends BaseAdapter {
	private int[] __imageIndexs;
	
	public ThumbnailAdapter(int imageCount) {
		__imageIndexs = new int[imageCount];
		for (int i = 0; i < imageCount; ++i) {
			__imageIndexs[i] = i;
		}
	}
	
	@Override
	public int getCount() {
		return __imageIndexs.length;
	}

	@Override
	public Object getItem(int position) {
		return __imageIndexs[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new view is built on every call and convertView is not reused, so each call starts a
		// fresh load.
		BorderImageView view = new BorderImageView(parent.getContext());
		int iIndex = __imageIndexs[position];
		view.setIndex(iIndex);
		view.setImageBitmap(Application.loadThumbnailBitmap());
		if (Application.SDCardExists()) {
			if (Application.isCreateThumbnail()) {
				loadThumbnail(iIndex, view);
			}
		}
		
		return view;
	}
	
	private void loadThumbnail(int index, BorderImageView view) {
		try {
			FillThumbnailTask task = new FillThumbnailTask(view);
			// Registering the task on the view lets onPostExecute check whether this task is still
			// the one the view is waiting for.
			view.setTask(task);
			task.execute(Integer.toString(index));
		} catch (Exception ex) {
		}
	}
	
	/**
	 * 自动更新缩略图；
	 * 当缩略图在SDCard上没有时，会异步读取并更新；
	 *
	 */
	private class FillThumbnailTask extends AsyncTask<String, Void, Bitmap> {
		private final WeakReference<BorderImageView> ivReference;
		private int __index;
		
		public FillThumbnailTask(BorderImageView imageView) {
			ivReference = new WeakReference<BorderImageView>(imageView); 
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// The page index arrives as the task's string parameter.
			__index = Integer.parseInt(params[0]);
			Bitmap bitmap = null;
			try {
				bitmap = loadThumbnail();
			} catch (Exception ex) {
				// 读取被异常中断
			}
			return bitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A cancelled load, a failed load or a recycled result falls back to the placeholder
			// bitmap.
			if (this.isCancelled()) {
				bitmap = null;
			}
			if (bitmap == null || bitmap.isRecycled()) {
				bitmap = Application.loadThumbnailBitmap();
			}
			if (ivReference != null) {
				BorderImageView view = ivReference.get();
				// Only the view's current task may set its image; the weak reference lets a
				// discarded view be collected while the load runs.
				if (view != null && view.getTask() != null) {
					FillThumbnailTask task = (FillThumbnailTask) view.getTask();
					if (this == task) {
						view.setImageBitmap(bitmap);
					}
				}
			}
		}
		
		private Bitmap loadThumbnail() {
			ImageResource resource = ImageResource.Instance();
			String sThumbPath = resource.thumbnailPath(__index);
			
			Bitmap bitmap;
			File file = new File(sThumbPath);
			// An existing thumbnail file is decoded as is. Otherwise a new one is generated at the
			// placeholder's size and then read back, which gives null if it could not be
			// generated.
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(sThumbPath);
			} else {
				Bitmap thumbLoad = Application.loadThumbnailBitmap();
				int iThumbWidth = thumbLoad.getWidth();
				int iThumbHeight = thumbLoad.getHeight();
				
				// 缩略图统一由ImageResource生成；
				resource.preloadThumbnail(__index, iThumbWidth, iThumbHeight);
				
				bitmap = BitmapFactory.decodeFile(sThumbPath);
			}
			
			return bitmap;
		}
	}
}
