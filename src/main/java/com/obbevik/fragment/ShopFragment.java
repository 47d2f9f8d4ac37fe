package com.obbevik.fragment;

/**
 * 商城：与漫控集合店相同的商品网格
 */
public class ShopFragment extends AnimationFragment {
}
