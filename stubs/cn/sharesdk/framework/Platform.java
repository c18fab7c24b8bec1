// Stand-in for ShareSDK's cn.sharesdk.framework.Platform: one sign-in/share platform. No platform
// app or web page exists here, so an action ends with the account in the platform's PlatformDb:
// with a user id and token (put there by a test) authorize and share complete through
// onComplete; without them they end in onError, as an SDK with no usable account does. The
// listener is called later on the main thread, never inside the call. A completed share is kept
// as the platform's last share (lastShare), as the platform would show it.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {

	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private static final HashMap<String, PlatformDb> sDbs = new HashMap<String, PlatformDb>();
	private static final HashMap<String, HashMap<String, Object>> sShares = new HashMap<String, HashMap<String, Object>>();
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	private PlatformActionListener mListener;

	public abstract String getName();

	public PlatformDb getDb() {
		synchronized (sDbs) {
			PlatformDb db = sDbs.get(getName());
			if (db == null) {
				db = new PlatformDb();
				sDbs.put(getName(), db);
			}
			return db;
		}
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	/** Chooses the platform app (false) or the web page (true); neither exists here. */
	public void SSOSetting(boolean disabled) {
	}

	public void authorize() {
		finish(ACTION_AUTHORIZING, null);
	}

	/** Completes with the share parameters as the result. */
	public void share(ShareParams params) {
		finish(ACTION_SHARE, params.toMap());
	}

	/** The parameters of the last share completed on the named platform, or null. */
	public static HashMap<String, Object> lastShare(String name) {
		synchronized (sShares) {
			return sShares.get(name);
		}
	}

	public void removeAccount() {
		getDb().removeAccount();
	}

	private void finish(final int action, final HashMap<String, Object> res) {
		final PlatformActionListener listener = mListener;
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				if (action == ACTION_SHARE && getDb().isValid()) {
					synchronized (sShares) {
						sShares.put(getName(), res);
					}
				}
				// onCancel is never called in this stub, unlike ShareSDK, which reports a user
				// backing out of sign-in or sharing through it.
				if (listener == null) {
					return;
				}
				if (getDb().isValid()) {
					listener.onComplete(Platform.this, action, res);
				} else {
					listener.onError(Platform.this, action, new IllegalStateException("No " + getName() + " account on this device"));
				}
			}
		});
	}

	public static class ShareParams {

		private final HashMap<String, Object> mParams = new HashMap<String, Object>();

		public void setTitle(String title) {
			mParams.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			mParams.put("titleUrl", titleUrl);
		}

		public void setText(String text) {
			mParams.put("text", text);
		}

		public void setUrl(String url) {
			mParams.put("url", url);
		}

		public void setImagePath(String imagePath) {
			mParams.put("imagePath", imagePath);
		}

		public void setImageUrl(String imageUrl) {
			mParams.put("imageUrl", imageUrl);
		}

		public void setComment(String comment) {
			mParams.put("comment", comment);
		}

		public void setSite(String site) {
			mParams.put("site", site);
		}

		public void setSiteUrl(String siteUrl) {
			mParams.put("siteUrl", siteUrl);
		}

		public void setShareType(int shareType) {
			mParams.put("shareType", shareType);
		}

		public HashMap<String, Object> toMap() {
			return new HashMap<String, Object>(mParams);
		}
	}
}
