/*
 * Shows a vertical photo list for one backend record, chosen by whichever intent extra is present.
 * Exactly one of three loaders runs. Each one queries a different class by objectId with its
 * "images" file list included, turns every file into a 500 by 500 thumbnail URL and installs a
 * numbered list adapter. The loaders share the same adapter shape and the ViewHolder class. Query
 * errors surface as a toast, while missing records or empty image lists leave the list without an
 * adapter.
 */
package com.valderio.consult.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.valderio.consult.R;
import com.valderio.consult.adapter.TedoBaseAdapter;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.ImageViewWithProgress;
import com.valderio.consult.view.TitleRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class PhotoWallActivity extends BaseActivity {
    private ListView photoWall;
    private TitleRelativeLayout title_bar;
    private TitleRelativeLayout mTitleRelativeLayout;
    /**
     * These are record ids taken from the intent; at most one of them drives a query, checked in
     * the order sid, aid, storeId.
     */
    private String sid,aid,storeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photowall);
        // Views are bound first, so the loaders' callbacks can use photoWall.
        initView();
        try {
            sid=(String) getIntent().getExtras().get("sid");
            aid=(String)getIntent().getExtras().get("aid");
            storeId=(String)getIntent().getExtras().get("storeId");
            // The checks are ordered, so if several extras are set only the first non-null one is
            // used; if none are set, nothing is loaded.
            if(sid != null){
                loadSidData();
            }else if(aid!=null){
                loadAidData();
            }else if(storeId!=null){
                loadStoreData();
            }
        }catch (Exception ex){

        }
        // This is set after the try block, so the back action works even when reading extras
        // failed.
        mTitleRelativeLayout.setImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    /**
     * This loads images for the ECSponsor record whose objectId is sid. include("images") makes
     * the referenced files come back with the record, so getList returns usable AVFile objects
     * without a second fetch.
     */
    private void loadSidData(){
        AVQuery<AVObject> query=AVQuery.getQuery("ECSponsor");
        query.whereEqualTo("objectId", sid);
        query.include("images");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // A non-null exception goes to the toast branch; a successful query with no
                // matches does nothing.
                if(e==null){
                    if(list!=null && list.size()>0){
                        // Only the first match is used, since objectId identifies a single record.
                        List<AVFile> photoList=list.get(0).getList("images");
                        if(photoList!=null && photoList.size()>0){
                            int length=photoList.size();
                            ArrayList<String> strList=new ArrayList<String>();
                            for(int i=0;i<length;i++){
                                AVFile file=photoList.get(i);
                                // Each file becomes a thumbnail URL sized 500 by 500, and strList
                                // keeps the same order as the record's image list.
                                String imgUrl=file.getThumbnailUrl(true, 500, 500);
                                strList.add(imgUrl);
                            }
                            // The adapter is built inside the callback, so it is only set once
                            // data has arrived. The anonymous adapter reuses recycled rows through
                            // the ViewHolder stored in the view's tag.
                            photoWall.setAdapter(new TedoBaseAdapter<String>(getApplication(),strList) {
                                @Override
                                public View getItemView(int position, View convertView, ViewGroup parent) {
                                    View view=null;
                                    ViewHolder viewHolder=null;
                                    // A new row is inflated and its two child views are looked up
                                    // once; recycled rows skip the lookups by reading the holder
                                    // back from the tag.
                                    if(convertView == null){
                                        viewHolder=new ViewHolder();
                                        view=mInflate.inflate(R.layout.item_photowall,null);
                                        viewHolder.image=(ImageViewWithProgress)view.findViewById(R.id.showImage);
                                        viewHolder.text=(TextView)view.findViewById(R.id.showNum);
                                        view.setTag(viewHolder);
                                    }else{
                                        view=convertView;
                                        viewHolder=(ViewHolder)view.getTag();


                                    }
                                    // The label is one-based, so position 0 shows "NO.1" and
                                    // position 4 shows "NO.5".
                                    viewHolder.text.setText("NO."+(position+1));
                                    MainUtils.showImage(viewHolder.image, list.get(position),true);
                                    return view;
                                }


                            });
                        }
                    }
                }else{
                    MainUtils.showToast(getApplication(),e.getLocalizedMessage());
                }
            }
        });

    }

    /**
     * This follows the same flow as loadSidData, against the ECStore class keyed by storeId.
     */
    private void loadStoreData(){
        AVQuery<AVObject> query=AVQuery.getQuery("ECStore");
        query.whereEqualTo("objectId", storeId);
        query.include("images");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if(e==null){
                    if(list!=null && list.size()>0){
                        // The cast requires getList to return an ArrayList; any other List type
                        // throws ClassCastException inside the callback.
                        ArrayList<AVFile> photoList=(ArrayList<AVFile>) list.get(0).getList("images");
                        if(photoList!=null && photoList.size()>0){
                            int length=photoList.size();
                            ArrayList<String> strList=new ArrayList<String>();
                            for(int i=0;i<length;i++){
                                AVFile file=photoList.get(i);
                                String imgUrl=file.getThumbnailUrl(true, 500, 500);
                                strList.add(imgUrl);
                            }
                            // The adapter and row binding are identical to the ones in
                            // loadSidData.
                            photoWall.setAdapter(new TedoBaseAdapter<String>(getApplication(),strList) {
                                @Override
                                public View getItemView(int position, View convertView, ViewGroup parent) {
                                    View view=null;
                                    ViewHolder viewHolder=null;
                                    if(convertView == null){
                                        viewHolder=new ViewHolder();
                                        view=mInflate.inflate(R.layout.item_photowall,null);
                                        viewHolder.image=(ImageViewWithProgress)view.findViewById(R.id.showImage);
                                        viewHolder.text=(TextView)view.findViewById(R.id.showNum);
                                        view.setTag(viewHolder);
                                    }else{
                                        view=convertView;
                                        viewHolder=(ViewHolder)view.getTag();


                                    }
                                    viewHolder.text.setText("NO."+(position+1));
                                    MainUtils.showImage(viewHolder.image, list.get(position),true);
                                    return view;
                                }


                            });
                        }
                    }
                }else{
                    // Query failures are shown to the user as a toast with the exception's
                    // localized message.
                    MainUtils.showToast(getApplication(),e.getLocalizedMessage());
                }
            }
        });

    }

    /**
     * Same flow as loadSidData, but against ECActivityNew keyed by aid.
     */
    private void loadAidData(){
        AVQuery<AVObject> query=AVQuery.getQuery("ECActivityNew");
        query.whereEqualTo("objectId", aid);
        query.include("images");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if(e==null){
                    if(list!=null && list.size()>0){
                        // The same ArrayList cast rule applies here as in loadStoreData.
                        ArrayList<AVFile> photoList=(ArrayList<AVFile>) list.get(0).getList("images");
                        if(photoList!=null && photoList.size()>0){
                            int length=photoList.size();
                            ArrayList<String> strList=new ArrayList<String>();
                            for(int i=0;i<length;i++){
                                AVFile file=photoList.get(i);
                                String imgUrl=file.getThumbnailUrl(true, 500, 500);
                                strList.add(imgUrl);
                            }
                            photoWall.setAdapter(new TedoBaseAdapter<String>(getApplication(),strList) {
                                @Override
                                public View getItemView(int position, View convertView, ViewGroup parent) {
                                    View view=null;
                                    ViewHolder viewHolder=null;
                                    if(convertView == null){
                                        viewHolder=new ViewHolder();
                                        view=mInflate.inflate(R.layout.item_photowall,null);
                                        viewHolder.image=(ImageViewWithProgress)view.findViewById(R.id.showImage);
                                        viewHolder.text=(TextView)view.findViewById(R.id.showNum);
                                        view.setTag(viewHolder);
                                    }else{
                                        view=convertView;
                                        viewHolder=(ViewHolder)view.getTag();


                                    }
                                    viewHolder.text.setText("NO."+(position+1));
                                    MainUtils.showImage(viewHolder.image, list.get(position),true);
                                    return view;
                                }


                            });
                        }
                    }
                }else{
                    MainUtils.showToast(getApplication(),e.getLocalizedMessage());
                }
            }
        });

    }


    /**
     * Both title fields are bound to the same R.id.title_bar view, and mTitleRelativeLayout is the
     * one that gets the back listener.
     */
    private void initView(){
        photoWall= (ListView) findViewById(R.id.photoWall);
        title_bar=(TitleRelativeLayout)findViewById(R.id.title_bar);
        mTitleRelativeLayout=(TitleRelativeLayout)findViewById(R.id.title_bar);
    }
    /**
     * This caches the row's image and label views so getItemView does not repeat findViewById on
     * recycled rows.
     */
    private static class ViewHolder{
        public ImageViewWithProgress image;
        public TextView text;

    }


}
