package com.obbevik.ui.publishposts;

/**
 * 跟帖时选择图片：与发帖相同，最多5张
 */
public class ThreadPhotoActivity extends PhotoShowAllActivity2 {
}
