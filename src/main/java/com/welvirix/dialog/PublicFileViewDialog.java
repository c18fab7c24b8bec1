/*
 * Pager dialog over string keys of public files. Each page loads the key's public thumbnail from
 * the netdisk into a zoomable photo view, hides the play icon and fills the container. The edition
 * bar gets no actions for any item.
 */
package com.welvirix.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.EditionBar;
import com.midenor.netdisk.ctrl.NetdiskURLMaker;
import com.perfectmemory.camera.R;

import uk.co.senab.photoview.PhotoView;

public class PublicFileViewDialog extends PhotoViewBaseDialog<String> {
	@SuppressWarnings("unused")
	private static final String TAG = "PostFileViewDialog";
	private Context mContext;

	public PublicFileViewDialog(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void setMenuActions(EditionBar editionBar, String data) {

	}

	@Override
	protected View instantiateItemView(ViewGroup container, String value) {
		View view = LayoutInflater.from(this.getContext()).inflate(
				R.layout.item_photopager, null);
		PhotoView photoView = (PhotoView) view.findViewById(R.id.pv_view);
		ImageView iv_play = (ImageView) view.findViewById(R.id.iv_play);

		String path = NetdiskURLMaker.getPublicThumbUrl(value, 2);
		String pathCacheId = NetdiskURLMaker.getPublicThumbCacheId(value, 2);
		// When no thumbnail URL comes back, no image is bound, but the page is still added.
		if (path != null) {
			WelvirixApp
					.getInstance()
					.getImageLoader()
					.bind(null, photoView, path, -1, -1, -1, pathCacheId,
							false, true);
		}
		iv_play.setVisibility(View.GONE);
		// Adding the view here and returning it matches the base adapter's identity check and its
		// removal in destroyItem.
		container.addView(view, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		return view;
	}

}
