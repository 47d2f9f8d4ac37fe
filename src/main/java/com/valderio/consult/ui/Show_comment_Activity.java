/*
 * Shows the comments attached to one item, each with its replies. A background query fetches
 * ECComment records for aid, most recently updated first, with the author, installation and images
 * included. An AsyncTask then runs one blocking reply query per comment and converts everything
 * into CommentModel objects. The finished list is handed to CommentAdapter on the UI thread.
 * Comments with no user account are shown under a fixed placeholder name.
 */
package com.valderio.consult.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.obbevik.adapter.CommentAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.valderio.consult.R;
import com.valderio.consult.model.CommentModel;
import com.valderio.consult.model.ReplayModel;
import com.valderio.consult.utils.AVOSUtils;
import com.valderio.consult.view.ListViewForScrollView;
import com.valderio.consult.view.TitleRelativeLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class Show_comment_Activity extends Activity {
    private ListViewForScrollView commentList;
    private TitleRelativeLayout mTitleRelativeLayout;
    private String aid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_comment_);
        initView();
        // The title text is set at runtime, overriding whatever the layout defines.
        mTitleRelativeLayout.setText("评论回复");
        mTitleRelativeLayout.setImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        try{
            // The item id comes from the "aid" extra. A null getExtras() throws here and is logged
            // rather than crashing the screen.
            aid=getIntent().getExtras().getString("aid");
            if(aid!=null){
                loadComment();
            }
        }catch(Exception ex){
            Log.e("ShowComment","no access");
        }

        loadComment();
    }

    private void initView(){
        mTitleRelativeLayout=(TitleRelativeLayout)findViewById(R.id.show_title_bar);
        commentList=(ListViewForScrollView)findViewById(R.id.show_commentList);
        // The empty placeholder starts hidden and is added to the list's parent, which must be a
        // ViewGroup, so that it is in the view hierarchy; setEmptyView then switches it and the
        // list as the adapter's contents change.
        View emptyView= LayoutInflater.from(getApplication()).inflate(R.layout.empty_comment, null);
        emptyView.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
        ((ViewGroup) commentList.getParent()).addView(emptyView, params);
        commentList.setEmptyView(emptyView);
        // Image loading is paused while the list scrolls and while it flings, which reduces work
        // during fast movement.
        commentList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    private void loadComment(){
        // The list is declared final so the background task can fill it and onPostExecute can read
        // it; AsyncTask runs onPostExecute only after doInBackground has returned.
        final ArrayList<CommentModel> strList=new ArrayList<CommentModel>();
        AVQuery<AVObject> commentQuery=AVOSUtils.getQuery("ECComment");
        commentQuery.whereEqualTo("itemId",aid);
        commentQuery.orderByDescending("updatedAt");
        commentQuery.include("images");
        // The included pointers come back populated, so getAVObject("commentUser") and
        // getAVObject("installation") below return usable objects without another fetch.
        commentQuery.include("installation");
        commentQuery.include("commentUser");
        commentQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(final List<AVObject> list, AVException e) {
                if(e==null){
                    if(list!=null && list.size()>0){
                        // replyQuery.find() blocks, so the per-comment reply lookups must run off
                        // the UI thread. With N comments, N queries run one after another.
                        new AsyncTask<Void,Void,Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                for(AVObject object:list){
                                    CommentModel commentModel=new CommentModel();
                                    AVQuery<AVObject> replyQuery=AVQuery.getQuery("ECReply");
                                    replyQuery.include("from");
                                    replyQuery.include("fromInstallation");
                                    // The reply filter needs a pointer to the comment, so a
                                    // data-less ECComment is built from the objectId alone.
                                    replyQuery.whereEqualTo("mainComment",
                                            AVObject.createWithoutData("ECComment",object.getObjectId()));
                                    ArrayList<ReplayModel> replayList=new ArrayList<ReplayModel>();
                                    try {
                                        List<AVObject> replys=replyQuery.find();
                                        if(replys!=null && replys.size()>0){
                                            for(AVObject replay:replys){

                                                ReplayModel model= new ReplayModel();
                                                model.setContent(replay.getString("content"));
                                                AVUser user=(AVUser)replay.getAVObject("from");
                                                // A reply with no "from" user gets the same
                                                // placeholder name used for anonymous comments.
                                                if(user!=null) {
                                                    model.setFrom_name(user.getString("nickName"));
                                                }else{
                                                    model.setFrom_name("匿名用户");
                                                }
                                                replayList.add(model);
                                            }
                                            // setReplay is only called when at least one reply
                                            // exists, so a comment without replies keeps whatever
                                            // default CommentModel holds.
                                            commentModel.setReplay(replayList);
                                        }
                                    } catch (AVException e1) {
                                        e1.printStackTrace();
                                    }

                                    commentModel.setUid(object.getObjectId());
                                    AVUser user=(AVUser)object.getAVObject("commentUser");
                                    // For a signed-in author, replyId is the user's objectId and
                                    // the avatar URL is copied only when an avatar file exists.
                                    if(user!=null){

                                        commentModel.setUname(user.getString("nickName"));
                                        commentModel.setReplyId(user.getObjectId());
                                        commentModel.setIsAnonymity(false);
                                        if(user.getAVFile("avatar")!=null){
                                            commentModel.setAvatar(user.getAVFile("avatar").getUrl());
                                        }
                                    }else{
                                        // For an anonymous comment, replyId comes from the
                                        // installation when one was included; otherwise it stays
                                        // unset.
                                        commentModel.setIsAnonymity(true);
                                        AVInstallation install=(AVInstallation)object.getAVObject("installation");
                                        if(install!=null) {
                                            commentModel.setReplyId(install.getObjectId());
                                        }
                                        commentModel.setUname("匿名用户");

                                    }

                                    SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    // The display time is the creation time formatted as
                                    // "yyyy-MM-dd HH:mm:ss" in the device's default time zone,
                                    // although the query is sorted by updatedAt.
                                    commentModel.setcTime(sdf.format(object.getCreatedAt()));
                                    commentModel.setContent(object.getString("content"));
                                    if((ArrayList)object.getList("images")!=null){
                                        commentModel.setImages((ArrayList)object.getList("images"));
                                    }
                                    strList.add(commentModel);
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                // The adapter is created here on the UI thread, after every
                                // comment has been converted.
                                commentList.setAdapter(new CommentAdapter(Show_comment_Activity.this, strList));
                            }
                        }.execute();

                    }

                }
            }
        });
    }
}
