/*
 * Shows a paged list of Friend entries for starting a PK, fetched from the hot-user list or the
 * friend list depending on the static isHotUser flag. Two PkSortNavigationBar instances, one as a
 * list header and one set as the top view, get the same callbacks, which flip the flag, reload the
 * list and resync both bars. A second header shows two players' names, points, portraits and
 * remaining time; it starts with the logged-in user and is filled by setPkUserInfo. Tapping an
 * entry's PK action sends an invite and reports the result in a dialog.
 */
package com.welvirix.bar;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvirix.activity.PKActivity;
import com.welvirix.adapter.BaseFunctionAdapter;
import com.welvirix.adapter.PkAdapter;
import com.welvirix.app.WelvirixApp;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.HeadPortraitUtil;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.Friend;
import com.midenor.netdisk.model.PkEventInfo;
import com.midenor.util.MyDate;
import com.perfectmemory.camera.R;

import java.util.List;

public class PkListBar extends ListBar<Friend> {
	
	// 默认是热门用户
	public static boolean isHotUser = true;
	public static int PK_ALL_TIME = 7;
	
	private static final int PAGE_SIZE = 30;
	private int page;
	/**
	 * Incremented by each loadUserListData call; a reply compares its captured copy against this
	 * field to tell whether it is still the latest.
	 */
	private int mLoadSeq;
	
	protected PkAdapter mAdapter;
	protected NetDiskController mNetdisk = WelvirixApp.getInstance().getNetdiskController();
	
	private int msgState = 0;
	
    protected ImageView iv_portrait1;
	protected ImageView iv_portrait2;
		
	
	protected View headView;
	protected View topView;
	protected TextView tv_name1;
	protected TextView tv_name2;
	protected TextView tv_pk_time ;
	protected TextView tv_integration1 ;
	protected TextView tv_integration2;
	
	private PkSortNavigationBar mPkSortNavBar;
	protected PkSortNavigationBar pkSortNavBar2;
	
	public PkListBar(Context context) {
		super(context, 0);
		
		mAdapter = new PkAdapter(context);
		mPkSortNavBar = new PkSortNavigationBar(mContext);
		pkSortNavBar2 = new PkSortNavigationBar(mContext);
		// getView inflates the sort bar once and caches it, so the header listener below returns
		// the same view on every call.
		topView = mPkSortNavBar.getView(null);
		
		setListAdapter(mAdapter);
		
		// Must run before setPkUserInfo, which writes to the text and image fields filled here;
		// the header listener below returns the view built here.
		initHeadView();
		
		mAdapter.setLoadingMoreView(new BaseFunctionAdapter.OnGetViewListener() {
			
			@Override
			public View onGetView(int position, View convertView, ViewGroup parent) {
				
				return initLoadingMoreUi(convertView);
			}
		});
		
		addHeaderView(new BaseFunctionAdapter.OnGetViewListener() {
			
			@Override
			public View onGetView(int position, View convertView, ViewGroup parent) {
				return topView;
			}
		});
		
		addHeaderView(new BaseFunctionAdapter.OnGetViewListener() {
			
			@Override
			public View onGetView(int position, View convertView, ViewGroup parent) {
				return headView;
			}
		});
		
		// Each getOnClickFunc call returns a new callback object, but both bars get the same
		// behaviour, so a switch from either one reloads the list.
		pkSortNavBar2.setOnClickFunc(getOnClickFunc());
		setTopView(pkSortNavBar2);
		
		mPkSortNavBar.setOnClickFunc(getOnClickFunc());
		
		mAdapter.setOnFuncClickListener(new PkAdapter.OnFuncClickListener() {
			
			@Override
			public void onPkClickMsg(final View view, final Friend item) {
				
				// Marks the button while the invite is in flight; the failure path clears the mark
				// again.
				view.setSelected(true);
				((PKActivity)mContext).getTitleBar().showProgressBar();
				mNetdisk.invitePK(item.getId(), new NetDiskController.OnInvitePkListener() {

					@Override
					public void onCommonRes(int errCode, long pkEventId) {
						((PKActivity)mContext).getTitleBar().hideProgressBar();
						// A non-zero event id is treated as success; otherwise errCode is shown
						// and the entry is removed from the adapter.
						if(pkEventId != 0)
						{
							String str_success = new String();
							str_success = String.format(mContext.getResources().getString(R.string.start_pk_success), item.getUserName());
							AlertDialogHelper.showWelvirixHintDialog((PKActivity)mContext, R.drawable.p_icon_success , str_success);
						}
						else 
						{
							String str_fail = new String();
							str_fail = String.format(mContext.getResources().getString(R.string.start_pk_fail), item.getUserName());
							AlertDialogHelper.showCloudError((Activity)mContext, errCode);
							mAdapter.remove(item);
							view.setSelected(false);
						}
						
					}
				});
			}
		});
	}

	/**
	 * Passes another listener to the adapter through the same setter the constructor uses for the
	 * invite flow.
	 */
	public void setPostFuncListner(PkAdapter.OnFuncClickListener listener) {
		mAdapter.setOnFuncClickListener(listener);
	}

