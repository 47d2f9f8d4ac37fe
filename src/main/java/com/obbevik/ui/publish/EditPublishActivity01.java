/*
 * Edits the photo set of an existing "JYGoods" record and hands the result to the next publishing
 * step. loadData fetches the record named by the "objectId" extra and fills three parallel
 * structures: goodsList (what the grid shows, possibly ending in an add-photo marker), tempList
 * (image URLs or paths only) and emptyAVFiles (remote objectId plus image path). Picking photos
 * (request 200), choosing a banner in the pager (201) and deleting items all change these lists
 * and bannerPosition. The next button uploads each tempList entry not yet in emptyAVFiles on a
 * background task, then passes the files, the banner index and the loaded model's fields to
 * EditPublishActivity02. When that screen returns (202), this one finishes.
 */
package com.obbevik.ui.publish;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.obbevik.R;
import com.obbevik.item.EmptyAVFile;
import com.obbevik.item.JYGoodsModel;
import com.valderio.consult.adapter.TedoBaseAdapter;
import com.valderio.consult.ui.BaseActivity;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.TitleRelativeLayoutNew;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EditPublishActivity01 extends BaseActivity {
    private TitleRelativeLayoutNew titleReleaseBar;
    private Button nextStep;
    private GridView showPhotos;


    /**
     * Grid contents, in the same order as tempList. The list may end with a marker: a drawable id
     * stored as a string. While fewer than 10 photos are held it is one longer than tempList.
     */
    private ArrayList<String> goodsList = new ArrayList<>();
    /**
     * Image URLs or paths only, with no marker. The pager receives this list and the upload loop
     * iterates over it.
     */
    private ArrayList<String> tempList = new ArrayList<>();

    private GoodsAdapter adapter;
    /**
     * One entry per image already stored remotely, matched by image path. The upload loop uses it
     * to skip images that are already stored, and it is passed on as "files".
     */
    private ArrayList<EmptyAVFile> emptyAVFiles = new ArrayList<EmptyAVFile>();

    private ProgressDialog dialog;
    private AsyncTask asyncTask;
    /**
     * Grid index of the image marked as the banner. It defaults to 0 and shiftBanner keeps it in
     * step when an image is deleted.
     */
    private int bannerPosition = 0;

    private String objectId;
    private JYGoodsModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publich01);
        titleReleaseBar = (TitleRelativeLayoutNew) findViewById(R.id.titleReleaseBar);

        titleReleaseBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        nextStep = (Button) findViewById(R.id.nextStep);

        showPhotos = (GridView) findViewById(R.id.showPhotos);
        // Placeholder shown by the grid while it has no adapter or no items. Its selectPhoto
        // button opens the picker with count 0 under request 200.
        View emptyView = LayoutInflater.from(getApplication()).inflate(R.layout.empty_publish_photos, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        emptyView.setLayoutParams(params);

        emptyView.findViewById(R.id.selectPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(EditPublishActivity01.this, PhotoShowAllActivity.class);
                intent.putExtra("count", 0);
                startActivityForResult(intent, 200);
            }
        });
        ((ViewGroup) showPhotos.getParent()).addView(emptyView, params);
        showPhotos.setEmptyView(emptyView);

        loadData();


        nextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // model is set asynchronously by loadData, and onPostExecute reads its fields.
                // Until the query returns, the button does nothing.
                if (model == null) {
                    return;
                }
                // With only the marker present the size is 1, so at least one photo is required.
                // For example, one photo plus the marker gives a size of 2, and the upload
                // proceeds.
                if (goodsList != null && goodsList.size() > 1) {
                    dialog = new ProgressDialog(EditPublishActivity01.this);
                    // onPreExecute shows a dialog that cannot be cancelled, doInBackground
                    // uploads, and onPostExecute either moves to the next step or toasts the
                    // error.
                    asyncTask = new AsyncTask<Void, Void, Exception>() {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            dialog.setMessage("正在上传……");
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(false);
                            dialog.show();
                        }

                        @Override
                        protected void onPostExecute(Exception s) {
                            super.onPostExecute(s);

                            if (dialog != null && dialog.isShowing() && dialog.isIndeterminate()) {
                                dialog.dismiss();
                            }
                            // A null result means every tempList image now has an entry in
                            // emptyAVFiles.
                            if (s == null) {
                                Intent intent = new Intent();
                                intent.setClass(EditPublishActivity01.this, EditPublishActivity02.class);
                                intent.putExtra("files", emptyAVFiles);
                                intent.putExtra("position", bannerPosition);
                                intent.putExtra("price", model.getPrice());
                                intent.putExtra("costPrice", model.getCostPrice());
                                intent.putExtra("postPrice", model.getPostMoney());
                                intent.putExtra("mainCate", model.getMainCate());
                                intent.putExtra("detailCate", model.getCateObjectId());
                                intent.putExtra("name", model.getName());
                                intent.putExtra("content", model.getContent());
                                intent.putExtra("recency", model.getRecency());
                                intent.putExtra("objectId", model.getObjectId());
                                intent.putExtra("province", model.getProvince() );
                                intent.putExtra("city", model.getCity());
                                intent.putExtra("distinct", model.getDistinct());
                                // Request 202 makes onActivityResult finish this screen once the
                                // next step returns.
                                startActivityForResult(intent, 202);
                                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                            } else {
                                MainUtils.showToast(getApplication(), s.getLocalizedMessage());
                            }
                        }

                        @Override
                        protected Exception doInBackground(Void... params) {
                            try {
                                int count = 0;
                                for (String s : tempList) {
                                    // only upload images that are not yet stored remotely
                                    if (!isContain(emptyAVFiles, s)) {
                                        AVFile file = AVFile.withAbsoluteLocalPath("goods.jpg", s);

                                        // inJustDecodeBounds reads only the image dimensions for
                                        // the metadata, without decoding any pixels.
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        options.inJustDecodeBounds = true;
                                        BitmapFactory.decodeFile(s, options);
                                        file.addMetaData("height", options.outHeight);
                                        file.addMetaData("width", options.outWidth);

                                        file.save();
                                        EmptyAVFile tempFile = new EmptyAVFile();
                                        tempFile.setObjectId(file.getObjectId());
                                        tempFile.setImagePath(s);
                                        emptyAVFiles.add(tempFile);
                                    }
                                    // The count rises for every entry, uploaded or skipped. For
                                    // example, with 3 images of which 2 are already remote, the
                                    // dialog shows 1/3, 2/3 and 3/3 while only one upload happens.
                                    count++;
                                    // The dialog may only be changed on the UI thread, so progress
                                    // goes through the handler.
                                    Message msg = new Message();
                                    msg.obj = count;
                                    handler.sendMessage(msg);
                                }
                            } catch (IOException | AVException e) {
                                return e;
                            }

                            return null;
                        }
                    }.execute();
                } else {
                    MainUtils.showToast(getApplication(), "请上传图片");
                }
            }
        });
    }

    /**
     * The "objectId" extra must be present. include() asks the server to embed the images and
     * owner pointers in the result. On an error or an empty result nothing happens, and model
     * stays null.
     */
    private void loadData() {
        objectId = getIntent().getExtras().getString("objectId");

        AVQuery<JYGoodsModel> query = AVQuery.getQuery("JYGoods");
        query.whereEqualTo("objectId", objectId);
        query.include("images");
        query.include("owner");
        query.findInBackground(new FindCallback<JYGoodsModel>() {
            @Override
            public void done(List<JYGoodsModel> list, AVException e) {
                if (e == null && list != null && list.size() > 0) {
                    model = list.get(0);

                    List<AVFile> avFiles = model.getImages();
                    for (AVFile file : avFiles) {
                        // Each existing image is recorded in all three structures by its URL, so
                        // isContain treats it as already uploaded.
                        EmptyAVFile emptyAVFile = new EmptyAVFile(file.getObjectId(),file.getUrl());
                        emptyAVFiles.add(emptyAVFile);
                        goodsList.add(file.getUrl());
                        tempList.add(file.getUrl());
                    }

                    // trailing "add photo" entry
                    if (goodsList.size() < 10) {
                        // For example, 3 images give [u1, u2, u3, marker], a size of 4. With 10
                        // images no marker is added, so no more photos can be picked.
                        goodsList.add(String.valueOf(R.drawable.ad_create_icon));
                    }
                    adapter = new GoodsAdapter(getApplication(), goodsList);
                    showPhotos.setAdapter(adapter);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that carry no data, such as a cancelled picker, are ignored.
        if (requestCode != 0 && data != null) {

            // The marker is removed by value so that new paths land after the existing ones, then
            // it is re-added if the list is still under 10. For example, 2 images plus the marker,
            // with 3 more picked, gives 5 images plus the marker.
            if (requestCode == 200) {
                if (goodsList.size() > 0) {
                    goodsList.remove(String.valueOf(R.drawable.ad_create_icon));
                }
                goodsList.addAll((List<String>) data.getExtras().get("data"));
                tempList.addAll((List<String>) data.getExtras().get("data"));

                if (goodsList.size() < 10) {
                    goodsList.add(String.valueOf(R.drawable.ad_create_icon));
                }
                adapter = new GoodsAdapter(getApplication(), goodsList);
                showPhotos.setAdapter(adapter);

            }

            if (requestCode == 201) {
                // The pager indexes tempList, which matches goodsList's order up to the marker, so
                // the index can be used on the grid directly.
                bannerPosition = data.getExtras().getInt("position");
                adapter.notifyDataSetChanged();
            }

            if(requestCode == 202){
                finish();
            }
        }
    }

    /**
     * Renders goodsList into the grid and attaches listeners for picking more photos, deleting,
     * and opening the pager.
     */
    private class GoodsAdapter extends TedoBaseAdapter<String> {

        public GoodsAdapter(Context context, ArrayList<String> list) {
            super(context, list);
        }

        @Override
        public View getItemView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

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

            // For the last item, parseInt tells the numeric marker apart from a URL or path. If
            // parsing fails, the list is full with 10 images and the item is drawn as a normal
            // photo.
            if (position == list.size() - 1) {
                // the last entry is either the "add photo" drawable id or a real image path
                try {
                    int drawableId = Integer.parseInt(list.get(position));
                    viewHolder.show.setImageResource(drawableId);
                    viewHolder.delete.setVisibility(View.GONE);
                    viewHolder.banner.setVisibility(View.GONE);
                    viewHolder.show.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent();
                            intent.setClass(EditPublishActivity01.this, PhotoShowAllActivity.class);
                            // Passes the number of photos already chosen, which is the grid size
                            // minus the marker.
                            intent.putExtra("count", goodsList.size() - 1);
                            startActivityForResult(intent, 200);
                        }
                    });
                } catch (Exception e) {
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
                            // The image is dropped from emptyAVFiles as well, so it is not sent on
                            // as one of the "files".
                            removeFromEmptyFile(list.get(position));
                            // The same index is removed from both lists because images come first
                            // in both. Here the list held 10 images and no marker, so 9 remain and
                            // the marker is added back.
                            goodsList.remove(position);
                            tempList.remove(position);
                            shiftBanner(position);
                            if (goodsList.size() == 9) {
                                goodsList.add(String.valueOf(R.drawable.ad_create_icon));
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });

                    viewHolder.show.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(EditPublishActivity01.this, ViewPagerActivity.class);
                            intent.putExtra("images", tempList);
                            intent.putExtra("position", position);
                            intent.putExtra("bannerPosition", bannerPosition);
                            startActivityForResult(intent, 201);
                        }
                    });
                }
            } else {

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
                        // Removing the entry from emptyAVFiles keeps the deleted image out of the
                        // files passed to the next step.
                        removeFromEmptyFile(list.get(position));
                        goodsList.remove(position);
                        tempList.remove(position);
                        shiftBanner(position);
                        // A full list of 10 images had no "add photo" entry, so put it back.
                        if (goodsList.size() == tempList.size()) {
                            goodsList.add(String.valueOf(R.drawable.ad_create_icon));
                        }
                        adapter.notifyDataSetChanged();
                    }
                });

                viewHolder.show.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(EditPublishActivity01.this, ViewPagerActivity.class);
                        intent.putExtra("images", tempList);
                        intent.putExtra("position", position);
                        intent.putExtra("bannerPosition", bannerPosition);
                        startActivityForResult(intent, 201);
                    }
                });

            }

            return convertView;
        }
    }

    /**
     * Removes every emptyAVFiles entry whose image path equals the given path. Removal goes
     * through the iterator so the loop does not throw ConcurrentModificationException. Null or
     * empty lists are left alone.
     */
    private void removeFromEmptyFile(String path) {

        if (emptyAVFiles == null || emptyAVFiles.size() == 0) {
            return;
        }

        for (Iterator<EmptyAVFile> e = emptyAVFiles.iterator(); e.hasNext(); ) {
            EmptyAVFile element = e.next();
            if (element.getImagePath().equals(path)) {
                e.remove();
            }
        }
    }

    /**
     * Keeps the banner on the same image after a deletion. For example, with the banner at 3:
     * removing index 1 gives 2, removing 3 resets it to 0, and removing 5 leaves it at 3.
     */
    private void shiftBanner(int removed) {
        if (removed < bannerPosition) {
            bannerPosition--;
        } else if (removed == bannerPosition) {
            bannerPosition = 0;
        }
    }

    private static class ViewHolder {
        public ImageView show;
        public ImageView delete;
        public LinearLayout banner;
    }

    /**
     * Created while the activity is constructed on the main thread, so messages sent from
     * doInBackground run there. Each message rewrites the dialog text as count/total, where total
     * is tempList's size.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            dialog.setMessage("正在上传……" + msg.obj + "/" + tempList.size());
        }
    };

    /**
     * Linear search by image path. It returns false for a null or empty list and true on the first
     * match.
     */
    private boolean isContain(ArrayList<EmptyAVFile> list, String temp) {
        boolean flag = false;

        if (list == null || list.size() <= 0) {
            return flag;
        }

        for (EmptyAVFile i : list) {
            if (i.getImagePath().equals(temp)) {
                flag = true;
                break;
            }
        }
        return flag;
    }
}
