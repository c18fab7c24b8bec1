/*
 * Chooses the badge shown in a user's rank ImageView. A nonzero KOL level shows a fixed
 * subscription drawable. Otherwise a VIP level from 1 to 10, or failing that a user level from 1
 * to 10, picks a numbered drawable by name through reflection.
 */
package com.welvirix.util;

import android.view.View;
import android.widget.ImageView;

import com.midenor.netdisk.model.Friend;
import com.perfectmemory.camera.R;

import java.lang.reflect.Field;

public class ViewUtil {
	
	public static void initUserRank(ImageView rankImage, Friend f){
		initUserRank(rankImage, f.getVip(), f.getKol(), f.getRank());
	}
	
	public static void initUserRank(ImageView rankImage, int vipLevel, int kolLevel,
			int userLevel) {
		// The view starts hidden. It stays GONE when all levels are 0, or when the chosen level
		// lies outside 1–10, since no case matches. KOL takes precedence over VIP, and VIP over
		// user level.
		if(rankImage != null){
			rankImage.setVisibility(View.GONE);
			int id = -1;
			if(kolLevel != 0){
				rankImage.setVisibility(View.VISIBLE);
				id = R.drawable.p_subscriptions;
				rankImage.setImageResource(id);
			} else {
				if(vipLevel != 0){
					switch (vipLevel) {
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
					case 10:
						setDrawable("p_membership_rank", rankImage, vipLevel);
						break;
					}
				} else if(userLevel != 0){
					switch (userLevel) {
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
					case 10:
						setDrawable("p_general_user_rank", rankImage, userLevel);
						break;
					}
				}
			}
			
		}
	}

	// resolves the drawable named drawAbleName + level by reflection
	public static void setDrawable(String drawAbleName, ImageView rankImage, int level) {
		// The view is made visible before the lookup, so if no field matches it shows whatever
		// image it held before. For example, "p_membership_rank" with level 3 looks up the static
		// field p_membership_rank3.
		rankImage.setVisibility(View.VISIBLE);
		boolean flag = true;
		int id = -1;
		try {
			Class<R.drawable> cls = R.drawable.class;
			Field field = cls.getField(drawAbleName+level);
			id = field.getInt(new R.drawable());
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		if(flag){
			rankImage.setImageResource(id);
		}
	}
}
