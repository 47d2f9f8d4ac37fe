/*
 * Names the two drawing stages, face and prop, as an enum.
 */
package com.obbevik.common;

public class ConstValue {

	/**
	 * 绘制的阶段：脸、道具
	 */
	public enum Stage {
		Face, Prop
	}
}
