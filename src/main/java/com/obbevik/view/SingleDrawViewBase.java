/*
 * Holds one static stage value, shared process-wide through the class.
 */
package com.obbevik.view;

import com.obbevik.common.ConstValue;

public class SingleDrawViewBase {

	public static ConstValue.Stage CurrentStage;

}
