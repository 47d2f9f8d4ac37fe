/*
 * Computes order amounts from shopping-cart models and applies an order's side effects on the
 * cloud backend. The totals multiply each line's unit price by its quantity and add a postage
 * charge per shop, which is the highest postage among that shop's items. `pay` posts a JSON charge
 * request through `NetUtils` and hands the server's reply to an in-app payment activity. The stock
 * and cash helpers only start background queries and saves and return at once, so callers cannot
 * see when the writes finish or whether they succeed.
 */
package com.obbevik.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.obbevik.item.JYGoodsModel;
import com.obbevik.item.NewCartItem;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valderio.consult.model.ShopCartModel;
import com.valderio.consult.utils.MainUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class OrderUtils {

    /**
     * Postage for one shop is the largest item postage, not their sum. For example, post prices
     * "5", "8" and "3" give 8.0. An empty cart gives 0.0. A price string that cannot be parsed
     * makes `parseDouble` throw to the caller.
     */
    public static Double getPostMoney(NewCartItem NewCartItem){
        double max = 0.00;
        ArrayList<ShopCartModel> products =  NewCartItem.getCartModels() ;
        for(ShopCartModel product : products){
            if(max < Double.parseDouble(product.getPostPrice())){
                max = Double.parseDouble(product.getPostPrice());
            }
        }
        return max;

    }

    /**
     * Same maximum-postage rule as the `NewCartItem` overload, applied directly to a flat list of
     * cart models.
     */
    public static Double getPostMoney(ArrayList<ShopCartModel> products){
        double max = 0.00;
        for(ShopCartModel product : products){
            if(max < Double.parseDouble(product.getPostPrice())){
                max = Double.parseDouble(product.getPostPrice());
            }
        }
        return max;

    }


    /**
     * Adds each shop's goods subtotal plus that shop's single postage charge. For example, two
     * shops with subtotals 10 and 20 and maximum postage 5 and 0 give 35.0.
     */
    public static Double getTotal(ArrayList<NewCartItem> products){

        double total = 0.00;
        for(NewCartItem product : products){
            total = total + getSum(product.getCartModels());
            total = total + getPostMoney(product);
        }
        return total;
    }

    /**
     * Single-shop total: the goods subtotal plus the maximum postage among these models.
     */
    public static Double getTotalFromShop(ArrayList<ShopCartModel> products){
        double total = 0.00;
        total = total + getSum(products);
        total = total + getPostMoney(products);
        return total;
    }

    /**
     * A `type` of 0 selects the "alipay" channel and any other value selects "wx". `money` is sent
     * unchanged as the amount. `time`, `product` and `number` are copied into the request, with
     * `product` used as both subject and body.
     */
    public static void pay(final Activity activity,final int type, int money, String product, String number, String time){
        JSONObject data = new JSONObject();
        try {
            if(type == 0){
                data.put("channel", "alipay");
            }else {
                data.put("channel", "wx");
            }
            data.put("amount", money);
            // The session token of the logged-in user is sent with the request. With no current
            // user this throws, and the outer catch shows the failure toast.
            data.put("token",AVUser.getCurrentUser().getSessionToken());
            data.put("time",time);
            data.put("subject",product);
            data.put("body",product);
            data.put("orderNumber",number);
            StringEntity entity = new StringEntity(data.toString(), "utf-8");

            NetUtils.payGoods(activity, entity, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(final int i, final Header[] headers, final byte[] bytes) {
                    try {

                        // The raw response body is passed as the charge extra to
                        // `WXPayEntryActivity` inside this app's own package. The activity is
                        // started with request code 1, so the caller's `onActivityResult` receives
                        // the outcome.
                        Intent intent = new Intent();
                        String packageName = activity.getPackageName();
                        ComponentName componentName = new ComponentName(packageName,  packageName + ".wxapi.WXPayEntryActivity");
                        intent.setComponent(componentName);
                        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", new String(bytes));
                        activity.startActivityForResult(intent, 1);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    MainUtils.showToast(activity, "支付失败");
                }
            });

        }catch (Exception e){
            e.printStackTrace();
            MainUtils.showToast(activity, "支付失败");
        }
    }

    /**
     * For `orderType` 2, each good is a single item that is marked sold to the current user and
     * linked to `order`. For any other type, each `ECGoods` stock count is lowered by the quantity
     * in the cart.
     */
    public static void reduceGoodsNum(int orderType,ArrayList<ShopCartModel> models,final AVObject order){
        if(orderType == 2){
            for (final ShopCartModel model : models){
                try {
                    // Builds a reference by object id without fetching the object, so only the
                    // three fields set below are written.
                    JYGoodsModel jyGoodsModel = AVObject.createWithoutData(JYGoodsModel.class,model.getGoodsId());
                    jyGoodsModel.setSold(true);
                    jyGoodsModel.setBuyer(AVUser.getCurrentUser());
                    jyGoodsModel.setOrder(order);
                    jyGoodsModel.saveInBackground();

                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }else {
            for (final ShopCartModel model : models) {
                AVQuery<AVObject> goodsQuery = new AVQuery<AVObject>("ECGoods");
                goodsQuery.whereEqualTo("objectId", model.getGoodsId());
                // Each model starts its own query. The callbacks run later and in no fixed order.
                // A failed or empty lookup is skipped silently.
                goodsQuery.findInBackground(new FindCallback<AVObject>() {
                    @Override
                    public void done(List<AVObject> list, AVException e) {
                        if (e == null && list != null && list.size() > 0) {
                            final AVObject goods = list.get(0);
                            // The count is applied as a negative increment. A cart count of 3
                            // lowers `goodsNum` by 3.
                            goods.increment("goodsNum", -model.getCartcount());
                            goods.saveInBackground();
                        }
                    }
                });

            }

        }
    }

    /**
     * Stock decrement for every model of one shop, using the same per-item query-then-increment
     * steps as the non-2 branch above.
     */
    public static void reduceGoodsNum(final NewCartItem product){
        ArrayList<ShopCartModel> models = product.getCartModels();
        for (final ShopCartModel model : models){
            AVQuery<AVObject> goodsQuery = new AVQuery<AVObject>("ECGoods");
            goodsQuery.whereEqualTo("objectId",model.getGoodsId());
            goodsQuery.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> list, AVException e) {
                    if(e == null && list != null && list.size() >0){
                        AVObject goods = list.get(0);
                        goods.increment("goodsNum", -model.getCartcount());
                        goods.saveInBackground();
                    }
                }
            });
        }
    }
    /**
     * Same stock decrement as above, repeated across every shop in the list.
     */
    public static void reduceGoodsNum(final List<NewCartItem> products){
        for (NewCartItem product : products){
            ArrayList<ShopCartModel> models = product.getCartModels();
            for (final ShopCartModel model : models){
                AVQuery<AVObject> goodsQuery = new AVQuery<AVObject>("ECGoods");
                goodsQuery.whereEqualTo("objectId",model.getGoodsId());
                goodsQuery.findInBackground(new FindCallback<AVObject>() {
                    @Override
                    public void done(List<AVObject> list, AVException e) {
                        if(e == null && list != null && list.size() >0){
                            AVObject goods = list.get(0);
                            goods.increment("goodsNum", -model.getCartcount());
                            goods.saveInBackground();
                        }
                    }
                });
            }
        }
    }
    /**
     * Subtotal is the sum of unit price times quantity. A price of "2.5" with a count of 4 adds
     * 10.0. An empty list gives 0.0.
     */
    public static Double getSum(ArrayList<ShopCartModel> NewCartItem){
        double price = 0.00;
        for (ShopCartModel item : NewCartItem){
            double ss = Double.parseDouble(item.getCartPrice()) * item.getCartcount();
            price = price+ss;
        }
        return price;
    }

    /**
     * Adds `money` to the store's `residualCash` field and saves in the background. The save
     * callback ignores both success and failure.
     */
    public static void addMoney(AVObject store, final Double money){
        store.increment("residualCash", money);
        store.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {

            }
        });
    }

    /**
     * Looks up the merchant's `JYUserCash` record and adds `money` to it. If no record exists yet,
     * one is created with `residualCash` set to `money` and `getCash` set to 0. If the query
     * fails, nothing is written.
     */
    public static void addMoney(final AVUser merchant,final Double money){
        AVQuery<AVObject> query = AVQuery.getQuery("JYUserCash");
        query.whereEqualTo("user",merchant);
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if(e == null){
                    if(list != null && list.size() >0){
                        AVObject myCash = list.get(0);
                        myCash.increment("residualCash", money);
                        myCash.saveInBackground();
                    }else{
                        AVObject myCash = new AVObject("JYUserCash");
                        myCash.put("residualCash",money);
                        myCash.put("user",merchant);
                        myCash.put("getCash",0);
                        myCash.saveInBackground();
                    }
                }
            }
        });
    }
    /**
     * Subtracts `money` from an existing `JYUserCash` record only. If the merchant has no record,
     * or the query fails, nothing changes.
     */
    public static void reduceMoney(final AVUser merchant,final Double money){
        AVQuery<AVObject> query = AVQuery.getQuery("JYUserCash");
        query.whereEqualTo("user",merchant);
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if(e == null){
                    if(list != null && list.size() >0){
                        AVObject myCash = list.get(0);
                        myCash.increment("residualCash", -money);
                        myCash.saveInBackground();
                    }
                }
            }
        });
    }
}
