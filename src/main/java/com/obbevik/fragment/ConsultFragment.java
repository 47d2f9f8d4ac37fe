/*
 * Loads ECActivityNew records from the cloud backend and shows the ones that have not ended as
 * image cards, reloading when a tab is tapped. initData shows a progress dialog and runs the
 * query. An AsyncTask then turns each record into an ActivityModel, drops ended ones and moves
 * topSetAble ones to the front. onPostExecute publishes the models to mActivityModel for
 * ActivityAdapter. The root view is cached across view destruction and reloads each time it is
 * returned again; tapping a card opens ShowActivity with the record's id.
 */
package com.obbevik.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.obbevik.R;
import com.obbevik.adapter.SponsorAdapter;
import com.obbevik.common.CommonMethod;
import com.obbevik.ui.IndexActivity;
import com.obbevik.ui.MoreSponsor;
import com.obbevik.ui.ShowActivity;
import com.liu.hz.view.HorizontalListView;
import com.valderio.consult.model.ActivityModel;
import com.valderio.consult.model.CollectModel;
import com.valderio.consult.model.SponsorModel;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows ECActivityNew entries under three tabs (market, arts, event). The intent's index decides the
 * category rule and whether the title bar shows.
 */
public class ConsultFragment extends Fragment implements View.OnClickListener {
    /**
     * One Intent is shared by "show more" and the item clicks; "show more" sets its own class, the
     * sponsor list.
     */
    private Intent intent;

