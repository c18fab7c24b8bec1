/*
 * Shows a form with a title field and a content field for a cloud channel, and sends both to the
 * app's cloud controller. When the intent carries "modify" equal to 1, the screen title switches
 * to modify mode and the fields are prefilled from the Channel stored in the "ChannelBundle"
 * bundle. Confirm sends the two fields through createChannel behind a loading dialog the user
 * cannot cancel. Error code 1 returns RESULT_OK and finishes; any other code goes to the shared
 * cloud-error dialog.
 */
package com.welvirix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.TitleBar;
import com.welvirix.dialog.WelvirixLoadingDialog;
import com.welvirix.foreamcloud.R;
import com.welvirix.util.AlertDialogHelper;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.cloud.model.Channel;

public class CreateChannelActivity extends BaseActivity {
	private TitleBar mTitleBar;
	private ViewGroup rl_title_container;
	private ViewGroup ll_main;
	private TextView tv_confirm;
	private EditText et_title;
	private EditText et_content;

	private Intent mIntent;
	/**
	 * Stays -1 when there is no intent or no "modify" extra; any value other than 1 means create
	 * mode.
	 */
	private int type = -1;
	private Channel mChannel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIntent = getIntent();
		View view = LayoutInflater.from(this).inflate(com.perfectmemory.camera.R.layout.activity_createchannel, null);
		setContentView(view);
		rl_title_container = (ViewGroup) findViewById(com.perfectmemory.camera.R.id.rl_title_container);
		ll_main = (ViewGroup) findViewById(com.perfectmemory.camera.R.id.ll_main);
		tv_confirm = (TextView) findViewById(com.perfectmemory.camera.R.id.tv_confirm);
		et_title = (EditText) findViewById(com.perfectmemory.camera.R.id.et_name);
		et_content = (EditText) findViewById(com.perfectmemory.camera.R.id.et_profile);

		mTitleBar = new TitleBar(this);
		// Any exception while reading the extras falls back to the create title. For example, a
		// missing "Channel" entry leaves mChannel null and getTitle throws, as does a value of the
		// wrong type at the cast.
		try {
			if (mIntent != null) {
				type = mIntent.getIntExtra("modify", -1);

				if (type == 1) {
					mTitleBar.setTitle(com.perfectmemory.camera.R.string.modify_channel, false);

					if (mIntent.getBundleExtra("ChannelBundle") != null) {
						mChannel = (Channel) mIntent.getBundleExtra("ChannelBundle").get("Channel");
						et_title.setText(mChannel.getTitle());
						et_content.setText(mChannel.getContent());
					}
				} else {
					mTitleBar.setTitle(com.perfectmemory.camera.R.string.create_channel, false);
				}
			} else {
				mTitleBar.setTitle(com.perfectmemory.camera.R.string.create_channel, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mTitleBar.setTitle(com.perfectmemory.camera.R.string.create_channel, false);
		}
		// The title text is set before the bar is attached, and the left icon and runner after it.
		mTitleBar.attachTitleBar(rl_title_container);
		mTitleBar.setLeftIconRes(com.perfectmemory.camera.R.drawable.p_arrow_left);
		mTitleBar.setTitleBarRunner(runner);
		mTitleBar.setRightIconRes(0);

		tv_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the content field is required; the title goes with it as typed.
				if (TextUtils.isEmpty(et_content.getText())) {
					Toast.makeText(CreateChannelActivity.this, com.perfectmemory.camera.R.string.not_empty,
							Toast.LENGTH_SHORT).show();
				} else {
					final WelvirixLoadingDialog loadingDlg = new WelvirixLoadingDialog(getActivity(),
							com.perfectmemory.camera.R.string.loading);
					loadingDlg.show();
					// Back cannot dismiss the dialog; it closes only when the createChannel
					// callback arrives.
					loadingDlg.setCancelable(false);
					WelvirixApp.getInstance().getCloudController()
							.createChannel(et_title.getText() + "", et_content.getText() + "", new CloudController.OnCreateChannelListener() {

								@Override
								public void onCreateChannel(int errCode, int channel, int post_id) {
									loadingDlg.dismiss();
									// Code 1 is success: the caller gets RESULT_OK, and the
									// success toast still shows after finish because it uses the
									// activity as its context.
									if (errCode == 1) {
										setResult(RESULT_OK);
										finish();
										Toast.makeText(getActivity(), com.perfectmemory.camera.R.string.success,
												Toast.LENGTH_SHORT).show();
									} else {
										AlertDialogHelper.showCloudError(getActivity(), errCode);
									}
								}
							});
				}
			}
		});
	}

	TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {

		@Override
		public void clickFunc(View v, int titleOption) {

			switch (titleOption) {
			// Leaving this way sets no result, so the caller receives the default RESULT_CANCELED.
			case 0:
				finish();
				overridePendingTransition(R.anim.stay, com.perfectmemory.camera.R.anim.trans_out_right);
				break;
			default:
				break;
			}
		}
	};
}
