/*
 * Lists the category records of the "JYCate" class, sorted by "sort" descending, and returns the
 * one the user taps. The query runs asynchronously on load, and any rows it returns are bound
 * through CateAdapter. Tapping a row puts the category name under "data" and its object id under
 * "dataId", sets result code 200 and finishes. EditPublishActivity02 and MainCateOneActivity open
 * this screen with request 200 and read those keys.
 */
package com.obbevik.ui.publish;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.obbevik.R;
import com.obbevik.item.JYCateNewModel;
import com.valderio.consult.adapter.TedoBaseAdapter;
import com.valderio.consult.ui.BaseActivity;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.TitleRelativeLayoutNewLeft;

import java.util.List;

public class MainCateActivity extends BaseActivity {

    private ListView                     listMainCate;
    private TitleRelativeLayoutNewLeft      titleReleaseBar;
    private String  mainCate;
    private int cateType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_cate);

        listMainCate = (ListView) findViewById(R.id.listMainCate);
        titleReleaseBar = (TitleRelativeLayoutNewLeft) findViewById(R.id.titleReleaseBar);
        titleReleaseBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadData();
    }

    private void loadData() {
        AVQuery<JYCateNewModel> query = AVQuery.getQuery("JYCate");
        query.orderByDescending("sort");
        // The callback runs when the query completes. An empty result with no error leaves the
        // list blank and shows no message.
        query.findInBackground(new FindCallback<JYCateNewModel>() {

            @Override
            public void done(List<JYCateNewModel> list, AVException exception) {
                if (exception == null && list != null && list.size() > 0) {
                    listMainCate.setAdapter(new CateAdapter(getApplication(), list));
                } else if (exception != null) {
                    MainUtils.showToast(getApplication(), exception.getMessage());
                }
            }

        });
    }

    /**
     * Builds the category rows; the list and context fields come from TedoBaseAdapter.
     */
    public class CateAdapter extends TedoBaseAdapter<JYCateNewModel> {

        public CateAdapter(Context context, List<JYCateNewModel> cates) {
            super(context, cates);
        }

        @Override
        public View getItemView(final int position, View itemView, ViewGroup parent) {
            // The view lookups and the click listener are redone on every call, so a recycled row
            // always carries the listener for its current position.
            final ViewHolder viewHolder = new ViewHolder();
            if (itemView == null) {
                itemView = LayoutInflater.from(context).inflate(R.layout.item_city02, null);
            }
            viewHolder.name = (TextView) itemView.findViewById(R.id.cityName);
            viewHolder.mCityCommit=(RelativeLayout) itemView.findViewById(R.id.mCityCommit);
            itemView.setTag(viewHolder);
            viewHolder.name.setText(list.get(position).getCateName());
            viewHolder.mCityCommit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The name sent back is the row's displayed text, trimmed, rather than a value
                    // read from the model.
                    intent.putExtra("data", viewHolder.name.getText().toString().trim());
                    intent.putExtra("dataId", list.get(position).getObjectId());
                    // Result code 200 is non-zero, so callers that ignore code 0 accept it.
                    setResult(200, intent);
                    finish();
                }
            });

            return itemView;
        }
    }

    /**
     * Holds the views of one row.
     */
    private static class ViewHolder {
        TextView name;
        RelativeLayout mCityCommit;
        TextView cateObjectId;

    }
}
