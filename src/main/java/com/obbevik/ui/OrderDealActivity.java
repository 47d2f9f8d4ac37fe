/*
 * Shows one order so it can be shipped. It loads the order from the cloud "ECOrder" class together
 * with its linked objects, fills the address, price and number fields, and lists the cart items
 * passed in the intent. The user picks a courier from a bottom wheel dialog and enters a tracking
 * number, and the order is then saved with status 1 and a push is sent to its owner. The courier
 * list arrives from an asynchronous query into simpleModels. If the dialog opens before that list
 * exists, the isWheelMsg flag lets the handler fill the wheel once the query ends. Commit needs
 * orderObject to have loaded first.
 */
package com.obbevik.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.obbevik.R;
import com.obbevik.common.CommonMethod;
import com.obbevik.common.PushUtils;
import com.obbevik.common.StringUtils;
import com.valderio.consult.adapter.TedoBaseAdapter;
import com.valderio.consult.model.ShopCartModel;
import com.valderio.consult.ui.BaseActivity;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.TitleRelativeLayout;

import java.util.ArrayList;
import java.util.List;

import widget.OnWheelChangedListener;
import widget.WheelView;
import widget.adapters.ArrayWheelAdapter;

/**
 * 订单处理界面
 */
public class OrderDealActivity extends BaseActivity{
    private Button commit;
    private EditText postCompany,postNum;
    private ListView goodsList;
    private TextView orderNum,postAddress,postPhone,postMan,postPrice,allPrice;
    private ArrayList<ShopCartModel> models;
    private RelativeLayout progressLayout;
    private TitleRelativeLayout titleBar;
    private AVObject orderObject;
    private WheelView wheelView;
    private SimpleModel[] simpleModels;
    /**
     * Created on the main thread when the activity is built, so it posts to the main looper and
     * can touch views. It only fills the wheel when the dialog was opened while simpleModels was
     * still null (isWheelMsg set) and the list has since arrived. Clearing the flag stops later
     * messages from resetting the adapter.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isWheelMsg && wheelView != null && simpleModels != null){
                wheelView.setViewAdapter(new ArrayWheelAdapter<String>(OrderDealActivity.this,getStringArray(simpleModels)));
                wheelView.setVisibleItems(3);
                isWheelMsg = false;
            }
        }
    };
    private String postId;
    private boolean isWheelMsg = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_deal);
        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        commit = (Button) findViewById(R.id.commit);
        postCompany = (EditText) findViewById(R.id.postCompany);
        goodsList = (ListView) findViewById(R.id.goodsList);
        orderNum = (TextView) findViewById(R.id.orderNum);
        postNum = (EditText) findViewById(R.id.postNum);
        postAddress = (TextView) findViewById(R.id.postAddress);
        postPhone = (TextView) findViewById(R.id.postPhone);
        postMan = (TextView) findViewById(R.id.postMan);
        postPrice = (TextView) findViewById(R.id.postPrice);
        allPrice = (TextView) findViewById(R.id.allPrice);
        titleBar = (TitleRelativeLayout) findViewById(R.id.titleBar);
        titleBar.setText("订单处理");
        titleBar.setImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //读取物流公司数据
        loadCompanyData();
        // A status of 2 passed in the intent hides the ship button before the order query returns.
        // The query result can hide it again for status 1 or 2.
        if (getIntent().getExtras().getInt("status") == 2){
            commit.setVisibility(View.GONE);
        }
        // Acts on ACTION_UP only and returns true for every event, so the EditText's own touch
        // handling never runs and the field works as a picker that opens the wheel dialog.
        postCompany.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_UP:
                        final Dialog dialog = new Dialog(OrderDealActivity.this,R.style.Translucent_NoTitle);
                        LayoutInflater inflater = LayoutInflater.from(getApplication());
                        View view= inflater.inflate(R.layout.dialog_wheel_category, null);
                        ((TextView)view.findViewById(R.id.title)).setText("请选择快递公司");
                        dialog.setContentView(view);
                        Window win = dialog.getWindow();
                        android.view.WindowManager.LayoutParams winParams = win.getAttributes();
                        // Docks the dialog at the bottom edge with the full screen width, so the
                        // wheel reads as a bottom sheet.
                        winParams.gravity = Gravity.BOTTOM|Gravity.LEFT;
                        winParams.width = CommonMethod.getWidth(getApplication());
                        winParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        win.setAttributes(winParams);

                        wheelView = (WheelView)view.findViewById(R.id.wheelOne);
                        wheelView.setVisibility(View.VISIBLE);
                        // newValue indexes simpleModels directly, because getStringArray builds
                        // the labels in the same order. The adapter check skips changes fired
                        // while no labels have been set.
                        wheelView.addChangingListener(new OnWheelChangedListener() {
                            @Override
                            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                                if (wheel.getViewAdapter()!=null){
                                    postCompany.setText(simpleModels[newValue].getPostName());
                                    postId = simpleModels[newValue].getPostId();
                                }
                            }
                        });
                        view.findViewById(R.id.wheelTwo).setVisibility(View.GONE);
                        view.findViewById(R.id.wheelThree).setVisibility(View.GONE);
                        // If the courier list has not loaded yet, the wheel stays empty and the
                        // flag asks the handler to fill this same wheelView when loadCompanyData
                        // finishes.
                        if (simpleModels != null){
                            wheelView.setViewAdapter(new ArrayWheelAdapter<String>(OrderDealActivity.this,getStringArray(simpleModels)));
                        }else {
                            isWheelMsg = true;
                            MainUtils.showToast(getApplication(),"正在加载快递信息");
                        }
                        wheelView.setVisibleItems(3);
                        dialog.show();
                        break;
                }
                return true;
            }
        });
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderObject != null){
                    // The courier is checked before the tracking number, so only one toast shows
                    // at a time. Both values are trimmed, so whitespace alone counts as empty.
                    if (TextUtils.isEmpty(postCompany.getText().toString().trim())){
                        MainUtils.showToast(getApplication(),"请选择快递公司");
                    }else  if (TextUtils.isEmpty(postNum.getText().toString().trim())){
                        MainUtils.showToast(getApplication(), "请设置快递号");
                    }else {
                        // Status 1 marks the order as shipped. The load callback treats that
                        // status as locked, so reopening this screen makes the fields read-only.
                        orderObject.put("status",1);
                        orderObject.put("payInfo",true);
                        //设置快递信息
                        orderObject.put("postCompany", AVObject.createWithoutData("ECPostCompany", postId));
                        orderObject.put("postNumber", postNum.getText().toString().trim());
                        orderObject.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e == null){
                                    MainUtils.showToast(getApplication(), "发货成功");
                                    //推送消息
                                    String[] message = PushUtils.getAlter(orderObject, 1, null, null, null);
                                    PushUtils.pushOrderMessage(orderObject.getAVUser("owner"), message);
                                    Intent intent = new Intent();
                                    // Result code 400 tells the calling screen that the order was
                                    // shipped and should refresh.
                                    setResult(400, intent);
                                    finish();
                                }else {
                                    MainUtils.showToast(getApplication(), "发货失败请重试");
                                }
                            }
                        });
                    }
                }else {
                    MainUtils.showToast(getApplication(),"等待加载");
                }
            }
        });
        // The goods rows come from the intent extras, not from the order query, so the list shows
        // at once while the order is still loading.
        models = (ArrayList<ShopCartModel>) getIntent().getExtras().get("data");
        goodsList.setAdapter(new DealAdapter(getApplication(),models));

        // Looks up the order by the objectId passed in the intent. The include calls fetch the
        // linked postInfo, postCompany, soldUser, store and owner objects in the same request, so
        // getAVObject below returns filled objects.
        AVQuery<AVObject> query  = AVQuery.getQuery("ECOrder");
        query.whereEqualTo("objectId",getIntent().getExtras().getString("orderId"));
        query.include("postInfo");
        query.include("postCompany");
        query.include("soldUser");
        query.include("store");
        query.include("owner");
        progressLayout.setVisibility(View.VISIBLE);
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null){
                    progressLayout.setVisibility(View.GONE);
                    if (list != null && list.size() > 0){
                        orderObject = list.get(0);
                        // For an order already at status 1 or 2, the button is hidden and the
                        // click, touch and key listeners are removed, so neither field can be
                        // edited.
                        if (orderObject.getInt("status") == 1 || orderObject.getInt("status") == 2){
                            commit.setVisibility(View.GONE);
                            postNum.setOnClickListener(null);
                            postNum.setKeyListener(null);
                            postCompany.setOnTouchListener(null);
                            postCompany.setKeyListener(null);
                        }
                        // An existing courier fills both the label and postId, so a commit without
                        // touching the wheel still saves that same courier.
                        if (orderObject.getAVObject("postCompany") != null){
                            postCompany.setText(orderObject.getAVObject("postCompany").getString("companyName"));
                            postId = orderObject.getAVObject("postCompany").getObjectId();
                        }
                        if (orderObject.getString("postNumber") != null &&
                                !TextUtils.isEmpty(orderObject.getString("postNumber"))){
                            postNum.setText(orderObject.getString("postNumber"));
                        }
                        orderNum.setText(orderObject.getString("orderNum"));
                        // realPayMoney and postMoney are formatted by StringUtils and prefixed
                        // with the yuan sign.
                        allPrice.setText("￥" + StringUtils.setDoublePrice(orderObject.getDouble("realPayMoney")));
                        postPrice.setText("￥" + StringUtils.setDoublePrice(orderObject.getDouble("postMoney")));
                        // The address joins province, city, zone and street with no separator
                        // between them.
                        AVObject postObject = orderObject.getAVObject("postInfo");
                        postMan.setText(postObject.getString("postContact"));
                        postPhone.setText(postObject.getString("postMobile"));
                        postAddress.setText(postObject.getString("postProvince")+postObject.getString("postCity")+postObject.getString("postZone")+
                                postObject.getString("postAddr"));
                    }
                }else {
                    progressLayout.setVisibility(View.GONE);
                    MainUtils.showToast(getApplication(),e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * A minimal holder pairing a courier's objectId with its display name. It feeds the wheel
     * labels and sets postId when a row is picked.
     */
    private class SimpleModel{
        private String postId;
        private String postName;

