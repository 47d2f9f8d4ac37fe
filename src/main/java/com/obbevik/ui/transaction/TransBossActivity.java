/*
 * Shows one user's second-hand market page: their listed goods in a grid and, on two other tabs,
 * the people they follow and the people who follow them. onCreate wires the views and tab
 * listeners, sizes the tab underline, then calls loadData. loadData fetches the user and goods on
 * an AsyncTask while three cloud queries fill the followee, follower and signed-in-user followee
 * lists, each on its own. Tab clicks go through slideLine, which animates the underline and,
 * through loadData(int), swaps the grid or list and installs a fresh adapter over the shared
 * lists. Follow buttons in both list adapters send the request through isFollow(String, boolean)
 * and keep myFolloweeList in step, so labels stay right when rows are bound again.
 */
package com.obbevik.ui.transaction;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FollowCallback;
import com.obbevik.R;
import com.obbevik.common.CommonMethod;
import com.obbevik.common.StringUtils;
import com.obbevik.item.JYGoodsModel;
import com.obbevik.item.MyUser;
import com.obbevik.ui.MessageActivity;
import com.valderio.consult.adapter.TedoBaseAdapter;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.CircleImageView;
import com.valderio.consult.view.TitleRelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 交易市场进入个人闲置市场
 */
public class TransBossActivity extends Activity implements View.OnClickListener {

    private TitleRelativeLayout myTitleBar;
    private TextView sellingNum, selledNum;
    private GridView grid_Shop;
    private ListView listView;
    private TextView focusNum; // 关注人数
    private TextView followNum;
    private LinearLayout slideLine;
    private RelativeLayout click_Next;
    private CircleImageView userAvatar;
    private TextView nickname;
    private LinearLayout time_play;
    /**
     * The viewed user's _User record, set on the background thread in loadData and read in
     * onPostExecute for the avatar and nickname; it is null until that fetch finishes.
     */
    private AVObject user;
    private ScrollView scrollView;
    /**
     * Index of the selected tab: 0 for goods, 1 for followees, 2 for followers, matching the
     * position passed to slideLine.
     */
    private int currentPosition = 0;
    /**
     * Filled on the AsyncTask's background thread and read on the UI thread afterwards, in
     * onPostExecute and whenever the goods tab is chosen again.
     */
    private List<JYGoodsModel> goodsList = new ArrayList<>();
    /**
     * People the viewed user follows, and below it the viewed user's followers. Each is filled
     * only when its query succeeds, and the tab adapters are built over these lists only when
     * their tab is chosen.
     */
    private List<MyUser> followeeList = new ArrayList<>();
    private List<MyUser> followerList = new ArrayList<>();
    /**
     * Users the signed-in user follows; every follow row's label is read from this list.
     */
    private List<MyUser> myFolloweeList = new ArrayList<>();
    private LinearLayout one, two, three, four;
    private CircleImageView ivavator;

