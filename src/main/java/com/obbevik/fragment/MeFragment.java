/*
 * Profile tab that shows the logged-in user's avatar, nickname, level and experience bar, and
 * routes each menu entry to its page. The view is built once and reused, and setLvExperience runs
 * on every resume so changes made while away, such as logging in, show up. Experience comes from
 * the user's SQExp record through a background query. MainUtils turns that number into the level
 * and the bar's limit. While logged out, tapping anything other than the help entry opens the
 * login page instead.
 */
package com.obbevik.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.obbevik.R;
import com.obbevik.item.SQExpModel;
import com.obbevik.ui.CommentActivity;
import com.obbevik.ui.LoginActivity;
import com.obbevik.ui.MyCollectActivity;
import com.obbevik.ui.MySignin.MyPostsCollectActivity;
import com.obbevik.ui.PayMomentActivity;
import com.obbevik.ui.RegardActivity;
import com.obbevik.ui.transaction.TransMeActivity;
import com.obbevik.ui.withdraw.MyRevenueActivity;
import com.valderio.consult.utils.AVOSUtils;
import com.valderio.consult.utils.MainUtils;

import java.util.List;

/**
 * 个人中心：头像、昵称、等级和经验，以及我的各个页面
 */
public class MeFragment extends Fragment implements View.OnClickListener {
	private View rootView;
	private ImageView meAvatar;
	private TextView meName, meLv, meExp;
	private ProgressBar meExpBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_me_center, null);
			meAvatar = (ImageView) rootView.findViewById(R.id.meAvatar);
			meName = (TextView) rootView.findViewById(R.id.meName);
			meLv = (TextView) rootView.findViewById(R.id.meLv);
			meExp = (TextView) rootView.findViewById(R.id.meExp);
			meExpBar = (ProgressBar) rootView.findViewById(R.id.meExpBar);
			// All listed entries share this fragment's onClick, which tells them apart by view id.
			int[] ids = { R.id.meHeader, R.id.meHome, R.id.meOrder, R.id.meCollect, R.id.mePostsCollect,
					R.id.meRevenue, R.id.meComment, R.id.meRegard };
			for (int id : ids) {
				rootView.findViewById(id).setOnClickListener(this);
			}
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 从登录页或我的主页回来时刷新
		setLvExperience();
	}

	/**
	 * 显示当前用户的头像、昵称、等级和经验（经验记录在SQExp中）
	 */
	public void setLvExperience() {
		// IndexActivity在第一次切换到此页时，视图还未创建
		if (rootView == null) {
			return;
		}
		AVUser user = AVUser.getCurrentUser();
		// When logged out, every field is reset to its placeholder, because a reused view may
		// still show the previous user.
		if (user == null) {
			meAvatar.setImageResource(R.drawable.ic_launcher);
			meName.setText("点击登录");
			meLv.setText("");
			meExp.setText("");
			meExpBar.setProgress(0);
			return;
		}
		meName.setText(user.getString("nickName"));
		// The avatar is loaded only when the user has one.
		if (user.getAVFile("avatar") != null) {
			MainUtils.showImage(meAvatar, user.getAVFile("avatar").getUrl(), true);
		}
		AVQuery<SQExpModel> query = AVQuery.getQuery("SQExp");
		query.whereEqualTo("user", user);
		query.findInBackground(new FindCallback<SQExpModel>() {
			@Override
			public void done(List<SQExpModel> objects, AVException e) {
				// If the query fails, the level fields keep whatever they showed before.
				if (e == null) {
					int exp = 0;
					// A user without an SQExp record counts as 0 experience. When several records
					// exist, only the first one returned is used.
					if (objects != null && objects.size() > 0) {
						exp = objects.get(0).getExp();
					}
					// The text shows current experience over MainUtils.setlastLvExp(exp), which is
					// also the bar's maximum, so the bar fills as exp approaches it.
					meLv.setText("Lv" + MainUtils.setmyLv(exp));
					meExp.setText(exp + "  /  " + MainUtils.setlastLvExp(exp));
					meExpBar.setMax(MainUtils.setlastLvExp(exp));
					meExpBar.setProgress(exp);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Only the help entry works while logged out. Every other tap goes to the login page and
		// stops here.
		if (!AVOSUtils.isUser() && v.getId() != R.id.meRegard) {
			intent.setClass(getActivity(), LoginActivity.class);
			startActivity(intent);
			return;
		}
		switch (v.getId()) {
		case R.id.meHeader:// 我的主页
		// The header and the home entry fall through to the same page.
		case R.id.meHome:
			intent.setClass(getActivity(), TransMeActivity.class);
			break;
		case R.id.meOrder:// 我的订单
			intent.setClass(getActivity(), PayMomentActivity.class);
			intent.putExtra("item", 0);
			break;
		case R.id.meCollect:// 我的收藏
			intent.setClass(getActivity(), MyCollectActivity.class);
			break;
		case R.id.mePostsCollect:// 收藏的帖子
			intent.setClass(getActivity(), MyPostsCollectActivity.class);
			break;
		case R.id.meRevenue:// 我的收入
			intent.setClass(getActivity(), MyRevenueActivity.class);
			break;
		case R.id.meComment:// 我的评论
			intent.setClass(getActivity(), CommentActivity.class);
			break;
		case R.id.meRegard:// 帮助与关于
			intent.setClass(getActivity(), RegardActivity.class);
			break;
		default:
			// Unknown ids return here, since the intent would have no target.
			return;
		}
		startActivity(intent);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((ViewGroup) rootView.getParent()).removeView(rootView);
	}
}