    private HorizontalListView mHorizontalListView;
    private ListViewForScrollView mListView;
    private View rootView;
    /**
     * Written on the background thread for each record and read right after, so it only carries
     * the current record's flag.
     */
    private boolean topSetAble;
    private String strCounts;
    private boolean isLike = false;
    private boolean isLikeLoading = false;
    private RelativeLayout showMore;
    private ArrayList<CollectModel> collectList = new ArrayList<>();
    private ArrayList<SponsorModel> mSponsorModel;
    private SponsorAdapter mSponsorAdapter;
    private ArrayList<ActivityModel> mActivityModel;
    private ActivityAdapter mActivityAdapter;
    private LayoutInflater mInflater;
    private LinearLayout mScrollView;
    private ImageView mImageMarket, mImageArts, mImageEvent;
    private TextView mTextMarket, mTextArts, mTextEvent;
    private LinearLayout mlv_Arts, mlv_Event, mlv_Market;
    private int index;
    private Map<String, Boolean> setLikes;
    /**
     * Latest conversion task; a tab click cancels it, so a task still converting for the previous
     * tab ends in onCancelled instead of replacing the list.
     */
    private AsyncTask<Void, Void, Exception> asyncTask;
    private LinearLayout mlinear_titleBar;
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    break;
                case 3:
                    break;
            }
        }
    };

    private IndexActivity mActivity;
    private boolean isLikeing = false;

    public ConsultFragment() {
        intent = new Intent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Taken before the branch because the branch assigns rootView.
        boolean reused = rootView != null;
        if (rootView == null) {
            mInflater = inflater;
            // Called before the layout is inflated; here it only shows the dialog and starts the
            // query, and mListView is read later in onPostExecute.
            initData("全部", 0);
            rootView = inflater.inflate(R.layout.frgment_consult, null);
            mHorizontalListView = (HorizontalListView) rootView.findViewById(android.R.id.list);
            mListView = (ListViewForScrollView) rootView
                    .findViewById(R.id.consult_list);
            mScrollView = (LinearLayout) rootView.findViewById(R.id.mScrollView);
            showMore = (RelativeLayout) rootView.findViewById(R.id.showMore);
            mImageMarket = (ImageView) rootView.findViewById(R.id.mImageMarket);
            mImageArts = (ImageView) rootView.findViewById(R.id.mImageArts);
            mImageEvent = (ImageView) rootView.findViewById(R.id.mImageEvent);
            mTextMarket = (TextView) rootView.findViewById(R.id.mTextMarket);
            mTextArts = (TextView) rootView.findViewById(R.id.mTextArts);
            mTextEvent = (TextView) rootView.findViewById(R.id.mTextEvent);
            mlv_Arts = (LinearLayout) rootView.findViewById(R.id.mlv_Arts);
            mlv_Event = (LinearLayout) rootView.findViewById(R.id.mlv_Event);
            mlv_Market = (LinearLayout) rootView.findViewById(R.id.mlv_Market);

            mlinear_titleBar = (LinearLayout) rootView.findViewById(R.id.mlinear_titleBar);

            mlv_Market.setOnClickListener(this);
            mlv_Event.setOnClickListener(this);
            mlv_Arts.setOnClickListener(this);
            // Market is highlighted at start to match initData with detailCate 0 above.
            mImageMarket.setImageResource(R.drawable.shoplogo_market_bk);
            mTextMarket.setTextColor(Color.parseColor("#ff0000"));

            showMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent.setClass(getActivity(), MoreSponsor.class);
                    startActivity(intent);
                }
            });
            // Posted so the scroll reset runs after the view has been attached and laid out.
            mScrollView.post(new Runnable() {
                @Override
                public void run() {
                    mScrollView.scrollTo(0, 0);
                }
            });
            if (getActivity() != null) {
                index = getActivity().getIntent().getExtras().getInt("index");
                if (index == 0) {
                    mlinear_titleBar.setVisibility(View.VISIBLE);
                } else if (index == 1) {
                    mlinear_titleBar.setVisibility(View.GONE);
                }
            }

        }

        // Reloads when the cached view is returned.
        if (reused && getActivity() != null) {
            initData("全部", 0);
        }

        return rootView;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mlv_Market) {
            setShopLog();
            mImageMarket.setImageResource(R.drawable.shoplogo_market_bk);
            mTextMarket.setTextColor(Color.parseColor("#ff0000"));
            if (asyncTask != null) {
                asyncTask.cancel(true);
            }
            initData("全部", 0);
        } else if (v.getId() == R.id.mlv_Arts) {
            setShopLog();
            mImageArts.setImageResource(R.drawable.shoplogo_arts_bk);
            mTextArts.setTextColor(Color.parseColor("#ff0000"));
            if (asyncTask != null) {
                asyncTask.cancel(true);
            }
            initData("全部", 1);
        } else if (v.getId() == R.id.mlv_Event) {
            setShopLog();
            mImageEvent.setImageResource(R.drawable.shoplogo_event_bk);
            mTextEvent.setTextColor(Color.parseColor("#ff0000"));
            if (asyncTask != null) {
                asyncTask.cancel(true);
            }

            initData("全部", 2);
        }
    }

    /**
     * Puts all three tab icons and labels back to their unselected look; callers then highlight
     * one tab.
     */
    public void setShopLog() {
        mImageMarket.setImageResource(R.drawable.shoplogo_market);
        mImageArts.setImageResource(R.drawable.shoplogo_arts);
        mImageEvent.setImageResource(R.drawable.shoplogo_event);
        mTextMarket.setTextColor(Color.parseColor("#adadad"));
        mTextArts.setTextColor(Color.parseColor("#adadad"));
        mTextEvent.setTextColor(Color.parseColor("#adadad"));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached view would still have this parent when onCreateView returns it again, so it
        // is detached here.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        parent.removeView(rootView);
    }


    /**
     * Kept in each row's tag so recycled rows skip the view lookups; ActivityAdapter fills only
     * image and name.
     */
    private static class ViewHolder {
        public ImageView image;
        public TextView name;
        public ImageView imageView;
        public ImageView item_consult_likes;
        public ImageView item_consult_message;
        public ImageView item_consult_share;
        public TextView item_text_likes;
        public TextView item_text_message;
        public TextView local;
        public TextView time;
    }

    /**
     * Reads mActivityModel directly at call time, so it is only notified after onPostExecute has
     * replaced that field on the UI thread.
     */
    private class ActivityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mActivityModel.size();
        }

        @Override
        public Object getItem(int position) {
            return mActivityModel.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ActivityModel model = mActivityModel.get(position);
            ViewHolder viewHolder;
            // New rows get a full-width image with a fixed 180dp height; recycled rows keep those
            // params and only get new text, image and click listener.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_consultnew, null);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.item_image);
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        MainUtils.dp2px(getActivity(), 180));
                ll.leftMargin = MainUtils.dp2px(getActivity(), 0);
                ll.rightMargin = MainUtils.dp2px(getActivity(), 0);
                viewHolder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                viewHolder.image.setBackgroundColor(Color.WHITE);
                viewHolder.image.setLayoutParams(ll);
                viewHolder.name = (TextView) convertView.findViewById(R.id.mText_marketName);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.name.setText(model.getAct_name());
            MainUtils.showImage(viewHolder.image, model.getAct_logo(), true);

            // Set on every bind so a recycled row opens the id of its current model, not the one
            // it was first built for.
            viewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent.setClass(getActivity(), ShowActivity.class);
                    intent.putExtra("aid", model.getAid());
                    // The index extra is passed on from the host activity's own intent.
                    intent.putExtra("index", getActivity().getIntent().getExtras().getInt("index"));
                    getActivity().startActivity(intent);
                }
            });
            return convertView;
        }
    }


    private void initData(final String city, final int detailCate) {
        // Thumbnail size is the screen width by 165dp, captured as finals so the background task
        // can use them.
        final int thumbWidth = MainUtils.getWidth(getActivity());
        final int thumbHeight = MainUtils.dp2px(getActivity(), 165);
        final Dialog dialog = CommonMethod.showMyDialog(getActivity());
        dialog.show();
        AVQuery<AVObject> assnQuery = AVQuery.getQuery("ECActivityNew");
        assnQuery.include("city");

        // Index 0: detailCate 1 keeps only detailCate 1, detailCate 0 keeps everything except
        // detailCate 1, and 2 adds no detailCate filter; all three exclude mainCate 1. Index 1
        // keeps only mainCate 1 and ignores detailCate.
        if (getActivity().getIntent().getExtras().getInt("index") == 0) {
            if (detailCate == 1) {
                assnQuery.whereEqualTo("detailCate", detailCate);
            } else if (detailCate == 0) {
                assnQuery.whereNotEqualTo("detailCate", 1);
            }

            assnQuery.whereNotEqualTo("mainCate", 1);
        } else if (getActivity().getIntent().getExtras().getInt("index") == 1) {

            assnQuery.whereEqualTo("mainCate", 1);
        }

        // Soonest-ending records come first; topSetAble records are then moved ahead of this
        // order.
        assnQuery.orderByAscending("endDate");
        assnQuery.findInBackground(new FindCallback() {
            @Override
            public void done(final List list, AVException e) {

                if (e == null) {

                    if (list != null && list.size() > 0) {
                        setLikes = new HashMap<String, Boolean>();
                        final ArrayList<ActivityModel> models = new ArrayList<ActivityModel>();
                        final int count = list.size();

                        // Conversion runs off the UI thread; models is built here and only reaches
                        // mActivityModel in onPostExecute.
                        asyncTask = new AsyncTask<Void, Void, Exception>() {
                            @Override
                            protected Exception doInBackground(Void... voids) {
                                for (int i = 0; i < count; i++) {
                                    final AVObject avObject = (AVObject) list.get(i);
                                    ActivityModel model = new ActivityModel();

                                    // endDate is in seconds; only activities that have not ended yet are kept
                                    if (!TextUtils.isEmpty(avObject.getString("endDate"))
                                            && Long.parseLong(avObject.getString("endDate")) * 1000 > System.currentTimeMillis()) {
                                        model.setAct_begin(MainUtils.getStrTime(avObject.getString("beginDate")));
                                        model.setAct_end(MainUtils.getStrTime(avObject.getString("endDate")));
                                        model.setAid(avObject.getObjectId());
                                        if (avObject.getAVFile("thumb") != null) {
                                            model.setAct_logo(avObject.getAVFile("thumb").getThumbnailUrl(true, thumbWidth, thumbHeight));
                                        }
                                        if (avObject.getString("name") != null)
                                            model.setAct_name(avObject.getString("name"));
                                        if (avObject.getString("address") != null)
                                            model.setAct_addr(avObject.getString("address"));

                                        // Each pinned record is inserted at index 0, so pinned
                                        // records end up in reverse endDate order ahead of the
                                        // rest: pinned A then pinned B gives B, A, then the
                                        // others.
                                        topSetAble = avObject.getBoolean("topSetAble");
                                        if (topSetAble) {
                                            models.add(0, model);
                                        } else {
                                            models.add(model);
                                        }
                                    }
                                }

                                return null;
                            }
                            @Override
                            protected void onPostExecute(Exception e) {
                                super.onPostExecute(e);
                                // The dialog is dismissed on every path: here, in onCancelled, on
                                // an empty result and on a query error.
                                dialog.dismiss();
                                if ( e == null) {
                                    mActivityModel = models;
                                    // The adapter is created once; later loads only notify it, so
                                    // the list keeps the same adapter instance.
                                    if (mActivityAdapter == null) {
                                        mActivityAdapter = new ActivityAdapter();
                                        mListView.setAdapter(mActivityAdapter);
                                    } else {
                                        mActivityAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    MainUtils.showToast(getActivity(), e.getLocalizedMessage());
                                }
                            }


                            @Override
                            protected void onCancelled() {
                                dialog.dismiss();
                            }
                        };
                        asyncTask.execute();
                    } else {
                        // An empty result closes the dialog but leaves the previous list on
                        // screen, since mActivityModel is not replaced.
                        dialog.dismiss();
                    }

                } else {
                    dialog.dismiss();


                    // Error code 107 gets its own message; any other code gets the generic retry
                    // message.
                    if (e.getCode() == 107) {
                        MainUtils.showToast(getActivity(), "网络异常");
                    } else {
                        MainUtils.showToast(getActivity(), "加载失败，请重试！");
                    }
                }
            }
        }
        );
    }


    private String mergeTime(String act_begin, String act_end) {
        if (act_begin != null && act_end != null) {
            return act_begin + " - " + act_end;
        } else {
            return null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page that onResume starts under the same name.
        AVAnalytics.onFragmentEnd("my-list-fragment");

    }

    @Override
    public void onResume() {
        super.onResume();
        AVAnalytics.onFragmentStart("my-list-fragment");

    }
}
