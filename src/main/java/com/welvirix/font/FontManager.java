/*
 * Lazily loads one shared custom typeface and applies it to a whole view tree. The font depends on
 * the device language: Chinese gets the stheiti raw resource and anything else gets lato. The
 * resource is copied into the cache directory the first time and then loaded from that file, so
 * later loads reuse the copy. changeFonts recurses through ViewGroups via changeChildrenFonts and
 * sets the cached typeface on text views. The whole pass is gated by the USING_CUSTOM_FONT flag.
 */
package com.welvirix.font;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welvirix.app.WelvirixApp;
import com.midenor.util.FileUtil;
import com.perfectmemory.camera.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class FontManager {
	/**
	 * Cached typeface shared by every caller; stays null until a load succeeds.
	 */
	private static Typeface tf = null;

	/**
	 * While false, changeFonts returns before touching any view or loading the font.
	 */
	private static boolean USING_CUSTOM_FONT = false;
	
	private static Typeface getWelvirixFont() {
		if (tf == null) {
			Context context = WelvirixApp.getInstance();
			
			boolean isChinese = false;
			// Only the language code is compared, so any Chinese region, such as zh-CN or zh-TW,
			// selects the Chinese font.
			if(Locale.CHINESE.getLanguage().equals(context.getResources().getConfiguration().locale.getLanguage())) {
				isChinese = true;	
			}
			
			try {
				String fontName = null;
				if(isChinese) {
					fontName = FileUtil.getCacheDir(context) + "/stheiti.ttf";
				}
				else {
					fontName = FileUtil.getCacheDir(context) + "/lato.ttf";
				}
				
				File f = new File(fontName);
				
				// The resource is copied only when the cache file is missing; an existing file is
				// loaded as it is.
				if (!f.exists()){
					InputStream is = null;
					if(isChinese) {
						is = context.getResources().openRawResource(R.raw.stheiti);
					}
					else {
						is = context.getResources().openRawResource(R.raw.lato);
					}
					FileUtil.copyFile(f.getPath(), is);
				}
				tf = Typeface.createFromFile(fontName);
				
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Failures above are only logged, so this turns a failed load into an exception for
			// the caller.
			if (tf == null) {
				throw new NullPointerException("Load customer font fail!");
			}
		}
		
		return tf;
	}

	public static void changeFonts(View v) {
		if(!USING_CUSTOM_FONT)
			return;
		
		if (tf == null){
			getWelvirixFont();
		}
		
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			// Replacing the typeface drops its bold style, so fake bold keeps previously bold text
			// looking bold.
			if (tv.getTypeface() != null && tv.getTypeface().isBold()){
				tv.getPaint().setFakeBoldText(true);
			}
			
			tv.setTypeface(tf);
			
		} else if (v instanceof Button) {
			Button bt = (Button) v;
			if (bt.getTypeface() != null && bt.getTypeface().isBold()){
				bt.getPaint().setFakeBoldText(true);
			}
			
			bt.setTypeface(tf);
			
		} else if (v instanceof EditText) {
			EditText et = (EditText) v;
			if (et.getTypeface() != null && et.getTypeface().isBold()){
				et.getPaint().setFakeBoldText(true);
			}
			
			et.setTypeface(tf);
		} else if (v instanceof ViewGroup) {
			// Recursion goes through changeChildrenFonts, which calls back into changeFonts for
			// each child.
			changeChildrenFonts((ViewGroup) v);
		}
	}

	private static void changeChildrenFonts(ViewGroup root) {
		for (int i = 0; i < root.getChildCount(); i++) {
			View v = root.getChildAt(i);
			changeFonts(v);
		}
	}
}
