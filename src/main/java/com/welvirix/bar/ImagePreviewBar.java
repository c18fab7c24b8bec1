/*
 * Builds a post preview header. getView inflates or reuses the layout, sizes the preview area from
 * the screen width, binds the post's cover image, and sends back and image taps to an optional
 * OnClickFunc. setBaseInfo may be called before getView: it stores the post, and getView shows it
 * once the view exists.
 */
package com.welvirix.bar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.welvirix.app.WelvirixApp;
import com.midenor.netdisk.ctrl.NetdiskURLMaker;
import com.midenor.netdisk.model.Post;
import com.perfectmemory.camera.R;

public class ImagePreviewBar implements View.OnClickListener {

	private Context mContext;
	private View mConvertView;
	private Post mPost;

	public void setOnClickFunc(OnClickFunc onclickFunc) {
		this.mOnClickFunc = onclickFunc;
	}

	public interface OnClickFunc {
		public void onClickImage(View v);

		public void onClickBack(View v);
	}

	private ImageView iv_back;
	private ImageView iv_shot;
	private ViewGroup rl_preview_bg;
	private OnClickFunc mOnClickFunc;

	public ImagePreviewBar(Context context) {
		this.mContext = context;
	}

	/**
	 * A reused view has its child lookups, click listeners and height set again on each call.
	 */
	public View getView(View convertView) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.bar_image_preview, null);
		}
		initVideoInfoBar(convertView);
		setBaseInfo(mPost);
		return convertView;
	}

	private void initVideoInfoBar(View view) {
		this.mConvertView = view;
		iv_back = (ImageView) view.findViewById(R.id.iv_back);
		iv_shot = (ImageView) view.findViewById(R.id.iv_shot);
		rl_preview_bg = (ViewGroup) view.findViewById(R.id.rl_preview_bg);

		iv_back.setOnClickListener(this);
		iv_shot.setOnClickListener(this);

		// Preview height is screen width * 9 / 16 in whole pixels, so a 1080-pixel-wide screen
		// gives 607.
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = wm.getDefaultDisplay().getWidth();// 手机屏幕的宽度

		// 16:9 preview area
		rl_preview_bg.getLayoutParams().height = screenWidth * 9 / 16;
	}

	public void setBaseInfo(Post curPost) {
		this.mPost = curPost;
		// The post is stored before this check, so a call made before getView still takes effect
		// when getView runs.
		if (curPost == null || mConvertView == null) {
			return;

		}

		iv_shot.setBackgroundResource(R.color.black);
		// The cover URL comes from the post's attached object reference id and is bound to iv_shot
		// through the app's shared image loader.
		WelvirixApp
				.getInstance()
				.getImageLoader()
				.bind(null,
						iv_shot,
						NetdiskURLMaker.findPostCoverImage(curPost
								.getAttachedObjectReferenceId()),
						R.drawable.shape_rect_trans0, -1, -1,
						NetdiskURLMaker.findPostCoverImage(curPost
								.getAttachedObjectReferenceId()), false, true);

	}

	@Override
	public void onClick(View v) {
		// Each tap is forwarded only when a listener is set, and the field holding that view is
		// passed rather than v.
		switch (v.getId()) {

		case R.id.iv_back:
			if (mOnClickFunc != null)
				mOnClickFunc.onClickBack(iv_back);
			break;
		case R.id.iv_shot:
			if (mOnClickFunc != null)
				mOnClickFunc.onClickImage(iv_shot);
			break;
		default:
			break;
		}

	}
}