    private TextView mEnter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trans_boss);
        listView = (ListView) findViewById(R.id.listView);
        grid_Shop = (GridView) findViewById(R.id.grid_Shop);
        mEnter = (TextView)findViewById(R.id.mEnter);

        // The enter button only shows a toast saying the feature is not open yet.
        mEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainUtils.showToast(getApplication(),"暂时没有开通");
            }
        });

        time_play = (LinearLayout) findViewById(R.id.time_play);
        click_Next = (RelativeLayout) findViewById(R.id.click_Next);

        four = (LinearLayout) findViewById(R.id.four);
        followNum = (TextView) findViewById(R.id.followNum);
        three = (LinearLayout) findViewById(R.id.three);
        focusNum = (TextView) findViewById(R.id.focusNum);
        two = (LinearLayout) findViewById(R.id.two);
        selledNum = (TextView) findViewById(R.id.selledNum);
        userAvatar = (CircleImageView) findViewById(R.id.userAvatar);
        slideLine = (LinearLayout) findViewById(R.id.slideLine);
        nickname = (TextView) findViewById(R.id.nickname);
        // 标题栏
        myTitleBar = (TitleRelativeLayout) findViewById(R.id.myTitleBar);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        // Posting defers the scroll until after the view has been laid out, so the page opens at
        // its top.
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
        // The title bar's image opens MessageActivity, while a click elsewhere on the bar closes
        // this screen.
        myTitleBar.addImageView(R.drawable.mymessage_bg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplication(), MessageActivity.class);
                startActivity(intent);
            }
        });
        myTitleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each tab container sets currentPosition and calls slideLine, which moves the underline
        // and swaps the content. For this tab, updateDataTwo hides the list again, so only the
        // goods grid ends up visible.
        two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                grid_Shop.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
                currentPosition = 0;
                slideLine(currentPosition);
            }
        });
        three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                grid_Shop.setVisibility(View.GONE);
                currentPosition = 1;
                slideLine(currentPosition);

            }
        });
        four.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                grid_Shop.setVisibility(View.GONE);
                currentPosition = 2;
                slideLine(currentPosition);

            }
        });


        // initSlide runs before any data arrives, so the underline already sits under the first
        // tab; loadData then starts the network work.
        initSlide(0);
        loadData();
    }

    /**
     * Starts four pieces of network work: the AsyncTask for the user and goods, and three callback
     * queries for follow data. They may finish in any order relative to each other.
     */
    private void loadData() {

        // The wait dialog covers only the AsyncTask; the follow queries below run without it.
        final Dialog dialog = MainUtils.showWaitDialog(this);
        new AsyncTask<Void, Void, Exception>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog.show();
            }

            @Override
            protected Exception doInBackground(Void... voids) {
                Exception ex = null;
                try {
                    // fetch() blocks, which is why it runs in doInBackground. The caller must pass
                    // the target user's id as the "objectId" extra; a missing extra throws here
                    // and is reported by the toast in onPostExecute.
                    user = AVObject.createWithoutData("_User", getIntent().getExtras().getString("objectId")).fetch();
                    AVQuery<JYGoodsModel> query = AVQuery.getQuery("JYGoods");
                    query.include("images");
                    // Keeps only goods whose owner pointer is the fetched user; include("images")
                    // asks the server to return the images field's objects inline with each
                    // result.
                    query.whereEqualTo("owner", user);
                    // Cleared before adding, so a repeat load does not duplicate rows.
                    goodsList.clear();
                    goodsList.addAll(query.find());
                    // setLike and setCommentCount run here, off the UI thread, for every item
                    // before any adapter sees the list.
                    for (JYGoodsModel model : goodsList) {
                        model.setLike(AVUser.getCurrentUser());
                        model.setCommentCount();
                    }
                } catch (Exception e) {
                    // Any failure is returned rather than thrown, so onPostExecute can report it
                    // on the UI thread.
                    ex = e;
                }
                return ex;
            }

            @Override
            protected void onPostExecute(Exception e) {
                super.onPostExecute(e);
                dialog.dismiss();
                // On failure the counts, grid and header keep whatever the layout showed.
                if (e != null) {
                    MainUtils.showToast(getApplication(), e.getLocalizedMessage());
                    return;
                }
                // The count text is the number of goods found, so three goods show "3".
                selledNum.setText("" + goodsList.size());
                grid_Shop.setAdapter(new SellingAdapter(getApplication(), goodsList));
                // The avatar is optional; the header image is only loaded when the user has an
                // avatar file.
                if (user.getAVFile("avatar") != null) {
                    MainUtils.showImage(userAvatar, user.getAVFile("avatar").getUrl(), true);
                }
                nickname.setText(user.getString("nickName"));
            }
        }.execute();

        // 关注
        AVQuery<MyUser> followeeQuery = AVUser.followeeQuery(getIntent().getExtras().getString("objectId"), MyUser.class);
        // The viewed user's id again comes from the "objectId" extra, but this read is outside any
        // try. include("followee") returns the followed user objects with the query.
        followeeQuery.include("followee");
        followeeQuery.findInBackground(new FindCallback<MyUser>() {
            public void done(List<MyUser> results, AVException e) {
                // On error the list and the count keep their earlier values and no message is
                // shown; the follower query below behaves the same way.
                if (e == null) {
                    followeeList.clear();
                    followeeList.addAll(results);
                    focusNum.setText("" + results.size());
                }
            }
        });
        // 粉丝
        AVQuery<MyUser> followerQuery = AVUser.followerQuery(getIntent().getExtras().getString("objectId"), MyUser.class);
        followerQuery.include("follower");
        followerQuery.findInBackground(new FindCallback<MyUser>() {
            public void done(List<MyUser> results, AVException e) {
                if (e == null) {
                    followerList.clear();
                    followerList.addAll(results);
                    followNum.setText("" + results.size());
                }
            }
        });
        // Followees of the signed-in user, which decide each follow row's label
        if (AVUser.getCurrentUser() != null) {
            // Skipped when nobody is signed in, which leaves myFolloweeList empty so every row
            // reads "关注".
            AVQuery<MyUser> myFolloweeQuery = AVUser.followeeQuery(AVUser.getCurrentUser().getObjectId(), MyUser.class);
            myFolloweeQuery.findInBackground(new FindCallback<MyUser>() {
                public void done(List<MyUser> results, AVException e) {
                    if (e == null) {
                        myFolloweeList.clear();
                        myFolloweeList.addAll(results);
                    }
                }
            });
        }
    }

    /**
     * Goods view: shows the grid with its time_play and click_Next controls, hides the list, and
     * builds a new adapter over goodsList.
     */
    private void updateDataTwo() {
        grid_Shop.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        time_play.setVisibility(View.VISIBLE);
        click_Next.setVisibility(View.VISIBLE);
        grid_Shop.setAdapter(new SellingAdapter(getApplication(), goodsList));
    }

    /**
     * Followee view: hides the grid and its controls and binds the list to a new FolloweeAdapter
     * over followeeList; updateDataFour does the same with FollowerAdapter and followerList.
     */
    private void updateDataThree() {
        listView.setVisibility(View.VISIBLE);
        grid_Shop.setVisibility(View.GONE);
        time_play.setVisibility(View.GONE);
        click_Next.setVisibility(View.GONE);
        listView.setAdapter(new FolloweeAdapter(getApplication(), followeeList));
    }

    private void updateDataFour() {
        listView.setVisibility(View.VISIBLE);
        grid_Shop.setVisibility(View.GONE);
        time_play.setVisibility(View.GONE);
        click_Next.setVisibility(View.GONE);
        listView.setAdapter(new FollowerAdapter(getApplication(), followerList));
    }


    private void initSlide(int position) {
        // The underline is a third of the width CommonMethod.getWidth returns and 2dp tall,
        // shifted one third per tab. With a width of 1080, each third is 360, so position 2 puts
        // it at 720; integer division rounds down, so 1000 gives 333 and 666.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CommonMethod.getWidth(getApplication()) / 3, MainUtils.dp2px(getApplication(), 2));
        slideLine.setLayoutParams(params);
        slideLine.setTranslationX(CommonMethod.getWidth(getApplication()) / 3 * position);
    }

    /**
     * Maps the tab index to its view; any index other than 0 to 2 changes nothing.
     */
    private void loadData(int position) {
        switch (position) {
            case 0:
                updateDataTwo();
                break;
            case 1:
                updateDataThree();
                break;
            case 2:
                updateDataFour();
                break;
        }
    }

    /**
     * Moves the underline at once, with duration 0, to the tab's start plus a quarter of the
     * offset. For position 1, offset 200 and width 1080 that is 360 + 50 = 410. A zero offset
     * leaves the line where it is.
     */
    private void slideChange(int position, float offset) {
        if (offset != 0) {
            ObjectAnimator.ofFloat(slideLine, "translationX", slideLine.getX(), CommonMethod.getWidth(getApplication()) / 3 * position + offset / 4).setDuration(0).start();
        }
    }

    private void slideLine(int position) {
        // Animates the absolute X property over 400 ms from wherever the line is now, so a click
        // during a running animation starts from the current spot. loadData(position) runs at once
        // and does not wait for the animation to end.
        ObjectAnimator animator = ObjectAnimator.ofFloat(slideLine, "X", slideLine.getX(), CommonMethod.getWidth(getApplication()) / 3 * position).setDuration(400);
        animator.start();
        loadData(position);
    }

    /**
     * Required by View.OnClickListener; the clicks on this screen go through the anonymous
     * listeners set in onCreate and in the adapters.
     */
    @Override
    public void onClick(View v) {
    }


    /**
     * Binds one goods item per grid cell: its banner image, name and formatted price, read from
     * the list passed to the constructor.
     */
    public class SellingAdapter extends TedoBaseAdapter<JYGoodsModel> {

        public SellingAdapter(Context context, List<JYGoodsModel> list) {
            super(context, list);
        }

        @Override
        public View getItemView(int position, View view, ViewGroup parent) {
            final JYGoodsModel model = list.get(position);

            // A new cell is inflated only when no recycled view is offered; otherwise the old one
            // is bound again in place.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_transaction_shop, null);
            }


            // Fully qualified because the nested ViewHolder class below hides the com.obbevik.common
            // one.
            ImageView item_shop_image = (ImageView) com.obbevik.common.ViewHolder.findViewById(view, R.id.item_shop_image);
            MainUtils.showImage(item_shop_image, model.getBanner().getUrl(), true);

            TextView item_shop_name = (TextView) com.obbevik.common.ViewHolder.findViewById(view, R.id.item_shop_name);
            item_shop_name.setText(model.getName());

            TextView item_shop_price = (TextView) com.obbevik.common.ViewHolder.findViewById(view, R.id.item_shop_price);
            // The price is passed as a double to StringUtils.setDoublePrice, and its result is the
            // text shown.
            item_shop_price.setText(StringUtils.setDoublePrice(model.getPrice().doubleValue()));


            return view;
        }
    }

    /**
     * Rows for the people this user follows, each labelled by whether the signed-in user follows
     * that person.
     */
    private class FolloweeAdapter extends TedoBaseAdapter<MyUser> {

        public FolloweeAdapter(Context context, List<MyUser> list) {
            super(context, list);
        }

        @Override
        public View getItemView(final int position, View view, ViewGroup parent) {
            // The holder keeps the three row views found at inflation and travels as the view's
            // tag, so a recycled row needs no new lookups; FollowerAdapter uses the same pattern.
            final ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_concern_silk, null);
                holder.name = (TextView) view.findViewById(R.id.nickName);
                holder.image = (ImageView) view.findViewById(R.id.avatorLogo);
                holder.commentReply = (TextView) view.findViewById(R.id.commentReply);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // All three styles are set on every bind because recycled rows may carry another
            // row's look.
            isFollow(holder.commentReply, myFolloweeList.contains(list.get(position)));
            holder.name.setText(list.get(position).getNickName());
            if (list.get(position).getAVFile("avatar") != null) {
                // 设置头像
                MainUtils.showImage(holder.image, list.get(position).getAVFile("avatar").getUrl(), true);

            }

            // Tapping an avatar opens another instance of this screen for that user, so pages
            // stack one per visited user.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getApplication(), TransBossActivity.class);
                    intent.putExtra("objectId", list.get(position).getObjectId());
                    startActivity(intent);
                }
            });

            // The button's current text is the state: "关注" means not followed and sends a follow
            // at once, while "已关注" means followed and asks for confirmation first.
            holder.commentReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.commentReply.getText().toString().equals("关注")) {
                        isFollow(list.get(position).getObjectId(), true);
                        holder.commentReply.setText("已关注");
                        holder.commentReply.setTextColor(Color.parseColor("#adadad"));
                        holder.commentReply.setBackgroundResource(R.drawable.detai_input_box);
                        MainUtils.showToast(getApplication(), "关注成功！");
                        // Adding to myFolloweeList keeps the label right when this row, or the
                        // same user on the other tab, is bound again.
                        myFolloweeList.add(list.get(position));

                    } else if (holder.commentReply.getText().toString().equals("已关注")) {
                        // Built on the activity rather than the application context, because a
                        // dialog needs a window to attach to.
                        AlertDialog.Builder builder = new AlertDialog.Builder(TransBossActivity.this);
                        builder.setMessage("是否取消对 " + holder.name.getText() + " 的关注");
                        builder.setIcon(R.drawable.ic_launcher);
                        builder.setTitle("提示");

                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The unfollow is sent in the background. The row is redrawn at
                                // once, without waiting for the result.
                                isFollow(list.get(position).getObjectId(), false);
                                myFolloweeList.remove(list.get(position));
                                // notifyDataSetChanged binds the visible rows again, and isFollow
                                // then draws this row as "关注" because the user is no longer in
                                // myFolloweeList.
                                notifyDataSetChanged();
                            }
                        });

                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();

                    }
                }
            });
            return view;
        }
    }


    /**
     * Rows for this user's followers. Each button shows whether that person is in myFolloweeList.
     */
    private class FollowerAdapter extends TedoBaseAdapter<MyUser> {

        public FollowerAdapter(Context context, List<MyUser> list) {
            super(context, list);
        }

        @Override
        public View getItemView(final int position, View view, ViewGroup parent) {
            final ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_concern_silk, null);
                holder.name = (TextView) view.findViewById(R.id.nickName);
                holder.image = (ImageView) view.findViewById(R.id.avatorLogo);
                holder.commentReply = (TextView) view.findViewById(R.id.commentReply);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }


            holder.name.setText(list.get(position).getNickName());
            // The avatar is only loaded when the follower has an avatar file.
            if (list.get(position).getAvatar() != null) {
                MainUtils.showImage(holder.image, list.get(position).getAvatar().getUrl(), true);
            }

            // Uses the same myFolloweeList check as the followee tab, so a follow made on one tab
            // shows on the other once its adapter is rebuilt.
            isFollow(holder.commentReply, myFolloweeList.contains(list.get(position)));


            holder.commentReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.commentReply.getText().toString().equals("关注")) {
                        // The follow request goes out first, but the button, the toast and
                        // myFolloweeList all update without waiting for it.
                        isFollow(list.get(position).getObjectId(), true);
                        holder.commentReply.setText("已关注");
                        holder.commentReply.setTextColor(Color.parseColor("#adadad"));
                        holder.commentReply.setBackgroundResource(R.drawable.detai_input_box);
                        MainUtils.showToast(getApplication(), "关注成功！");

                        myFolloweeList.add(list.get(position));

                    } else if (holder.commentReply.getText().toString().equals("已关注")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(TransBossActivity.this);
                        builder.setMessage("是否取消对 " + holder.name.getText() + " 的关注");
                        builder.setIcon(R.drawable.ic_launcher);
                        builder.setTitle("提示");

                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // Unlike the followee tab, this row is redrawn by hand here and a
                                // success toast is shown, instead of calling notifyDataSetChanged.
                                holder.commentReply.setText("关注");
                                holder.commentReply.setTextColor(Color.parseColor("#f44152"));
                                holder.commentReply.setBackgroundResource(R.drawable.detai_input_boxred);
                                MainUtils.showToast(getApplication(), "取消关注成功！");
                                // Removed from myFolloweeList so the row shows "关注" again after
                                // rebinding.
                                isFollow(list.get(position).getObjectId(), false);
                                myFolloweeList.remove(list.get(position));
                            }
                        });

                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();

                    }
                }
            });
            return view;
        }
    }


    /**
     * Shared by both follow adapters, which fill only name, image and commentReply; being static,
     * it holds no reference to the activity.
     */
    private static class ViewHolder {
        public TextView name, price, sellprice, chaliang, commentReply;
        public ImageView image, gengduo;
        public LinearLayout item_Transaction;

    }

    private Dialog dialogs;

    /**
     * Draws a follow button as followed or not; it does not contact the server.
     */
    private void isFollow(TextView textView, boolean isFollow) {
        // The label text doubles as state: the click handlers compare it with these two strings to
        // choose between follow and unfollow, so the strings here and in those checks must match.
        if (isFollow) {
            textView.setText("已关注");
            textView.setBackgroundResource(R.drawable.detai_input_box);
            textView.setTextColor(Color.parseColor("#adadad"));
        } else {
            textView.setText("关注");
            textView.setBackgroundResource(R.drawable.detai_input_boxred);
            textView.setTextColor(Color.parseColor("#f44152"));
        }
    }

    /**
     * Sends the follow or unfollow for targetUserId on behalf of the signed-in user. With nobody
     * signed in nothing is sent, though callers have already changed the button and
     * myFolloweeList. A failure only shows the error message as a toast; the button and the list
     * are not reverted.
     */
    private void isFollow(String targetUserId, boolean isFollow) {
        if (AVUser.getCurrentUser() != null) {
            if (isFollow) {
                AVUser.getCurrentUser().followInBackground(targetUserId, new FollowCallback() {
                    public void done(AVObject object, AVException e) {
                        if (e != null) {
                            MainUtils.showToast(getApplication(), e.getLocalizedMessage());
                        }
                    }
                });
            } else {
                AVUser.getCurrentUser().unfollowInBackground(targetUserId, new FollowCallback() {
                    public void done(AVObject object, AVException e) {
                        if (e != null) {
                            MainUtils.showToast(getApplication(), e.getLocalizedMessage());
                        }
                    }
                });
            }
        }
    }
}