        public String getPostId() {
            return postId;
        }

        public void setPostId(String postId) {
            this.postId = postId;
        }

        public String getPostName() {
            return postName;
        }

        public void setPostName(String postName) {
            this.postName = postName;
        }
    }

    /**
     * Fetches every "ECPostCompany" row that has a companyName and turns the rows into
     * simpleModels. The handler is then signalled so a dialog that is already open can show them.
     */
    private void loadCompanyData(){
        final AVQuery<AVObject> query = AVQuery.getQuery("ECPostCompany");
        query.whereExists("companyName");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null){
                    if (list != null && list.size() > 0){
                        // Walks backwards so that removing an entry does not shift the ones still
                        // to be checked. With three rows where row 1 lacks a companyTag: i=2 is
                        // kept, i=1 is removed, and i=0 is kept, leaving two rows.
                        for (int i = list.size()-1;i>=0;i--){
                            if (list.get(i) == null || TextUtils.isEmpty(list.get(i).getString("companyName")) ||
                                    TextUtils.isEmpty(list.get(i).getString("companyTag"))){
                                list.remove(i);
                            }
                        }
                        // Sized after filtering, so every slot gets filled. If the query returns
                        // no rows at all, simpleModels stays null and the wheel is never filled.
                        simpleModels = new SimpleModel[list.size()];
                        for (int i=0;i<list.size();i++){
                            SimpleModel model = new SimpleModel();
                            model.setPostId(list.get(i).getObjectId());
                            model.setPostName(list.get(i).getString("companyName"));
                            simpleModels[i] = model;
                        }
                    }
                }else {
                    MainUtils.showToast(getApplication(),e.getLocalizedMessage());
                }
                // Sent on both success and error. The handler ignores it unless a dialog is
                // waiting and simpleModels is non-null.
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Copies the names in array order, so a wheel index maps to the same index in simpleModels.
     */
    public String[] getStringArray(SimpleModel[] simpleModels){
        int count = simpleModels.length;
        String array[] = new String[count];
        for (int i=0;i<simpleModels.length;i++){
            array[i] = simpleModels[i].getPostName();
        }
        return array;
    }

    /**
     * Builds each goods row from the ShopCartModel list passed in the intent.
     */
    private class DealAdapter extends TedoBaseAdapter<ShopCartModel>{

        public DealAdapter(Context context, List<ShopCartModel> list) {
            super(context, list);
        }

        @Override
        public View getItemView(int i, View view, ViewGroup viewGroup) {
            view = mInflate.inflate(R.layout.item_order_content,null);
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            TextView goodsNum = (TextView) view.findViewById(R.id.goodsNum);
            TextView goodsName = (TextView) view.findViewById(R.id.goodsName);
            ShopCartModel model = list.get(i);
            goodsName.setText(model.getGoodsName());
            MainUtils.showImage(imageView,model.getCartBanner(),true);
            // Shows the item count for this cart entry as "共N件商品". For example, a cart count of 3
            // gives "共3件商品".
            goodsNum.setText("共"+model.getCartcount()+"件商品");
            return view;
        }
    }
}
