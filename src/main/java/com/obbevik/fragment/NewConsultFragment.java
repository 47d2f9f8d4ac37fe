/*
 * Shows a pull-to-refresh list of activities from the "ECActivityNew" class, earliest "endDate"
 * first. initView wires up the PtrClassicFrameLayout and triggers one automatic refresh. Each
 * refresh, whether pulled or automatic, calls updateData, which queries in the background. Its
 * callback closes the refresh header and, on success, installs a new ActivityAdapter over the
 * returned objects. Tapping a row's image opens ShowActivity for that activity. The view and the
 * inflater kept in mInflate are created once and reused across view rebuilds, and both adapters
 * inflate their rows through mInflate.
 */
package com.obbevik.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.obbevik.R;
import com.obbevik.common.ViewHolder;
import com.obbevik.ui.ShowActivity;
import com.valderio.consult.adapter.TedoBaseAdapter;
import com.valderio.consult.model.ActivityModel;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.ScollerListView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class NewConsultFragment extends Fragment {
    private ScollerListView listView;
    /**
     * Set in onCreateView before initView runs, so it is ready before any adapter asks for rows.
     */
    public LayoutInflater mInflate;
    private PtrClassicFrameLayout mPtrFrame;

    private ArrayList<ActivityModel> mActivityModel;
    private ActivityAdapterNew mActivityAdapter;
    private View rootView;

    private boolean topSetAble;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            mInflate = inflater;
            rootView = inflater.inflate(R.layout.frgment_new_consult, null);
            if (getActivity() != null) {
                initView();
            }
        }
        return rootView;
    }

    private void initView() {
        listView = (ScollerListView) rootView.findViewById(R.id.rotate_header_grid_view);

        mPtrFrame = (PtrClassicFrameLayout) rootView.findViewById(R.id.rotate_header_grid_view_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                updateData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull may start only when the library's default check allows the content to be
                // pulled down.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        // A resistance of 1.7 damps the drag, and the header must be pulled to 1.8 times its
        // height to trigger a refresh.
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.8f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        // With pull-to-refresh off, the refresh fires on release rather than as soon as the
        // threshold is crossed; the header stays visible while the load runs.
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        // About 100 ms after setup, the frame refreshes by itself; that calls onRefreshBegin and
        // so starts the first load without a pull.
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 100);
    }

    private void updateData() {
        final String time = System.currentTimeMillis() / 1000 + "";
        AVQuery<AVObject> query = AVQuery.getQuery("ECActivityNew");
        query.orderByAscending("endDate");

        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> avObjects, AVException e) {
                // Called on success and failure alike, so the refresh header always closes. After
                // a failure the list keeps its previous adapter.
                mPtrFrame.refreshComplete();
                if (e == null) {
                    // Each success installs a fresh adapter over the new result list rather than
                    // updating the old one.
                    listView.setAdapter(new ActivityAdapter(getActivity(), avObjects));
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((ViewGroup) rootView.getParent()).removeView(rootView);
    }

    /**
     * Builds rows from the ActivityModel entries in mActivityModel, using each model's logo, name
     * and aid instead of raw server objects.
     */
    private class ActivityAdapterNew extends BaseAdapter {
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

            if (convertView == null) {
                convertView = mInflate.inflate(R.layout.item_new_consult, null);
            }

            // the first item is shown twice as tall as the others
            if (position == 0) {
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, MainUtils.dp2px(getActivity(), 240));
                convertView.setLayoutParams(layoutParams);
            } else if (convertView.getLayoutParams() == null || convertView.getLayoutParams().height != MainUtils.dp2px(getActivity(), 120)) {
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, MainUtils.dp2px(getActivity(), 120));
                convertView.setLayoutParams(layoutParams);
            }

            ImageView imageView = (ImageView) ViewHolder.findViewById(convertView, R.id.imageView);
            MainUtils.showImage(imageView, model.getAct_logo(), true);

            TextView textView = (TextView) ViewHolder.findViewById(convertView, R.id.textView);
            textView.setText(model.getAct_name());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ShowActivity.class);
                    // ShowActivity receives the activity id as "aid" and a fixed index of 1.
                    intent.putExtra("aid", model.getAid());
                    intent.putExtra("index", 1);
                    getActivity().startActivity(intent);
                }
            });

            return convertView;
        }
    }

    private class ActivityAdapter extends TedoBaseAdapter<AVObject> {
        /**
         * Hands the server objects straight to TedoBaseAdapter, which exposes them as list.
         */
        public ActivityAdapter(Context context, List list) {
            super(context, list);
        }

        @Override
        public View getItemView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflate.inflate(R.layout.item_new_consult, null);
            }

            // the first item is shown twice as tall as the others
            if (position == 0) {
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, MainUtils.dp2px(getActivity(), 240));
                convertView.setLayoutParams(layoutParams);
            } else if (convertView.getLayoutParams() == null || convertView.getLayoutParams().height != MainUtils.dp2px(getActivity(), 120)) {
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, MainUtils.dp2px(getActivity(), 120));
                convertView.setLayoutParams(layoutParams);
            }

            ImageView imageView = (ImageView) ViewHolder.findViewById(convertView, R.id.imageView);
            // A row without a "thumb" file shows no image.
            AVFile thumb = list.get(position).getAVFile("thumb");
            if (thumb != null) {
                MainUtils.showImage(imageView, thumb.getUrl(), true);
            } else {
                imageView.setImageDrawable(null);
            }

            TextView textView = (TextView) ViewHolder.findViewById(convertView, R.id.textView);
            textView.setText(list.get(position).getString("name"));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ShowActivity.class);
                    // list.get(position) is read at click time; this adapter's list is never
                    // replaced after the adapter is built, so the tap opens the row that was
                    // shown.
                    intent.putExtra("aid", list.get(position).getObjectId());
                    intent.putExtra("index", 1);
                    getActivity().startActivity(intent);
                }
            });

            return convertView;
        }
    }

}
