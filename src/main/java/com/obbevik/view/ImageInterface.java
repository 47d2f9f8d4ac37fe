/*
 * Contract for views receiving a string list plus normal and selected URLs.
 */
package com.obbevik.view;

import java.util.List;

public interface ImageInterface{
	void setList(List<String> list);
	void setNormal(String url);
	void setSelected(String url);
}
