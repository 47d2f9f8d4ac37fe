/*
 * Runs once when the process starts. It initialises the global image loader with default settings
 * and binds each cloud data class to its Java model, so later queries and newly created objects
 * come back as those typed models.
 */
package com.obbevik;

import android.app.Application;

import com.avos.avoscloud.AVObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obbevik.item.ECOrder;
import com.obbevik.item.JYCateModel;
import com.obbevik.item.JYCateNewModel;
import com.obbevik.item.JYComment;
import com.obbevik.item.JYGoodsModel;
import com.obbevik.item.SQCommmentModel;
import com.obbevik.item.SQExpModel;
import com.obbevik.item.SQPostsModel;
import com.obbevik.item.SQPostsTagModel;
import com.valderio.consult.model.ECGoods;

/**
 * 初始化图片加载器，注册云端数据类
 */
public class ObbevikApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// The image loader singleton must be initialised before any view asks it for an image, so
		// this has to run before any activity loads pictures.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		// Each class must be registered before it is first fetched or created, otherwise results
		// of that class are not built as the model type.
		AVObject.registerSubclass(ECOrder.class);
		AVObject.registerSubclass(JYCateModel.class);
		AVObject.registerSubclass(JYCateNewModel.class);
		AVObject.registerSubclass(JYComment.class);
		AVObject.registerSubclass(JYGoodsModel.class);
		AVObject.registerSubclass(SQCommmentModel.class);
		AVObject.registerSubclass(SQExpModel.class);
		AVObject.registerSubclass(SQPostsModel.class);
		AVObject.registerSubclass(SQPostsTagModel.class);
		AVObject.registerSubclass(ECGoods.class);
	}
}
