/*
 * Menu option ids with a table of drawable and string resources for each option, plus two click
 * callbacks: one receives the option id and the other the clicked view.
 */
package com.welvirix.Fragment;

import android.view.View;

import com.perfectmemory.camera.R;

public class MenuOption {

	public static final int MENU_TRENDS = 0;
	public static final int MENU_FRIEND = 1;
	public static final int MENU_COLLECTION = 2;
	public static final int MENU_FILES = 3;	
	public static final int MENU_SETTING = 4;
	public static final int MENU_SEARCH = 5;
	/**
	 * The value is 4, the same as MENU_SETTING and the last row index of menus, which has five
	 * rows (0 to 4). MENU_SEARCH (5) has no row in the table.
	 */
	public static final int MENU_MAX_NUM = 4;
	/**
	 * Each row is {drawable id, string id}, and a MENU_ constant is used as the row index.
	 */
	public static final int[][] menus ={{R.drawable.sl_menu_trend, R.string.menu_left_hottest},
									{R.drawable.sl_menu_friends, R.string.menu_left_my_friends},
									{R.drawable.sl_menu_collection, R.string.menu_left_my_favorites},
									{R.drawable.sl_menu_my_files, R.string.menu_left_files},
									{R.drawable.sl_menu_setting, R.string.setting}};
	
	public interface MenuFunctionRunner {
		void clickFunc(int menuOption);
	}

	public interface MenuFunctionRunner1 {
		void clickFunc(View v);
	}
}
