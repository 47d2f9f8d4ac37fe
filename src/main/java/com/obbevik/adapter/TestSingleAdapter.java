/*
 * Supplies thumbnails to a horizontal list, choosing entries by the static
 * SingleDrawViewBase.CurrentStage and the type given at construction. In the Face stage, and in
 * the Prop stage for types 0 and 1, position 0 is a fixed leading entry backed by a drawable, and
 * later positions map to mapList at position minus one; otherwise positions map directly.
 * getCount, getItem and getView all apply this same offset rule and must stay in step. Images come
 * from the shared ImageLoader, and for some types the finished bitmap is routed to whichever list
 * child carries the image path as its tag.
 */
package com.obbevik.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obbevik.R;
import com.obbevik.common.CommonMethod;
import com.obbevik.common.ConstValue;
import com.obbevik.logic.ImageManager;
import com.obbevik.view.OneImage;
import com.obbevik.view.SingleDrawViewBase;
import com.liu.hz.view.AbsHorizontalListView;
import com.liu.hz.view.HorizontalListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class TestSingleAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<String> mapList;
	private Point mPoint;
	private ImageManager mImageManager;
	private int type;
	private HorizontalListView mListView;
	DisplayImageOptions options;
	private OneImage image;
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	private boolean isFirstEnter = true;
	/**
	 * Decode size for loadImage calls, which have no target view to size against.
	 */
	ImageSize mImageSize = new ImageSize(100, 100);

	public TestSingleAdapter(Context context, List<String> mapList,
			Point point, HorizontalListView mListView, int type) {
		this.context = context;
		this.mapList = mapList;
		mInflater = LayoutInflater.from(context);
		this.mPoint = point;
		this.mListView = mListView;
		this.type = type;
		mImageManager = new ImageManager();
		// Loading, empty-URI and failure all show default_load; ImageScaleType.NONE keeps bitmaps
		// at their source size, cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.NONE)
				.showImageOnLoading(R.drawable.default_load)
				.showImageForEmptyUri(R.drawable.default_load)
				.showImageOnFail(R.drawable.default_load).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.build();
		// Clears the process-wide ImageLoader caches on every construction, so all its users
		// reload from source afterwards.
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
	}

	/**
	 * The stage is read on each call, so with 5 paths the count is 6 in the Face stage and 5 in
	 * stages without a leading entry.
	 */
	@Override
	public int getCount() {
		// Face stage and Prop stage (types 0/1) show an extra leading item
		if (SingleDrawViewBase.CurrentStage == ConstValue.Stage.Face) {
			return mapList.size() + 1;
		} else if (SingleDrawViewBase.CurrentStage == ConstValue.Stage.Prop
				&& (type == 0 || type == 1)) {
			return mapList.size() + 1;
		}
		return mapList.size();
	}

	@Override
	public Object getItem(int position) {
		if (SingleDrawViewBase.CurrentStage == ConstValue.Stage.Face) {
			// The leading entry returns the marker string "delete" (or "prop" below) rather than a
			// path.
			return position == 0 ? "delete" : mapList.get(position - 1);
		} else {
			if (SingleDrawViewBase.CurrentStage == ConstValue.Stage.Prop
					&& (type == 0 || type == 1)) {
				return position == 0 ? "prop" : mapList.get(position - 1);
			} else {
				return mapList.get(position);
			}
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A fresh listener is made per call; it holds no view and relies on tag lookup.
		ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_single, null);
			holder.image = (ImageView) convertView.findViewById(R.id.item_image);
			holder.image.setBackgroundColor(Color.WHITE);
			// Width is one fifth of the screen, e.g. 1080 px gives 216 px; the cast applies to the
			// density before the multiplication by 60.
			AbsHorizontalListView.LayoutParams params = new AbsHorizontalListView.LayoutParams(
					CommonMethod.getWidth(context) / 5, (int) CommonMethod.GetDensity(context)
					* 60);
			LinearLayout mLinearLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_item);
			mLinearLayout.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (SingleDrawViewBase.CurrentStage == ConstValue.Stage.Face) {
			if (position == 0) {
				String imageUrl = ImageDownloader.Scheme.DRAWABLE
						.wrap(String.valueOf(R.drawable.btn_back1));
				// Clearing the tag keeps a pending tag lookup for this recycled view's old path
				// from matching it.
				holder.image.setTag(null);
				holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				ImageLoader.getInstance().displayImage(imageUrl, holder.image,
						options);
			} else {
				String path = mapList.get(position - 1);
				// The tag equals the URI passed to the listener, letting findViewWithTag locate
				// this view.
				holder.image.setTag(path);
				holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				// Types 3 to 5 decode at 100x100 without binding the view; types 6 to 11 bind it
				// directly; any other type leaves the image unchanged.
				if (type == 3 || type == 4 || type == 5) {
					// the listener finds the target view by its tag
					ImageLoader.getInstance().loadImage(path, mImageSize,
							options, animateFirstListener);
				} else if (type >= 6 && type <= 11) {
					ImageLoader.getInstance().displayImage(path, holder.image,
							options, animateFirstListener);
				}
			}
		} else {
			if (SingleDrawViewBase.CurrentStage == ConstValue.Stage.Prop
					&& (type == 0 || type == 1)) {
				if (position == 0) {
					String imageUrl = ImageDownloader.Scheme.DRAWABLE
							.wrap(String.valueOf(R.drawable.bgdialogphoto));
					// The anonymous listener needs a final reference; it sets the bitmap on
					// whatever row this holder belongs to when loading ends.
					final ViewHolder finalHolder = holder;
					ImageLoader.getInstance().loadImage(imageUrl, mImageSize,
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									super.onLoadingComplete(imageUri, view, loadedImage);
									finalHolder.image.setImageBitmap(loadedImage);
								}
							});
				} else {
					String path = mapList.get(position - 1);
					holder.image.setTag(path);
					ImageLoader.getInstance().displayImage(path, holder.image,
							options);
				}
			} else {
				// No tag is set here, so a tag from the view's earlier use stays on it.
				String path = mapList.get(position);
				holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				ImageLoader.getInstance().displayImage(path, holder.image,
						options);
			}
		}
		return convertView;
	}

	/**
	 * Caches the ImageView so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		public ImageView image;
	}

	public class OneListener implements View.OnClickListener {
		private int position;
		private String path;
		private Bitmap bitmapL;

		public OneListener(int position, Bitmap bitmap, String path) {
			this.position = position;
			this.path = path;
			this.bitmapL = bitmap;
		}

		@Override
		public void onClick(View v) {
		}
	}

	/**
	 * Finds its target by searching mListView for a child tagged with the image URI; a null bitmap
	 * is ignored, and if no child carries the tag, such as after scrolling away, the bitmap is
	 * dropped.
	 */
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView holder = (ImageView) mListView.findViewWithTag(imageUri);
				if (holder != null) {
					Log.e("jiang", "fill view fill view");
					holder.setImageBitmap(loadedImage);
				}else{
					Log.e("jiang", "empty view empty view");
				}
			}
		}
	}
}
