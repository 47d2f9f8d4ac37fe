/*
 * Builds one comment row: a white vertical LinearLayout holding the inflated comment item, an
 * optional strip of image thumbnails and an optional nested reply list. Every call builds new
 * views and ignores convertView, so nothing is recycled between rows. The reply link starts
 * ReplyActivity for a result with request code 4. Tapping a thumbnail opens AlbumPagerActivity
 * with the collected thumbnail URLs and the tapped index. Replies are shown through a ReplyAdapter
 * inside a ListViewForScrollView added at the bottom.
 */
package com.obbevik.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.obbevik.R;
import com.obbevik.ui.ReplyActivity;
import com.valderio.consult.adapter.ReplyAdapter;
import com.valderio.consult.adapter.TedoBaseAdapter;
import com.valderio.consult.model.CommentModel;
import com.valderio.consult.model.ReplayModel;
import com.valderio.consult.ui.AlbumPagerActivity;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.ImageViewWithCircle;
import com.valderio.consult.view.ListViewForScrollView;

import java.util.ArrayList;

public class CommentAdapter<T extends Activity> extends TedoBaseAdapter {
	private Context mContext;
	/**
	 * Kept alongside the list passed to the superclass so that rows can be read as CommentModel
	 * without casting.
	 */
	private ArrayList<CommentModel> list;

	public CommentAdapter(Context context, ArrayList<CommentModel> list) {
		super(context, list);
		mContext = context;
		this.list = list;
	}



	@Override
	public View getItemView(final int position, View convertView,
			ViewGroup parent) {
		// The model is final so the click listeners below can capture it.
		final CommentModel model = list.get(position);
		LinearLayout linear = new LinearLayout(mContext);
		linear.setOrientation(LinearLayout.VERTICAL);
		linear.setBackgroundColor(Color.WHITE);
		View view = mInflate.inflate(R.layout.item_comment, null);
		linear.addView(view);
		TextView reply = (TextView) view.findViewById(R.id.commentReply);
		reply.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The context is cast to Activity to call startActivityForResult, so this adapter
				// needs an Activity context. The result comes back to that activity with request
				// code 4.
				Intent intent = new Intent();
				intent.setClass(mContext, ReplyActivity.class);
				intent.putExtra("commentId", model.getUid());
				intent.putExtra("isAnonymity", model.getIsAnonymity());
				intent.putExtra("replyId", model.getReplyId());
				((Activity) mContext).startActivityForResult(intent, 4);
			}
		});

		ImageView commentAvator = (ImageView) view
				.findViewById(R.id.commentAvator);

		if (model.getAvatar() != null) {
			MainUtils.showImage(commentAvator, model.getAvatar(), true);
			
		} else {
			commentAvator.setImageResource(R.drawable.default_nick);
		}

		TextView commentTime = (TextView) view.findViewById(R.id.commentTime);
		commentTime.setText(model.getcTime());
		TextView commentName = (TextView) view.findViewById(R.id.commentName);
		commentName.setText(model.getUname());
		TextView commentContent = (TextView) view
				.findViewById(R.id.commentContent);
		commentContent.setText(model.getContent());
		final ArrayList<AVFile> imageList = model.getImages();

		// No strip is added when the image list is null or empty.
		if (imageList != null && imageList.size() > 0) {
			LinearLayout showLinear = new LinearLayout(mContext);
			showLinear.setOrientation(LinearLayout.HORIZONTAL);
			final int size = imageList.size();
			// The viewer's URL list keeps only entries whose file and URL are non-null, asking for
			// thumbnails at 500 by 500. The strip below loads 200 by 200 thumbnails.
			final ArrayList<String> strList = new ArrayList<String>();
			for (int i = 0; i < size; i++) {
				if(imageList.get(i)!=null&&imageList.get(i).getUrl()!=null){
					strList.add(imageList.get(i).getThumbnailUrl(true, 500, 500));
				}
			}

			for (int i = 0; i < imageList.size(); i++) {
				final ImageViewWithCircle image = new ImageViewWithCircle(
						mContext);
				// Three images share the width less 28dp. For example, with getWidth returning
				// 1080 and dp2px(28) returning 84, each side is (1080 - 84) / 3 = 332.
				int itemWidth = (MainUtils.getWidth(mContext) - MainUtils
						.dp2px(mContext, 28)) / 3;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						itemWidth, itemWidth);
				image.getImageView().setScaleType(ScaleType.CENTER_CROP);
				params.gravity = Gravity.CENTER;
				params.leftMargin = MainUtils.dp2px(mContext, 6);
				// Every image gets a 6dp left margin, and the third also gets a 6dp right margin.
				if (i == 2) {
					params.rightMargin = MainUtils.dp2px(mContext, 6);
				}
				image.setLayoutParams(params);
				// A copy of i is needed because the listener can capture only effectively final
				// locals.
				final int viewPagerPosition = i;
				// A null file or URL leaves the image unloaded, but the view is still added and
				// clickable.
				if (imageList.get(i) != null&&imageList.get(i).getUrl()!=null) {
					MainUtils.showImage(image,
							imageList.get(i).getThumbnailUrl(false, 200, 200),true);
				}
				image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(mContext, AlbumPagerActivity.class);
						intent.putExtra("images", strList);
						intent.putExtra("position", viewPagerPosition);
						// NEW_TASK lets startActivity work even from a context that is not an
						// Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
						
					}
				});
				showLinear.addView(image);
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Adds a 7dp gap between the image strip and whatever follows it.
			params.bottomMargin = MainUtils.dp2px(mContext, 7);
			linear.addView(showLinear, params);
		}
		ArrayList<ReplayModel> replayList = model.getReplay();
		// A null reply list adds nothing; an empty list still adds an empty list view.
		if (replayList != null) {
			ListViewForScrollView listView = new ListViewForScrollView(mContext);
			listView.setAdapter(new ReplyAdapter(mContext, replayList));
			linear.addView(listView);

		}

		return linear;
	}

}
