/*
 * Shows flash-sale goods, each with a live countdown. loadData fetches ECFlashGood records with
 * their linked good, keeps each good ending less than TIME_SHOW from now as a NewFlashModel, then
 * starts a one-second Timer and installs the list adapter. Each Timer tick reaches handler as
 * message 0, and handler runs setTopTime on the main thread to lower every model's count and
 * redraw the digit images of visible rows. newFlashModels is shared by the adapter, setTopTime and
 * the row click handlers, and onDestroy stops the ticks.
 */
package com.obbevik.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.obbevik.R;
import com.obbevik.common.StringUtils;
import com.valderio.consult.adapter.TedoBaseAdapter;
import com.valderio.consult.model.NewFlashModel;
import com.valderio.consult.ui.BaseActivity;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.TitleRelativeLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FlashActivity extends BaseActivity{
	private ListView mFlashList;

	private TitleRelativeLayout mFlashTitleBar;// 标题条

	private Button item_Flash_Button;
	
	private Date dateOne;

	private Date dateTwo;

	/**
	 * Window in milliseconds: 3 days is 259,200,000, which still fits the int product before it
	 * widens to long. Only goods ending within this window get a row.
	 */
	public static long TIME_SHOW = 3*24*60*60*1000;

	/**
	 * Built in loadData, then read by index in the adapter, setTopTime and row clicks, so a list
	 * position and a model index refer to the same good.
	 */
	private ArrayList<NewFlashModel> newFlashModels;

	private Timer mTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flash);
		ini();
		mFlashTitleBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loadData();

	}

	@Override
	protected void onDestroy() {
		// Stops the ticks and discards queued ones so setTopTime never runs against views of a
		// destroyed activity; mTimer stays null until loadData has received a non-empty result.
		if (mTimer != null) {
			mTimer.cancel();
		}
		handler.removeMessages(0);
		super.onDestroy();
	}

	/**
	 * Returns dateTwo minus dateOne in milliseconds, negative when dateTwo is earlier; both must
	 * be non-null or getTime throws. With now at 10:00 and an end at 11:00 the result is
	 * 3,600,000.
	 */
	public long calculateTime(Date dateOne, Date dateTwo) {
		long timeOne = dateOne.getTime();
		long timeTwo = dateTwo.getTime();
		long differTime = timeTwo - timeOne;
		return differTime;
	}

	/**
	 * Created with the activity on the main thread, so its messages run there; what 0 is the only
	 * code it acts on.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				setTopTime();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Each tick takes one second off every model's count, stopping at zero, then redraws the digits of rows that
	 * have a visible child view. Days are folded into hours: 183,845,000 ms is 2 d 3 h 4 min 5 s
	 * and shows as 51:04:05. Counts start below TIME_SHOW (72 h), so the hour stays two digits.
	 */
	public void setTopTime() {
		// Every model is lowered whether or not its row is shown, so a row scrolled back into view
		// picks up its current count on the next tick.
		int length = newFlashModels.size();
		for (int i = 0; i < length; i++) {
			NewFlashModel model = newFlashModels.get(i);
			long time = model.getCount();
			time = time - 1000;
			// Clamping holds a finished countdown at 00:00:00; a negative time would give negative
			// digit indexes into times.
			if (time < 0) {
				time = 0;
			}
			model.setCount(time);
			long day = time / (24 * 60 * 60 * 1000);
			long hour = (time - day * 24 * 60 * 60 * 1000) / (60 * 60 * 1000);
			long minute = (time - day * 24 * 60 * 60 * 1000 - hour * 60 * 60
					* 1000)
					/ (60 * 1000);
			long second = (time - day * 24 * 60 * 60 * 1000 - hour * 60 * 60
					* 1000 - minute * 60 * 1000)
					/ 1000;

			hour = hour + day * 24;

			// Adapter position i maps to child i minus the first visible position: with rows 3
			// onward shown, model 5 is child 2. Off-screen positions give an out-of-range index,
			// for which getChildAt returns null.
			View view = mFlashList.getChildAt(i - mFlashList.getFirstVisiblePosition());
			if(view!=null&&view.getVisibility()==View.VISIBLE){
			ImageView item_hh1 = (ImageView) view
					.findViewById(R.id.item_hh1);
			ImageView item_hh2 = (ImageView) view
					.findViewById(R.id.item_hh2);
			ImageView item_mm1 = (ImageView) view
					.findViewById(R.id.item_mm1);
			ImageView item_mm2 = (ImageView) view
					.findViewById(R.id.item_mm2);
			ImageView item_ss1 = (ImageView) view
					.findViewById(R.id.item_ss1);
			ImageView item_ss2 = (ImageView) view
					.findViewById(R.id.item_ss2);

			// Each digit picks its drawable from times, so hour must stay below 100 for hour / 10
			// to be a single digit.
			item_hh1.setImageResource(times[(int) (hour / 10)]);
			item_hh2.setImageResource(times[(int) (hour % 10)]);
			item_mm1.setImageResource(times[(int) (minute / 10)]);
			item_mm2.setImageResource(times[(int) (minute % 10)]);
			item_ss1.setImageResource(times[(int) (second / 10)]);
			item_ss2.setImageResource(times[(int) (second % 10)]);
			}
		}
	}

	public void ini() {
		mFlashTitleBar = (TitleRelativeLayout) findViewById(R.id.mFlashTitleBar);
		mFlashList = (ListView) findViewById(R.id.mFlashGrid);
	}

	/**
	 * Ticks at once and then every 1000 ms on the Timer's own thread, which must not touch views,
	 * so each tick only posts message 0 to handler.
	 */
	private void startTime() {
		Timer time = new Timer();
		mTimer = time;
		time.schedule(new TimerTask() {

			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}, 0, 1000);
	}
	
	private int times[] = { R.drawable.digit_0, R.drawable.digit_1, R.drawable.digit_2, R.drawable.digit_3, R.drawable.digit_4, R.drawable.digit_5, R.drawable.digit_6, R.drawable.digit_7, R.drawable.digit_8, R.drawable.digit_9 };

	/**
	 * Row subviews found once when a row is inflated and kept as its tag, so recycled rows skip
	 * findViewById.
	 */
	private static class ViewHolder {
		TextView name;

		TextView price,sellPrice,time;

		ImageView image,item_hh1,item_hh2,item_mm1,item_mm2,item_ss1,item_ss2;
	}

	public void loadData() {
		// Newest sort values come first; include makes the linked good arrive with each record, so
		// getAVObject("good") needs no further fetch.
		AVQuery<AVObject> mQuery = AVQuery.getQuery("ECFlashGood");
		mQuery.orderByDescending("sort");
		mQuery.include("good");
		mQuery.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> list, AVException e) {
				// On a null or empty result nothing is shown and no Timer starts.
				if (e == null) {
					if (list != null && list.size() > 0) {
						newFlashModels = new ArrayList<NewFlashModel>();
						for (AVObject object : list) {
							if (object.getAVObject("good") == null) {
								continue;
							}
							NewFlashModel embody = new NewFlashModel();
							if (object.getAVObject("good").getAVFile("goodsBanner") != null) {
								embody.setFlashBanner(object.getAVObject("good")
										.getAVFile("goodsBanner").getUrl());
							}
							embody.setFlashName(object.getAVObject("good")
									.getString("name"));
							embody.setFlashPrice(StringUtils
									.setDoublePrice(object.getAVObject("good")
											.getDouble("flashPrice")));
							embody.setFlashsellPrice(StringUtils
									.setDoublePrice(object.getAVObject("good")
											.getDouble("price")));
							embody.setFlashId(object.getAVObject("good")
									.getObjectId());
							if (object.getAVObject("good") != null) {
								embody.setStoreId(object.getAVObject("good")
										.getAVObject("store").getObjectId());
							}
							dateOne = object.getAVObject("good").getDate(
									"flashStartTime");
							dateTwo = object.getAVObject("good").getDate(
									"flashEndTime");

							// Keeps goods that end after now and within TIME_SHOW. An end 2 days
							// away leaves 172,800,000 ms and is kept; 4 days away leaves
							// 345,600,000 and is dropped, as is any end already past.
							if (calculateTime(new Date(), dateTwo) > 0) {

								if (calculateTime(new Date(), dateTwo) < TIME_SHOW) {
									embody.setCount(calculateTime(new Date(),
											dateTwo));
									newFlashModels.add(embody);
								}
							}
						}
						// The Timer starts before the adapter is set, so early ticks find no child
						// rows and redraw nothing.
						startTime();
						mFlashList.setAdapter(new TedoBaseAdapter<NewFlashModel>(
								FlashActivity.this, newFlashModels) {
							@Override
							public View getItemView(final int position,
									View convertView, ViewGroup parent) {

								ViewHolder viewHolder;
								if (convertView == null) {
									viewHolder = new ViewHolder();
									convertView = mInflate.inflate(R.layout.item_flash, null);

									viewHolder.image = (ImageView) convertView
											.findViewById(R.id.item_Flash_Image);
									viewHolder.name = (TextView) convertView
											.findViewById(R.id.item_Flash_Name);
									viewHolder.price = (TextView) convertView
											.findViewById(R.id.item_Flash_Price);
									viewHolder.sellPrice = (TextView) convertView
											.findViewById(R.id.item_Flash_sellPrice);
									viewHolder.time = (TextView) convertView
											.findViewById(R.id.item_Flash_Time);
									convertView.setTag(viewHolder);
								} else {
									viewHolder = (ViewHolder) convertView.getTag();
								}
								// The button is looked up on every call, reused rows included, and
								// gets a new listener bound to this position.
								item_Flash_Button = (Button) convertView.findViewById(R.id.item_Flash_Button);
								viewHolder.name.setText(newFlashModels
										.get(position).getFlashName());
								viewHolder.price.setText(""+newFlashModels
										.get(position).getFlashPrice());
								viewHolder.sellPrice.setText(""+newFlashModels
										.get(position).getFlashsellPrice());
								viewHolder.time.setText(newFlashModels
										.get(position).getFlashTime());
								viewHolder.sellPrice.getPaint().setFlags(
										Paint.STRIKE_THRU_TEXT_FLAG);//添加中划线
								MainUtils.showImage(viewHolder.image,
										newFlashModels.get(position)
												.getFlashBanner(), true);
								// Opens ShopActivity for this row's good, passing its id as gid
								// and its store's id as storeId.
								item_Flash_Button.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Intent intent = new Intent();
							  			   intent.setClass(FlashActivity.this, ShopActivity.class);
							  			   intent.putExtra("gid", newFlashModels.get(position).getFlashId());
							  			   intent.putExtra("storeId", newFlashModels.get(position).getStoreId());
							  			   startActivity(intent);
									}
								});
								return convertView;
							}
						});
					}
				} else if (e != null) {

					// A query error only shows its localized message, and the list stays empty.
					MainUtils.showToast(FlashActivity.this.getApplication(),
							e.getLocalizedMessage());
				}

			}
		});
	}
}
