package com.belroria.ui.common;

/**
 * Both methods return Android resource ids, not the image or color values.
 */
public interface ScreenTitleAwareScreen {

	/**
	 * gets current screen title image resource id
	 */
	public int getScreenTitleImageResId();

	/**
	 * gets default color for screen title color image background view
	 */
	public int getScreenTitleImageBackgroundColorResIdDefault();

}
