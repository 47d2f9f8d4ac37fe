/*
 * The same gallery picker, with the total limit lowered from 10 to 5.
 */
package com.obbevik.ui.publishposts;

import com.obbevik.ui.publish.PhotoShowAllActivity;

/**
 * 发帖时选择图片：一个帖子最多5张图片
 */
public class PhotoShowAllActivity2 extends PhotoShowAllActivity {
	public PhotoShowAllActivity2() {
		maxCount = 5;
	}
}
