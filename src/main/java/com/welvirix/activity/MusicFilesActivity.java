/*
 * Lets the user pick a music file from a network file list and returns its details to the calling
 * screen. onCreate creates a MediaPlayer and hands it to GroupListAddMusicBar, which shows the
 * files; onDestroy releases it. Clicking an item looks up its NetdiskFile by position in the
 * group. returnMusicResult then packs that file into a RESULT_OK intent and finishes. The title's
 * back button finishes without setting a result.
 */
package com.welvirix.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvirix.adapter.GroupListBaseAdapter;
import com.welvirix.adapter.MusicFileItemAdapter;
import com.welvirix.bar.GroupListAddMusicBar;
import com.welvirix.bar.MusicExpandableList;
import com.welvirix.bar.MusicListBar;
import com.welvirix.bar.TitleBarHor;
import com.midenor.netdisk.model.NetdiskFile;
import com.zenlaren.models.GroupViewItem;
import com.perfectmemory.camera.R;

public class MusicFilesActivity extends WelvirixOnlineBaseActivity {

  private ViewGroup rl_title_container;
  private ViewGroup rl_list_container;
  private GroupListAddMusicBar mGroupListAddMusicBar;
  private Bundle mbundle;

  private Intent intent;

  MusicListBar mMusicListBar;
  MusicExpandableList exp;
  /**
   * Created in onCreate and shared with the list bar; it lives as long as the activity.
   */
  private MediaPlayer mMediaPlayer;


  @Override
  public void onDestroy() {
    super.onDestroy();

    // Released after super.onDestroy, once the screen is going away.
    mMediaPlayer.release();

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mMediaPlayer = new MediaPlayer();
    View view = LayoutInflater.from(this).inflate(R.layout.activity_musicfiles, null);
    setContentView(view);

    initView();

  }

  private void initView() {
    rl_title_container = (ViewGroup) findViewById(R.id.rl_title_container);
    rl_list_container = (ViewGroup) findViewById(R.id.rl_list_container);

    final TitleBarHor mTitleBar = new TitleBarHor();
    mTitleBar.attachTitleBar(rl_title_container);
    mTitleBar.setTitleBarRunner(runner);
    mTitleBar.setBackgroundColor(getResources().getColor(R.color.white));
    mTitleBar.setLeftIconRes(R.drawable.sl_pretty_title_round_back);
    mTitleBar.setTitle(R.string.select_music, false);
    mTitleBar.setRightIconVisibility(View.GONE);

    //网络音乐文件列表
    mGroupListAddMusicBar = new GroupListAddMusicBar(getActivity(), null, mMediaPlayer);
    mGroupListAddMusicBar.initData();
    mGroupListAddMusicBar.setOnItemClickListener(onNetFileItemClick);
    // Long-press is switched off, so only a single tap selects a file.
    mGroupListAddMusicBar.setOnItemLongClickListener(null);


    rl_list_container.addView(mGroupListAddMusicBar.getContentView());


  }

 
  @Override
  public void onResume() {
    super.onResume();

  }

  /**
   * Fills the result extras in this way. "song" is always set. "artist" is added only when it is
   * neither null nor the literal text "null". "duration" is added only when non-zero and is
   * formatted from seconds, so 125 becomes "02:05". "fileid" holds the id as a string, so 42
   * becomes "42".
   */
  private void returnMusicResult(NetdiskFile mNetdiskFile) {
    intent = new Intent();
    intent.putExtra("song", mNetdiskFile.getName());
    if(mNetdiskFile.getArtist() != null && !mNetdiskFile.getArtist().equals("null")){
      intent.putExtra("artist", mNetdiskFile.getArtist());
    }
    if(mNetdiskFile.getMediaDuration() != 0){
      intent.putExtra("duration", DateUtils.formatElapsedTime(mNetdiskFile.getMediaDuration()));
    }
    
    intent.putExtra("fileid", "" + mNetdiskFile.getId());
    intent.putExtra("album", mNetdiskFile.getThumbnailUrl());
    setResult(RESULT_OK, intent);
    finish();

  }

  /**
   * Sends a tap on a file row straight to returnMusicResult.
   */
  MusicFileItemAdapter.OnFuncClickListener mOnFuncClickListener = new com.welvirix.adapter.MusicFileItemAdapter.OnFuncClickListener() {

    @Override
    public void onClickIitem(View view, NetdiskFile mNetdiskFile) {
    	returnMusicResult(mNetdiskFile);
    }

  };

  private GroupListBaseAdapter.OnItemClickListener onNetFileItemClick = new GroupListBaseAdapter.OnItemClickListener() {

    @Override
    public void onItemClick(GroupViewItem data, int postion) {
      // Takes the element at the clicked position in the group's file list, which is expected to
      // be a NetdiskFile.
      NetdiskFile file = (NetdiskFile) data.files.get(postion);
      returnMusicResult(file);

    }
  };

  /**
   * Only option 0 is handled. Finishing without setResult gives the caller RESULT_CANCELED.
   */
  private TitleBarHor.TitleFunctionRunner runner = new TitleBarHor.TitleFunctionRunner() {

    @Override
    public void clickFunc(View v, int titleOption) {

      switch (titleOption) {
      case 0: // left: back
        MusicFilesActivity.this.finish();
        break;

      }
    }

  };
}
