/*
 * Offers a choice between registering and logging in: each button opens RegisterUserActivity or
 * LoginActivity sliding in from the right while this screen stays underneath. Closing works two
 * ways, title bar option 0 or a pull in direction 1, and both finish with the same slide-out-right
 * animation.
 */
package com.welvirix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvirix.bar.TitleBar;
import com.welvirix.foreamcloud.R;
import com.welvirix.view.component.PullToFlyListener;
import com.welvirix.view.component.PullToFlyRelativeLayout;

public class LoginAndRegisterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 中间层， 可选择登录或者注册
     */
     ViewGroup rl_title_container;
     TextView bt_register;
     TextView bt_login;
     protected TitleBar mTitleBar;
    /**
     * Only option 0 is handled; it finishes and plays the exit animation through the hosting
     * activity.
     */
    TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {
        @Override
        public void clickFunc(View view, int option) {
            switch (option) {
                case 0:
                    finish();
                    getActivity().overridePendingTransition(R.anim.stay, com.perfectmemory.camera.R.anim.trans_out_right);
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Unqualified R here is com.welvirix.foreamcloud.R and only supplies the "stay" animation;
        // the layout, ids, strings and slides come from com.perfectmemory.camera.R.
        PullToFlyRelativeLayout contentView = (PullToFlyRelativeLayout) LayoutInflater.from(getActivity()).inflate(com.perfectmemory.camera.R.layout.activity_login_or_register, null);
        setContentView(contentView);
        rl_title_container = (ViewGroup) contentView.findViewById(com.perfectmemory.camera.R.id.rl_title_container);
        bt_register = (TextView) contentView.findViewById(com.perfectmemory.camera.R.id.bt_register);
        bt_login = (TextView) contentView.findViewById(com.perfectmemory.camera.R.id.bt_login);


        bt_login.setOnClickListener(this);
        bt_register.setOnClickListener(this);
        // A direction-1 pull is consumed by returning true; other directions return false.
        contentView.setOnPullToFlyListener(new PullToFlyListener() {
            @Override
            public boolean onPullToFlylistener(int pullDirectory) {
                if (pullDirectory == 1) {
                    finish();
                    overridePendingTransition(R.anim.stay, com.perfectmemory.camera.R.anim.trans_out_right);
                    return true;
                }
                return false;
            }
        });
        mTitleBar = new TitleBar(getActivity());
        mTitleBar.setTitleBarRunner(runner);
        mTitleBar.setLeftIconRes(com.perfectmemory.camera.R.drawable.p_arrow_left);
        mTitleBar.setTitle(com.perfectmemory.camera.R.string.login_or_register, false);
        mTitleBar.setRightIconRes(com.perfectmemory.camera.R.color.trans0);
        mTitleBar.attachTitleBar(rl_title_container);
    }

    /**
     * Dispatches on the clicked view's id; only the two buttons registered in onCreate reach here,
     * and this screen is not finished, so Back from either target returns to it.
     */
    @Override
    public void onClick(View v) {
        Intent intent ;
        switch (v.getId()) {
            case com.perfectmemory.camera.R.id.bt_register:
                // The intent is built with the application context, but startActivity is called on
                // the activity, so the new screen joins this task.
                intent = new Intent(getActivity().getApplicationContext(), RegisterUserActivity.class);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(com.perfectmemory.camera.R.anim.trans_in_right, R.anim.stay);
                break;
            case com.perfectmemory.camera.R.id.bt_login:
                intent = new Intent(getActivity().getApplicationContext(), LoginActivity.class);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(com.perfectmemory.camera.R.anim.trans_in_right, R.anim.stay);
                break;
        }
    }
}
