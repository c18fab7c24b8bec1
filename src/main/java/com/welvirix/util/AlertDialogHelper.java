/*
 * Turns app events into dialogs: cloud result codes, hints, questions, text input, camera connect
 * failures and upload retries. Each method builds, fills and shows one dialog in a single call.
 * Most overloads only resolve a string resource with ctx.getString and pass on to a String
 * variant. The behaviour therefore sits in a few leaves: the hint leaf for self-closing hints,
 * showConfirmIconDialog for one-button icon dialogs, the AlertDialog.Builder path for questions,
 * and direct constructors for input, camera and retry dialogs. Nothing is kept between calls, so
 * every call makes a new dialog.
 */
package com.welvirix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.welvirix.dialog.InputDialog;
import com.welvirix.dialog.RetryUploadDialog;
import com.welvirix.dialog.WelvirixConfirmDialog;
import com.welvirix.dialog.WelvirixConnectCamFailedDialog;
import com.welvirix.dialog.WelvirixHintDialog;
import com.welvirix.uihelper.OnChangeTextListener;
import com.midenor.cloud.model.ErrorCode;
import com.perfectmemory.camera.R;

/**
 * Shows the app's dialogs in one call. The context must be an Activity: the Welvirix dialogs are
 * built on one. Hint, success and fail dialogs close by themselves after HINT_FADE_MS.
 */
public class AlertDialogHelper {

	/**
	 * In ms. This is the only place the fade time is set, so changing it changes every
	 * self-closing dialog here.
	 */
	private static final int HINT_FADE_MS = 2000;

	/** Message for a cloud result code; codes without their own text show "error:code". */
	public static void showCloudError(Context ctx, int errCode) {
		// Left unset on the default branch, which returns early, so the shared call at the end
		// only runs with a resource chosen by a case.
		int msg;
		switch (errCode) {
		// Codes that share a message fall through to one assignment, e.g. both connect failures
		// give the network error text.
		case ErrorCode.ERR_NETWORK_CONNECT_TIMEOUT:
		case ErrorCode.ERR_NETWORK_CONNECT_FAIL:
			msg = R.string.network_error;
			break;
		case ErrorCode.ERR_USR_WRONG_PASSWORD:
			msg = R.string.wrong_password;
			break;
		case ErrorCode.ERR_USR_NAME_NOT_EXIST:
		case ErrorCode.ERR_USR_NOT_EXTST_PHONE:
			msg = R.string.get_pwd_back_user_not_exist;
			break;
		case ErrorCode.ERR_USR_EMAIL_NOT_EXIST:
			msg = R.string.email_not_register;
			break;
		case ErrorCode.ERR_USER_EXIST:
			msg = R.string.username_exist_hint;
			break;
		case ErrorCode.ERR_PHONE_EXIST:
			msg = R.string.phone_exist_hint;
			break;
		case ErrorCode.ERR_MOBILE_NUM_ERR:
			msg = R.string.phone_format_err;
			break;
		case ErrorCode.ERR_INVAILD_VERIFICATIONCODE:
			msg = R.string.invaild_verificationcode;
			break;
		case ErrorCode.ERR_TOO_FREQUENTLY:
			msg = R.string.get_pwd_back_too_frequently;
			break;
		case ErrorCode.ERR_UPLOAD_SPACE_IS_FULL:
			msg = R.string.cloud_space_is_full;
			break;
		case ErrorCode.ERR_USR_NO_CAM_PERMISSION:
		case ErrorCode.ERR_CAM_NOT_YOU:
			msg = R.string.no_permission;
			break;
		case ErrorCode.ERR_CAM_OFFLINE:
			msg = R.string.offline;
			break;
		case ErrorCode.PK_EVENT_HAS_EXPIRED:
			msg = R.string.pk_expired;
			break;
		case ErrorCode.ERR_NETDISK_DOWN_FILE_EXIST:
			msg = R.string.filename_already_exist;
			break;
		// Unknown codes show the generic text plus the raw number, so different codes can still be
		// told apart. For example, 1234 gives the R.string.err text followed by ":1234".
		default:
			showWelvirixFailDialog(ctx, ctx.getString(R.string.err) + ":" + errCode);
			return;
		}
		showWelvirixFailDialog(ctx, msg);
	}

	public static void showWelvirixHintDialog(Context ctx, int iconRes, int msgRes) {
		// Resolves msgRes here so that the String overload is the single place the dialog is
		// built.
		showWelvirixHintDialog(ctx, iconRes, ctx.getString(msgRes));
	}

	public static void showWelvirixHintDialog(Context ctx, int iconRes, String msg) {
		// The cast throws ClassCastException when ctx is not an Activity, e.g. when the
		// application context is passed.
		WelvirixHintDialog dlg = new WelvirixHintDialog((Activity) ctx);
		dlg.setData(iconRes, msg, HINT_FADE_MS);
		dlg.show();
	}

	/** Text only, no icon. */
	public static void showWelvirixHintDialog(Context ctx, int msgRes) {
		// Passes -1 as the icon, like the String overload below, so both text-only variants behave
		// the same.
		showWelvirixHintDialog(ctx, -1, ctx.getString(msgRes));
	}

	public static void showWelvirixHintDialog(Context ctx, String msg) {
		showWelvirixHintDialog(ctx, -1, msg);
	}

	public static void showWelvirixFailDialog(Context ctx, int msgRes) {
		// Same self-closing hint with the fail icon; the three-argument overload below instead
		// waits for a tap.
		showWelvirixHintDialog(ctx, R.drawable.p_icon_fail, ctx.getString(msgRes));
	}

	public static void showWelvirixFailDialog(Context ctx, String msg) {
		showWelvirixHintDialog(ctx, R.drawable.p_icon_fail, msg);
	}

