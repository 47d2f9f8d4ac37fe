/*
 * Mutable holder for one cart line. It is Serializable so it can be written out with Java
 * serialization, which works as long as every field stays serializable, as its Strings and int
 * are.
 */
package com.valderio.consult.model;

import java.io.Serializable;

public class ShopCartModel implements Serializable {
    /**
     * Exposed as getCartBanner and setCartBanner. The field name differs from the accessor names,
     * so renaming the field does not change the property callers use.
     */
    private String cartBanne;
    private String CartCate;
    private String goodsName;
    /**
     * cartId is read and written only through getGoodsId and setGoodsId, so code looking for a
     * cart id accessor must use those. objectId is a separate field.
     */
    private String cartId;
    /**
     * This price and the two amounts below are Strings, so totals need parsing by the caller.
     */
    private String cartPrice;
    private String cartsellPrice;
    private String storeId;
    private String shopName;
    /**
     * Primitive int, so an unset count reads as 0, not null.
     */
    private int cartcount;
    private String objectId;
    private String postPrice;// 运费
    private String earnestPrice; // 定金

    public String getEarnestPrice() {
        return earnestPrice;
    }

    public void setEarnestPrice(String earnestPrice) {
        this.earnestPrice = earnestPrice;
    }

    public String getPostPrice() {
        return postPrice;
    }

    public void setPostPrice(String postPrice) {
        this.postPrice = postPrice;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getCartCate() {
        return CartCate;
    }

    public void setCartCate(String cartCate) {
        CartCate = cartCate;
    }

    public String getCartBanner() {
        return cartBanne;
    }

    public void setCartBanner(String cartBanner) {
        this.cartBanne = cartBanner;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsId() {
        return cartId;
    }

    public void setGoodsId(String cartId) {
        this.cartId = cartId;
    }

    public String getCartPrice() {
        return cartPrice;
    }

    public void setCartPrice(String cartPrice) {
        this.cartPrice = cartPrice;
    }

    public String getCartsellPrice() {
        return cartsellPrice;
    }

    public void setCartsellPrice(String cartsellPrice) {
        this.cartsellPrice = cartsellPrice;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public int getCartcount() {
        return cartcount;
    }

    public void setCartcount(int count) {
        this.cartcount = count;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

}