	@SuppressWarnings("deprecation")
	public void setPkUserInfo(PkEventInfo eventInfo) {
		
		// Example: PK_ALL_TIME 7 and a gap count of 5 from MyDate.getGapCount gives 7 - 5 - 1 = 1,
		// which fills the number in the pk_time string.
		int cutdownTime = PK_ALL_TIME - MyDate.getGapCount(eventInfo.getStrEndTime()) - 1;
		
		tv_name1.setText(eventInfo.getInitiator().getUserName());
		// The point value is passed as a format argument to getString, which does the
		// substitution.
		tv_integration1.setText(String.format((mContext.getResources().getString(R.string.pk_integration, eventInfo.getInitiatorUserCurrentPoint()))));
		tv_pk_time.setText(String.format((mContext.getResources().getString(R.string.pk_time)), cutdownTime));
		tv_name2.setText(eventInfo.getTarget().getUserName());
		tv_integration2.setText(String.format((mContext.getResources().getString(R.string.pk_integration, eventInfo.getTargetUserCurrentPoint()))));
		
		// Makes the time, both point values and the second player's name and portrait visible;
		// initHeadView fills only the first name and portrait.
		tv_integration1.setVisibility(View.VISIBLE);
		tv_integration2.setVisibility(View.VISIBLE);
		tv_pk_time.setVisibility(View.VISIBLE);
		tv_name2.setVisibility(View.VISIBLE);
		iv_portrait2.setVisibility(View.VISIBLE);
		
		showPortrait(""+eventInfo.getInitiator().getId(),iv_portrait1);
		showPortrait(""+eventInfo.getTarget().getId(),iv_portrait2);
	}
		
	public PkSortNavigationBar.OnClickFunc getOnClickFunc() {
		return new PkSortNavigationBar.OnClickFunc() {
			
			@Override
			public void onClickHotUser(View v) {
				// The flag is set before refreshAllData so the reload requests the matching list,
				// and both bars are then resynced from it because a click updates only the bar
				// that was tapped.
				isHotUser = true;
				refreshAllData();
				mPkSortNavBar.initNavBar();
				pkSortNavBar2.initNavBar();
			}
			
			@Override
			public void onClickFriend(View v) {
				isHotUser = false;
				refreshAllData();
				mPkSortNavBar.initNavBar();
				pkSortNavBar2.initNavBar();
			}
		};
	}
	
    private void initHeadView() {
		ViewGroup view = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.layout_pk_info, null);
				
		tv_name1 = (TextView) view.findViewById(R.id.tv_name_1);
		tv_name2 = (TextView) view.findViewById(R.id.tv_name_2);
		
		iv_portrait1 = (ImageView) view.findViewById(R.id.iv_portrait_1);
		iv_portrait2 = (ImageView) view.findViewById(R.id.iv_portrait_2);
		
		tv_integration1 = (TextView) view.findViewById(R.id.tv_integration_1);
		tv_integration2 = (TextView) view.findViewById(R.id.tv_integration_2);
		
		tv_pk_time = (TextView) view.findViewById(R.id.tv_pk_time);
		
		// Until setPkUserInfo runs, the header shows only the logged-in user's name and portrait.
		tv_name1.setText(WelvirixApp.getInstance().getCloudController().getLoginInfo().getUsername());
		
		showPortrait(""+WelvirixApp.getInstance().getCloudController().getLoginInfo().getUserId(),iv_portrait1);
		
		headView = view;
	}

	
    public void cleanListCache() {
    	mNetdisk.removeCache(4);
	}
    
    @Override
    protected void absLoadData(int offset) {
    	
    	// Maps the item offset to a 1-based page: offset 0 gives page 1, offset 30 gives page 2,
    	// and offset 45 also gives page 2 by integer division.
    	page = offset/PAGE_SIZE + 1;
    	
    	loadUserListData();
    }
    
	public void loadUserListData() {
		
		// Copied into finals so the callback uses this request's page and sequence even after
		// later loads change the fields.
		final int reqPage = page;
		final int reqSeq = ++mLoadSeq;
		if(isHotUser)
		{
			mNetdisk.fetchHotUserListByTotalRate(null, page, PAGE_SIZE, new NetDiskController.OnFetchFriendListListener() {
				
				@Override
				public void onFetchFriendList(int code, List<Friend> Friendlist, int totalRecord) {
					// The offset is rebuilt from the page of this request, so page 2 maps back
					// to offset 30. A reply superseded by a newer request is dropped.
					if (reqSeq != mLoadSeq) return;
					onFetchData(code, Friendlist, (reqPage-1)* PAGE_SIZE, totalRecord, null);
					
				}
			});		
		}
		else
		{
			mNetdisk.fetchMyFriendListByRate(page, PAGE_SIZE, new NetDiskController.OnFetchFriendListListener() {
				
				@Override
				public void onFetchFriendList(int code, List<Friend> Friendlist, int totalRecord) {
					if (reqSeq != mLoadSeq) return;
					onFetchData(code, Friendlist, (reqPage-1)* PAGE_SIZE, totalRecord, null);
					
				}
			});
		}
	}


	
	/**
	 * Builds the avatar URL from the user id with an empty second argument and binds it with the
	 * p_post_head placeholder; the cache id comes from the id followed by "rank".
	 */
	private void showPortrait(String userId, ImageView iv_portrait) {
		String portraitUrl = HeadPortraitUtil.getPublicURL(""+userId, "");
		WelvirixApp.getInstance().getImageLoader().bind(null, iv_portrait, portraitUrl,
				R.drawable.p_post_head, -1, -1, -1,
				HeadPortraitUtil.getNewCacheId(userId+"rank"), false, true);
	}
	
	private View initLoadingMoreUi(View convertView){
        // A recycled row is returned unchanged, so the loading text is set only once per inflated
        // view.
        if (convertView == null)
        {
            // 首次创建时填充"加载中"视图
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_loading_more, null);
            
    		TextView tv_loading_more = (TextView) convertView.findViewById(R.id.tv_loading_more);
    		
    		String items_loading = mContext.getString(R.string.loading);
 			tv_loading_more.setText(items_loading);
        }
        return convertView;
	}

	public void setMsgState(int msgState) {
		this.msgState = msgState;
	}

	public int getMsgState() {
		return msgState;
	}
}
