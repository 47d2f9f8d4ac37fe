/*
 * Lets the user edit an existing post's title, body, tag and up to five photos, then upload any
 * new photos and save the post. onCreate validates the input, and the send button runs one or two
 * AsyncTasks in order. The first task uploads new local photos and records each as an EmptyAVFile.
 * The second saves the post with those files as its photos, then adds 10 exp to the user's SQExp
 * record. goodsList, tempList and emptyAVFiles are shared by loadData, onActivityResult,
 * GoodsAdapter and the upload tasks, so they must change together.
 */
package com.obbevik.ui.publishposts;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.obbevik.R;
import com.obbevik.item.EmptyAVFile;
import com.obbevik.item.SQExpModel;
import com.obbevik.item.SQPostsModel;
import com.obbevik.item.SQPostsTagModel;
import com.obbevik.ui.MySignin.AddLableActivity;
import com.valderio.consult.adapter.TedoBaseAdapter;
import com.valderio.consult.ui.BaseActivity;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.TitleRelativeLayoutNew;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PostsActivity01 extends BaseActivity {
    private LinearLayout addLable1, addTextPhoto, addTextPhoto01, addTextPhoto02;
    private GridView showPhotos;
    /**
     * Grid data: photo URLs or local paths, plus one trailing sentinel string for the add cell
     * while there are fewer than five photos. A full grid has five photos and no sentinel.
     */
    private ArrayList<String> goodsList = new ArrayList<String>();
    private GoodsAdapter adapter;
    private SQPostsModel postsModel;
    private SQPostsModel model;
    /**
     * Photos already on the server, each stored as objectId plus the URL or path it came from. The
     * save step turns every entry into an AVFile reference, so removing an entry here drops that
     * photo from the saved post.
     */
    private ArrayList<EmptyAVFile> emptyAVFiles = new ArrayList<EmptyAVFile>();
    private LinearLayout addLable;
    private TextView lableTextView;
    private ImageView myLayoutView;
    private TitleRelativeLayoutNew titlePosts01;
    private EditText editTitle;
    private EditText editExample;
    private ImageView postsAddPhoto, postsAddPhoto1;
    private ProgressDialog dialog;
    private AsyncTask asyncTask;
    private TextView lableTextView1;
    private Dialog dialogjiazai;
    /**
     * Grid index that shows the banner overlay in GoodsAdapter. Request 201 in onActivityResult
     * sets it.
     */
    private int bannerPosition = 0;
    private String objectId;
    private EditText editContent;
    /**
     * Replaced in onCreate by a reference built from the "expObjectId" extra, and later by the
     * SQExp row found after a successful save.
     */
    private SQExpModel sqExpmodel = new SQExpModel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posts_activity01);
        // If the extras or the "expObjectId" key are missing, the exception is only logged and the
        // default SQExpModel stays.
        try {
            sqExpmodel = AVObject.createWithoutData(SQExpModel.class, getIntent().getExtras().getString("expObjectId"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        titlePosts01 = (TitleRelativeLayoutNew) findViewById(R.id.titlePosts01);
        editContent = (EditText) findViewById(R.id.editContent);
        editTitle = (EditText) findViewById(R.id.editTitle);
        showPhotos = (GridView) findViewById(R.id.showPhotos);
        postsAddPhoto = (ImageView) findViewById(R.id.postsAddPhoto);
        postsAddPhoto1 = (ImageView) findViewById(R.id.postsAddPhoto1);
        addLable = (LinearLayout) findViewById(R.id.addLable);
        addLable1 = (LinearLayout) findViewById(R.id.addLable1);
        lableTextView = (TextView) findViewById(R.id.lableTextView);
        lableTextView1 = (TextView) findViewById(R.id.lableTextView1);
        addTextPhoto = (LinearLayout) findViewById(R.id.addTextPhoto);
        addTextPhoto01 = (LinearLayout) findViewById(R.id.addTextPhoto01);
        addTextPhoto02 = (LinearLayout) findViewById(R.id.addTextPhoto02);

        titlePosts01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Tapping the photo icon opens the photo panel and hides the keyboard, so the two do not
        // overlap.
        postsAddPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTextPhoto.setVisibility(View.VISIBLE);
                hideSoftInputMode();
            }
        });

        // Tapping either text field hides the photo panel again so the keyboard can take its
        // place.
        editTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTextPhoto.setVisibility(View.GONE);

            }
        });
        editContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTextPhoto.setVisibility(View.GONE);
            }
        });
        // At startup the photo panel is hidden if the input method reports active or the window's
        // soft input mode is unspecified.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        boolean isOpen = imm.isActive();
        if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
            addTextPhoto.setVisibility(View.GONE);
        }
        if (isOpen) {
            addTextPhoto.setVisibility(View.GONE);
        }

        // Both label rows open AddLableActivity with request code 666. onActivityResult copies the
        // chosen label into both label TextViews and looks up its tag id.
        addLable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PostsActivity01.this, AddLableActivity.class);
                startActivityForResult(intent, 666);
            }
        });
        addLable1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PostsActivity01.this, AddLableActivity.class);
                startActivityForResult(intent, 666);
            }
        });
        // Placeholder view that the GridView shows while its adapter is empty or not yet set, for
        // example before loadData's query returns. It has to be added to the grid's parent,
        // because setEmptyView only toggles visibility and does not attach the view.
        View emptyView = LayoutInflater.from(getApplication()).inflate(R.layout.empty_posts_photos, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        emptyView.setLayoutParams(params);
        // Opens the picker with count 0, since no photos are selected yet. The result comes back
        // as request 200.
        emptyView.findViewById(R.id.selectPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PostsActivity01.this, PhotoShowAllActivity2.class);
                intent.putExtra("count", 0);
                startActivityForResult(intent, 200);
            }
        });
        ((ViewGroup) showPhotos.getParent()).addView(emptyView, params);
        showPhotos.setEmptyView(emptyView);
        // Builds a reference to the existing post from the "objectId" extra, so save() updates
        // that record. If the extra is missing, the blank SQPostsModel stays and a save would
        // create a new object.
        postsModel = new SQPostsModel();
        try {
            postsModel = AVObject.createWithoutData(SQPostsModel.class, getIntent().getExtras().getString("objectId"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        //加载数据
        loadData();
        // Send button. Checks run in order: the title is non-empty and its raw length is below 30.
        // The body is non-empty and below 300. Both label views hold something other than the
        // placeholder text. Each failed check shows a toast and stops.
        titlePosts01.addTextView("发送", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断标题长度
                if (TextUtils.isEmpty(editTitle.getText().toString().trim())) {
                    MainUtils.showToast(getApplication(), "请填写标题");
                } else if (editTitle.getText().length() < 30) {//开始判断内容长度
                    // The length check uses the untrimmed text, while the stored value is trimmed.
                    // A title of 29 characters plus spaces can fail even though its trimmed form
                    // is short.
                    postsModel.setTitle(editTitle.getText().toString().trim());
                    if (TextUtils.isEmpty(editContent.getText().toString().trim())) {
                        MainUtils.showToast(getApplication(), "请填写帖子内容");
                    } else if (editContent.getText().length() < 300) {//判断帖子内容是否为少于300
                        postsModel.setContent(editContent.getText().toString().trim());//设置content
                        //判断是否有标签
                        if (!lableTextView.getText().toString().trim().equals("添加标签") && !lableTextView1.getText().toString().trim().equals("添加标签")) {
                            // The user is set only when someone is signed in. Otherwise the post
                            // keeps whatever user the reference already had.
                            if (AVUser.getCurrentUser() != null) {
                                postsModel.setUser(AVUser.getCurrentUser());//设置user保证和登录后是一致的
                            }
                            postsModel.setIsMain(true);
                            postsModel.put("isAll", true);
                            dialog = new ProgressDialog(PostsActivity01.this);
                            // The sentinel alone gives size 1, so size above 1 means at least one
                            // photo is in the grid. The photo path uploads files before saving;
                            // the else branch saves straight away.
                            if (goodsList != null && goodsList.size() > 1) {

                                // First stage: doInBackground uploads photos and reports progress
                                // through handler. onPostExecute starts the save stage only when
                                // no exception came back.
                                asyncTask = new AsyncTask<Void, Void, Exception>() {

                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                        dialog.setMessage("图片上传中……");
                                        dialog.setCanceledOnTouchOutside(false);
                                        dialog.setCancelable(false);
                                        dialog.show();
                                    }

                                    @Override
                                    protected void onPostExecute(Exception e) {
                                        super.onPostExecute(e);
                                        if (dialog != null && dialog.isShowing() && dialog.isIndeterminate())
                                        {
                                            dialog.dismiss();
                                        }
                                        if (e == null) {
                                            // Second stage, the same as the else branch below. It
                                            // runs only after every new photo is in emptyAVFiles,
                                            // so the saved photo list includes them.
                                            new AsyncTask<Void, Void, Exception>() {

                                                @Override
                                                protected void onPreExecute() {
                                                    super.onPreExecute();
                                                    dialogjiazai = MainUtils.showWaitDialog(PostsActivity01.this);
                                                    dialogjiazai.show();
                                                }

                                                @Override
                                                protected Exception doInBackground(Void... params) {
                                                    // Builds lightweight AVFile references by objectId
                                                    // only, with no download. The post's photos field is
                                                    // replaced by exactly the files left in
                                                    // emptyAVFiles.
                                                    ArrayList<AVFile> tempAVFiles = new ArrayList<AVFile>();
                                                    try {
                                                        int count = 0;
                                                        for (EmptyAVFile emptyAVFile : emptyAVFiles) {
                                                            AVFile avFile = AVFile.withObjectId(emptyAVFile.getObjectId());
                                                            tempAVFiles.add(avFile);
                                                            count++;
                                                        }
                                                        postsModel.setPhotos(tempAVFiles);
                                                        // This is a blocking save on the background thread.
                                                        // Any failure is returned and shown as a toast in
                                                        // onPostExecute instead of being thrown.
                                                        postsModel.save();
                                                        return null;
                                                    } catch (Exception e) {
                                                        return e;
                                                    }

                                                }


                                                @Override
                                                protected void onPostExecute(Exception e) {
                                                    super.onPostExecute(e);
                                                    dialogjiazai.dismiss();
                                                    if (e == null) {
                                                        //上传成功,finish
                                                        MainUtils.showToast(getApplication(), "发布成功");
                                                        Intent intent = new Intent();
                                                        // Result code 400 tells the caller the post was
                                                        // published. finish() comes before the exp query, so
                                                        // the callback runs after the screen has closed.
                                                        setResult(400, intent);
                                                        finish();
                                                        //经验值
                                                        AVQuery avQuery = AVQuery.getQuery("SQExp");
                                                        // Looks up the current user's SQExp row to award 10
                                                        // exp for posting.
                                                        avQuery.whereEqualTo("user", AVUser.getCurrentUser());
                                                        avQuery.findInBackground(new FindCallback<SQExpModel>() {
                                                            @Override
                                                            public void done(List<SQExpModel> list, AVException e) {

                                                                if (e == null) {
                                                                    if (list != null && list.size() > 0) {

                                                                        sqExpmodel = list.get(0);
                                                                        sqExpmodel.setExp(sqExpmodel.getExp() + 10);
                                                                        // Bonus check on the raised exp. For example, if
                                                                        // setlastLvExp returns 100 for an exp of 95, the gap
                                                                        // is 5. Because 5 is at most 10, the user gains the
                                                                        // integral for the level at exp plus 10.
                                                                        if (10 >= MainUtils.setlastLvExp(sqExpmodel.getExp()) - sqExpmodel.getExp()) {
                                                                            sqExpmodel.setIntegral(sqExpmodel.getIntegral() + MainUtils.setIntegral(MainUtils.setmyLv(sqExpmodel.getExp() + 10)));
                                                                        }
                                                                        sqExpmodel.saveInBackground();
                                                                    } else {
                                                                        // No SQExp row exists yet, so the reference made in
                                                                        // onCreate is filled with 10 exp and the current
                                                                        // user, then saved.
                                                                        sqExpmodel.setExp(0 + 10);
                                                                        sqExpmodel.setUser(AVUser.getCurrentUser());
                                                                        String strTime = "1971-01-01 08:00:00";
                                                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                                                        try {
                                                                            Date dt = sdf.parse(strTime);
                                                                            sqExpmodel.setLastSignDate(dt);
                                                                        } catch (Exception e1) {
                                                                        }

                                                                        sqExpmodel.saveInBackground();
                                                                    }

                                                                }
                                                            }
                                                        });
                                                    } else {
                                                        MainUtils.showToast(getApplication(), e.getLocalizedMessage());
                                                    }

                                                }
                                            }.execute();
                                        } else {
                                            // Upload failed, so the post is not saved and the
                                            // screen stays open. Files uploaded before the failure
                                            // are already in emptyAVFiles, so the next attempt
                                            // skips them.
                                            MainUtils.showToast(getApplication(), e.getLocalizedMessage());
                                        }
                                    }

                                    @Override
                                    protected Exception doInBackground(Void... params) {
                                        try {
                                            int count = 0;
                                            // Walks tempList, which holds every grid photo without
                                            // the sentinel. Entries already in emptyAVFiles are
                                            // skipped; they are server URLs from loadData or
                                            // earlier uploads. Only new local paths are uploaded.
                                            for (String path : tempList) {
                                                if (!isContain(emptyAVFiles, path)) {
                                                    AVFile avFile = AVFile.withAbsoluteLocalPath("posts.jpg", path);

                                                    // Reads only the image bounds, without decoding
                                                    // pixels, so width and height can be stored as file
                                                    // metadata cheaply.
                                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                                    options.inJustDecodeBounds = true;
                                                    BitmapFactory.decodeFile(path, options);
                                                    int height = options.outHeight;
                                                    int width = options.outWidth;

                                                    avFile.addMetaData("height", height);
                                                    avFile.addMetaData("width", width);

                                                    // Blocking upload. The objectId it produces is then
                                                    // paired with the local path. removeFromEmptyFile
                                                    // and isContain both match on that path.
                                                    avFile.save();
                                                    EmptyAVFile tempFile = new EmptyAVFile();
                                                    tempFile.setObjectId(avFile.getObjectId());
                                                    tempFile.setImagePath(path);
                                                    emptyAVFiles.add(tempFile);
                                                }
                                                count++;
                                                // count rises for skipped photos too, so the
                                                // progress text reaches tempList.size() when the
                                                // loop ends. With three photos of which one is new,
                                                // it shows 1/3, 2/3 and then 3/3.
                                                Message message = new Message();
                                                message.obj = count;
                                                handler.sendMessage(message);
                                            }
                                            return null;
                                        } catch (IOException e) {
                                            return e;
                                        } catch (AVException e) {
                                            return e;
                                        }


                                    }
                                }.execute();
                            } else {
                                // No new photos: saves directly with whatever server files remain
                                // in emptyAVFiles. That list may be empty when the grid holds only
                                // the sentinel.
                                new AsyncTask<Void, Void, Exception>() {

                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                        dialogjiazai = MainUtils.showWaitDialog(PostsActivity01.this);
                                        dialogjiazai.show();
                                    }

                                    @Override
                                    protected Exception doInBackground(Void... params) {
                                        ArrayList<AVFile> tempAVFiles = new ArrayList<AVFile>();
                                        try {
                                            int count = 0;
                                            for (EmptyAVFile emptyAVFile : emptyAVFiles) {
                                                AVFile avFile = AVFile.withObjectId(emptyAVFile.getObjectId());
                                                tempAVFiles.add(avFile);
                                                count++;
                                            }
                                            postsModel.setPhotos(tempAVFiles);
                                            postsModel.save();
                                            return null;
                                        } catch (Exception e) {
                                            return e;
                                        }

                                    }


                                    @Override
                                    protected void onPostExecute(Exception e) {
                                        super.onPostExecute(e);
                                        dialogjiazai.dismiss();
                                        if (e == null) {
                                            //上传成功,finish
                                            MainUtils.showToast(getApplication(), "发布成功");
                                            Intent intent = new Intent();
                                            // Same finish and exp flow as the photo branch above.
                                            setResult(400, intent);
                                            finish();
                                            //经验值
                                            AVQuery avQuery = AVQuery.getQuery("SQExp");
                                            avQuery.whereEqualTo("user", AVUser.getCurrentUser());
                                            avQuery.findInBackground(new FindCallback<SQExpModel>() {
                                                @Override
                                                public void done(List<SQExpModel> list, AVException e) {

                                                    if (e == null) {
                                                        if (list != null && list.size() > 0) {

                                                            sqExpmodel = list.get(0);
                                                            sqExpmodel.setExp(sqExpmodel.getExp() + 10);
                                                            if (10 >= MainUtils.setlastLvExp(sqExpmodel.getExp()) - sqExpmodel.getExp()) {
                                                                sqExpmodel.setIntegral(sqExpmodel.getIntegral() + MainUtils.setIntegral(MainUtils.setmyLv(sqExpmodel.getExp() + 10)));
                                                            }
                                                            sqExpmodel.saveInBackground();
                                                        } else {
                                                            sqExpmodel.setExp(0 + 10);
                                                            sqExpmodel.setUser(AVUser.getCurrentUser());
                                                            String strTime = "1971-01-01 08:00:00";
                                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                                            try {
                                                                Date dt = sdf.parse(strTime);
                                                                sqExpmodel.setLastSignDate(dt);
                                                            } catch (Exception e1) {
                                                            }

                                                            sqExpmodel.saveInBackground();
                                                        }

                                                    }
                                                }
                                            });
                                        } else {
                                            MainUtils.showToast(getApplication(), e.getLocalizedMessage());
                                        }

                                    }
                                }.execute();
                            }

                        } else {
                            MainUtils.showToast(PostsActivity01.this, "请选择标签");
                        }
                    } else {
                        MainUtils.showToast(getApplication(), "对不起，你的字数超过300");
                    }
                } else {
                    MainUtils.showToast(getApplication(), "对不起，你的字数超过30");
                }
            }
        });
    }

    private void loadData() {
        // Reads "objectId" with no try, unlike onCreate, so this assumes the extras exist.
        // include() fetches the photos and user with the post in the same query.
        objectId = getIntent().getExtras().getString("objectId");
        AVQuery avQuery = AVQuery.getQuery("SQPotos");
        avQuery.whereEqualTo("objectId", objectId);
        avQuery.include("photos");
        avQuery.include("user");
        avQuery.findInBackground(new FindCallback<SQPostsModel>() {
            @Override
            public void done(List<SQPostsModel> list, AVException e) {
                // The first match is taken. An error or empty result leaves the grid without an
                // adapter, so the empty view stays visible.
                if (e == null && list != null && list.size() > 0) {
                    model = list.get(0);
                    //图片
                    List<AVFile> avFiles = model.getPhotos();
                    // Each existing photo goes into all three lists under the same URL.
                    // emptyAVFiles marks it as uploaded, and the two grid lists keep matching
                    // indices.
                    for (AVFile file : avFiles) {
                        EmptyAVFile emptyAVFile = new EmptyAVFile(file.getObjectId(), file.getUrl());
                        emptyAVFiles.add(emptyAVFile);
                        goodsList.add(file.getUrl());
                        tempList.add(file.getUrl());
                    }
                    // the last entry holds the drawable id of the "add photo" cell
                    if (goodsList.size() < 5) {
                        goodsList.add("2130837756");
                    }
                    // A new adapter is made on every reload instead of calling notify, because
                    // goodsList is passed in at construction.
                    adapter = new GoodsAdapter(getApplication(), goodsList);
                    showPhotos.setAdapter(adapter);
                }
            }
        });
    }

    /**
     * Each timer waits 100 ms and then hides the keyboard for the window of one text field. The
     * delay lets the panel's visibility change land first.
     */
    public void hideSoftInputMode() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) editTitle.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(editTitle.getWindowToken(), 0);
            }

        }, 100);

        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) editContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(editContent.getWindowToken(), 0);
            }

        }, 100);
    }

    private void showEditExample() {
        editExample.setFocusableInTouchMode(true);
        editExample.requestFocus();
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) editExample.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editExample, 0);
            }

        }, 200);
    }

    /**
     * Request code 0 or a null result, for example after the user backs out, is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 || data == null) {
            return;
        }
        // Photo picker result: the sentinel is removed so new photos are appended after the
        // existing ones. The sentinel is then re-added last if the total is still under five.
        if (requestCode == 200) {
            if (goodsList.size() > 0) {
                goodsList.remove("2130837756");
            }
            // The "data" extra is cast to a Collection of path strings and added to both lists, so
            // goodsList and tempList keep the same order.
            goodsList.addAll((Collection<String>) data.getExtras().get("data"));
            tempList.addAll((Collection<String>) data.getExtras().get("data"));
            if (goodsList.size() < 5) {
                goodsList.add("2130837756");
            }
            // Adding two photos to three existing ones gives five, so no sentinel is added and the
            // grid shows no add cell.
            adapter = new GoodsAdapter(getApplication(), goodsList);
            showPhotos.setAdapter(adapter);
        }

        if (requestCode == 666) {
            lableTextView.setText(data.getExtras().getString("Lable"));
            lableTextView1.setText(data.getExtras().getString("Lable"));
            // The chosen label is shown at once, but the tag objectId is set on the post only when
            // an SQPostsTag with that exact name is found.
            AVQuery avQuery = AVQuery.getQuery("SQPostsTag");
            avQuery.whereEqualTo("name", data.getExtras().getString("Lable"));
            avQuery.findInBackground(new FindCallback<SQPostsTagModel>() {
                @Override
                public void done(List<SQPostsTagModel> list, AVException e) {
                    if (e == null && list != null && list.size() > 0) {
                        //设置objectId
                        postsModel.setTagObjectId(list.get(0).getObjectId());
                    } else if (e != null) {
                        MainUtils.showToast(getApplication(), e.getMessage());
                    }
                }
            });
        }

        // 201 moves the banner marker to the returned position; 202 closes this screen.
        if (requestCode == 201) {
            bannerPosition = data.getExtras().getInt("position");
            adapter.notifyDataSetChanged();
        }
        if (requestCode == 202) {
            finish();
        }
    }


    /**
     * Renders goodsList. The last cell is either the add cell, when its value parses as an int
     * resource id, or a real photo when the grid is full.
     */
    private class GoodsAdapter extends TedoBaseAdapter<String> {

        public GoodsAdapter(Context context, ArrayList list) {
            super(context, list);
        }


        @Override
        public View getItemView(final int position, View convertView, ViewGroup parent) {
            // Reuses the ViewHolder stored in the recycled view's tag, so findViewById runs only
            // when a new row is inflated.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = mInflate.inflate(R.layout.item_edit_photo, null);
                viewHolder = new ViewHolder();
                viewHolder.show = (ImageView) convertView.findViewById(R.id.showGoods);
                viewHolder.delete = (ImageView) convertView.findViewById(R.id.deleteGoods);
                viewHolder.banner = (LinearLayout) convertView.findViewById(R.id.banner);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            /**
             * 添加照片方式的adapter
             */
            if (position == list.size() - 1) {
                try {
                    // When the last entry is a URL or path, parseInt throws and the catch below
                    // draws it as an ordinary photo. This is the full-grid case with five photos.
                    int drawable = Integer.parseInt(list.get(position));
                    viewHolder.show.setImageResource(drawable);
                    viewHolder.delete.setVisibility(View.GONE);
                    viewHolder.banner.setVisibility(View.GONE);
                    //点击事件 进入图片选择界面

                    viewHolder.show.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(PostsActivity01.this, PhotoShowAllActivity2.class);
                            // The picker receives how many photos are already chosen: goodsList
                            // minus the sentinel cell.
                            intent.putExtra("count", goodsList.size() - 1);
                            startActivityForResult(intent, 200);
                        }
                    });
                } catch (Exception e) {
                    /**
                     * adapter内容
                     */
                    if (list.get(position).startsWith("http://")) {
                        MainUtils.showImage(viewHolder.show, list.get(position), true);
                    } else {
                        MainUtils.showFileImage(viewHolder.show, list.get(position), true);
                    }
                    if (bannerPosition == position) {
                        viewHolder.banner.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.banner.setVisibility(View.GONE);
                    }
                    viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Deleting the fifth photo leaves four with no sentinel, so the add
                            // cell is appended. The same index is removed from tempList because
                            // both lists share photo positions.
                            removeFromEmptyFile(list.get(position));
                            goodsList.remove(position);
                            tempList.remove(position);
                            if (goodsList.size() == 4) {
                                goodsList.add("2130837756");
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            } else {
                /**
                 * adapter内容
                 */
                if (list.get(position).startsWith("http://")) {
                    MainUtils.showImage(viewHolder.show, list.get(position), true);
                } else {
                    MainUtils.showFileImage(viewHolder.show, list.get(position), true);
                }

                if (bannerPosition == position) {
                    viewHolder.banner.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.banner.setVisibility(View.GONE);
                }
                viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing the matching emptyAVFiles entry keeps a deleted server photo
                        // out of the saved photo list.
                        removeFromEmptyFile(list.get(position));
                        goodsList.remove(position);
                        // A sentinel, if present, stays last. Deleting from a full grid leaves
                        // four photos and no sentinel, so the add cell comes back.
                        tempList.remove(position);
                        if (goodsList.size() == 4 && !goodsList.contains("2130837756")) {
                            goodsList.add("2130837756");
                        }
                        adapter.notifyDataSetChanged();
                    }
                });

            }


            return convertView;
        }

    }

    /**
     * Caches the three child views of one grid cell: the image, the delete button and the banner
     * marker.
     */
    private static class ViewHolder {
        public ImageView show;
        public ImageView delete;
        public LinearLayout banner;
    }

    /**
     * The photo paths and URLs from goodsList without the sentinel, at the same indices. The
     * upload loop and the progress total read this list.
     */
    private ArrayList<String> tempList = new ArrayList<String>();

    /**
     * Created on the main thread, so upload progress posted from doInBackground updates the dialog
     * on the UI thread. msg.obj is the count of photos processed so far.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            dialog.setMessage("正在上传……" + msg.obj + "/" + tempList.size());
        }
    };

    /**
     * Removes every entry whose stored path or URL equals s, so duplicates are removed too. A null
     * or empty list is left unchanged.
     */
    private void removeFromEmptyFile(String s) {
        if (emptyAVFiles != null && emptyAVFiles.size() != 0) {
            Iterator<EmptyAVFile> iterator = emptyAVFiles.iterator();
            while (iterator.hasNext()) {
                EmptyAVFile element = iterator.next();
                if (element.getImagePath().equals(s)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Linear search by stored path. Returns false for a null or empty list, which means every
     * photo counts as new.
     */
    private boolean isContain(ArrayList<EmptyAVFile> emptyAVFiles, String path) {
        if (emptyAVFiles != null && emptyAVFiles.size() > 0) {
            for (EmptyAVFile emptyAVFile : emptyAVFiles) {
                if (emptyAVFile.getImagePath().equals(path)) {
                    return true;
                }
            }
        }
        return false;
    }
}
