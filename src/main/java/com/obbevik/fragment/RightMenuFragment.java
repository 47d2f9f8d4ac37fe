/*
 * Side menu that launches goods-list pages. Four entries open the same list page with a different
 * SortShop number and title, and the other two open flash sales and sponsors. Unlike the other
 * tabs, it inflates a new view on every onCreateView.
 */
package com.obbevik.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbevik.R;
import com.obbevik.ui.FlashActivity;
import com.obbevik.ui.MoreSponsor;
import com.obbevik.ui.ShopNewActivity;

/**
 * 右侧滑菜单：商城的商品列表、限时抢购和赞助商
 */
public class RightMenuFragment extends Fragment implements View.OnClickListener {
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_right_menu_mall, null);
		int[] ids = { R.id.menuShop01, R.id.menuShop02, R.id.menuShop03, R.id.menuShop04, R.id.menuFlash,
				R.id.menuSponsor };
		for (int id : ids) {
			rootView.findViewById(id).setOnClickListener(this);
		}
		return rootView;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// The four shop entries differ only in the SortShop number and the title passed along.
		case R.id.menuShop01:// 现货商品
			setShopNew(intent, 1, "现货商品");
			break;
		case R.id.menuShop02:// 最热排行
			setShopNew(intent, 2, "最热排行");
			break;
		case R.id.menuShop03:// 最新商品
			setShopNew(intent, 3, "最新商品");
			break;
		case R.id.menuShop04:// 预定商品
			setShopNew(intent, 4, "预定商品");
			break;
		case R.id.menuFlash:// 限时抢购
			intent.setClass(getActivity(), FlashActivity.class);
			break;
		case R.id.menuSponsor:// 赞助商
			intent.setClass(getActivity(), MoreSponsor.class);
			break;
		default:
			// Ids outside the list start nothing.
			return;
		}
		startActivity(intent);
	}

	/**
	 * This only fills the intent; onClick starts it after the switch.
	 */
	private void setShopNew(Intent intent, int sortShop, String shopName) {
		intent.setClass(getActivity(), ShopNewActivity.class);
		intent.putExtra("SortShop", sortShop);
		intent.putExtra("shopName", shopName);
	}
}
