/*
 * Wires the home screen's two drawers: left-menu clicks go through setContent, which swaps the
 * page in content_frame or opens settings, and drawer open and close events go to the right menu
 * and to one optional toggle listener. onCreate then restores the saved page and starts the update
 * downloads.
 */
package com.welvirix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.welvirix.Fragment.FragmentMyFiles;
import com.welvirix.Fragment.FragmentTrends;
import com.welvirix.Fragment.MenuOption;
import com.welvirix.bar.FavListBar;
import com.welvirix.drawerlayout.DrawerLayout;
import com.welvirix.upgrade.UpdateCheckerNew;
import com.welvirix.util.PreferenceUtil;
import com.perfectmemory.camera.R;

/**
 * The online home: the left drawer's rows (MenuOption) pick the page shown in content_frame, the
 * right drawer lists the cloud cameras. The page last asked for through the preference
 * LastOpenFragment opens first.
 */
public class MainBGActivity extends MainBGBaseActivity {

	public interface GetToggleListener {
		/**
		 * status 2: a drawer has opened; 0: it has closed.
		 */
		void getToggleMenuState(int status);
	}

	/**
	 * Only one listener is kept, so setting another replaces it, and null stops the reports.
	 */
	private GetToggleListener mGetToggleListener;

	public MainBGActivity() {
		super(R.string.app_name);
	}

	public void setOnGetToggleListener(GetToggleListener ls) {
		mGetToggleListener = ls;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be registered before the saved row is selected further down, or the first page
		// would not be shown.
		menuLeft.setMenuFuncRunner(new MenuOption.MenuFunctionRunner() {
			@Override
			public void clickFunc(int menuOption) {
				setContent(menuOption);
			}
		});
		// setDrawerListener keeps a single listener, so this replaces any earlier one. Both
		// drawers report here, and only the right one is passed on to menuRight.
		drawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerOpened(View drawerView) {
				if (drawerView.getId() == R.id.right)
					menuRight.onMenuOpening();
				if (mGetToggleListener != null)
					mGetToggleListener.getToggleMenuState(2);
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				if (drawerView.getId() == R.id.right)
					menuRight.onMenuClosed();
				if (mGetToggleListener != null)
					mGetToggleListener.getToggleMenuState(0);
			}
		});
		// Highlights the row and runs it through the runner above, which shows its page.
		menuLeft.selectMenuOption(PreferenceUtil.getInt("LastOpenFragment", MenuOption.MENU_TRENDS));
		// Reset right after it is read, so a page saved there opens on the next launch only and
		// later launches start at MENU_TRENDS.
		PreferenceUtil.putInt("LastOpenFragment", MenuOption.MENU_TRENDS);
		// The service's software list, kept for the update checks, and the downloads it leads to.
		UpdateCheckerNew.downloadUpdateInfo(this);
		UpdateCheckerNew.beginDownloadLstFirmware(this);
		UpdateCheckerNew.beginDownloadMusic();
	}

	/**
	 * Shows the page of a left-menu row; MENU_SETTING opens the settings screen instead.
	 */
	public void setContent(int menuOption) {
		Fragment page;
		switch (menuOption) {
		case MenuOption.MENU_FRIEND:
			page = new FragmentTrends(FavListBar.TYPE_FRIEND_POSTS);
			break;
		case MenuOption.MENU_COLLECTION:
			page = new FragmentTrends(FavListBar.TYPE_MY_FAV);
			break;
		case MenuOption.MENU_FILES:
			page = new FragmentMyFiles();
			break;
		case MenuOption.MENU_SETTING:
			// Settings open as a separate screen, so content_frame keeps its current page and only
			// the drawer closes.
			startActivity(new Intent(this, GenSettingActivity.class).putExtra("setting_type", 0));
			closeLeftLayout();
			return;
		default:
			// Any other row, MENU_TRENDS included, gets the default trends page.
			page = new FragmentTrends();
			break;
		}
		// replace drops the page that was there, so each row click builds a new fragment.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, page).commit();
		closeLeftLayout();
	}
}