	/** Stays until confirmed; ls runs on confirm. */
	public static void showWelvirixFailDialog(Context ctx, int msgRes, DialogInterface.OnClickListener ls) {
		showConfirmIconDialog(ctx, R.drawable.p_icon_fail, ctx.getString(msgRes), ls);
	}

	public static void showWelvirixSuccessDialog(Context ctx, int msgRes) {
		showWelvirixHintDialog(ctx, R.drawable.p_icon_success, ctx.getString(msgRes));
	}

	public static void showWelvirixSuccessDialogWithConfirm(Context ctx, int msgRes) {
		// Passes null for the listener, so no caller code runs on confirm.
		showWelvirixSuccessDialogWithConfirm(ctx, msgRes, null);
	}

	public static void showWelvirixSuccessDialogWithConfirm(Context ctx, int msgRes,
			DialogInterface.OnClickListener ls) {
		showConfirmIconDialog(ctx, R.drawable.p_icon_success, ctx.getString(msgRes), ls);
	}

	/** A one-button warning dialog showing msgRes; titleRes is covered by the warning icon. */
	public static WelvirixConfirmDialog showAlertDialog(Context ctx, int titleRes, int msgRes,
			DialogInterface.OnClickListener ls) {
		return showAlertDialog(ctx, ctx.getString(titleRes), ctx.getString(msgRes), ls);
	}

	public static WelvirixConfirmDialog showAlertDialog(Context ctx, String title, String msg,
			DialogInterface.OnClickListener ls) {
		return showConfirmIconDialog(ctx, R.drawable.p_icon_warning, msg, ls);
	}

	private static WelvirixConfirmDialog showConfirmIconDialog(Context ctx, int iconRes, String msg,
			DialogInterface.OnClickListener ls) {
		// STYLE_ONE_BUTTON gives a single button, so ls is the only callback these dialogs offer.
		WelvirixConfirmDialog dlg = new WelvirixConfirmDialog((Activity) ctx,
				WelvirixConfirmDialog.STYLE_ONE_BUTTON);
		dlg.setData(iconRes, msg, ls);
		dlg.show();
		// Returned already shown, so the caller can keep it and dismiss it later, e.g. when the
		// screen closes.
		return dlg;
	}

	/** OK/Cancel question; ls runs on OK. */
	public static void showConfirmDialog(Context ctx, int titleRes, int msgRes,
			DialogInterface.OnClickListener ls) {
		// The null button texts fall back to OK and Cancel in the final overload, and Cancel gets
		// no listener.
		showConfirmDialog(ctx, ctx.getString(titleRes), ctx.getString(msgRes), null, ls, null, null);
	}

	public static void showConfirmDialog(Context ctx, String title, String msg, String positive,
			DialogInterface.OnClickListener positiveLs, String negative, DialogInterface.OnClickListener negativeLs) {
		// 2 selects both buttons.
		showConfirmDialog(ctx, title, msg, positive, positiveLs, negative, negativeLs, 2);
	}

	/**
	 * btnCount 1 shows only the positive button. A null or empty title is left out, as is a title
	 * equal to the message; null or empty button texts become OK and Cancel.
	 */
	public static void showConfirmDialog(Context ctx, String title, String msg, String positive,
			DialogInterface.OnClickListener positiveLs, String negative, DialogInterface.OnClickListener negativeLs,
			int btnCount) {
		// When the Activity is finishing, nothing is shown and no listener is ever called. The
		// cast also means ctx must be an Activity.
		if (((Activity) ctx).isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		// For example, title "Delete" with message "Delete" shows only the message, so the same
		// text does not appear twice.
		if (!TextUtils.isEmpty(title) && !title.equals(msg)) {
			builder.setTitle(title);
		}
		builder.setMessage(msg);
		builder.setPositiveButton(TextUtils.isEmpty(positive) ? ctx.getString(R.string.ok) : positive, positiveLs);
		// Any btnCount of 1 or less, including 0, still shows the positive button.
		if (btnCount > 1) {
			builder.setNegativeButton(TextUtils.isEmpty(negative) ? ctx.getString(R.string.cancel) : negative,
					negativeLs);
		}
		builder.show();
	}

	public static void showInputDialog(Context ctx, int titleRes, int hintRes, String defaultText,
			OnChangeTextListener ls) {
		// Shown at once; the entered text comes back through ls.
		new InputDialog(ctx, titleRes, hintRes, defaultText, ls).show();
	}

	public static void showInputDialog(Context ctx, int titleRes, int hintRes, String defaultText,
			int titleRightText, boolean isDismiss, OnChangeTextListener ls) {
		new InputDialog(ctx, titleRes, hintRes, defaultText, titleRightText, isDismiss, ls).show();
	}

	public static void showWelvirixConnectCamFailedDialog(Context ctx, int iconRes, String msg, int btnStyle,
			WelvirixConnectCamFailedDialog.OnBtnClick ls) {
		// btnStyle goes to the constructor, so it is fixed before setData fills in the icon, text
		// and listener.
		WelvirixConnectCamFailedDialog dlg = new WelvirixConnectCamFailedDialog((Activity) ctx, btnStyle);
		dlg.setData(iconRes, msg, ls);
		dlg.show();
	}

	/** intent carries the UPLOAD_RETRY_* extras RetryUploadDialog reads. */
	public static void showRetryDialog(Context ctx, int titleRes, int titleRightText, Intent intent,
			boolean isDismiss, View.OnClickListener ls) {
		// ctx is passed on as is here and to InputDialog, so these two are not cast to Activity
		// here, unlike the Welvirix dialogs above.
		new RetryUploadDialog(ctx, titleRes, titleRightText, intent, isDismiss, ls).show();
	}
}
