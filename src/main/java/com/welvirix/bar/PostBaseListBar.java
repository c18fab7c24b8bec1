/*
 * Builds a post list bar whose header combines a new-message strip, an auto-scrolling banner and a
 * grid of seven portal tiles, on top of a PostAdapter that also supplies a loading-more row. The
 * constructor fires portal-item and user-list requests and registers a header builder. The first
 * time that builder runs it inflates the header, caches its views in a ViewHolder and, with the
 * piazza turned on, requests portal items again, feeding up to five into the banner pager and the
 * rest into the tiles. Later header builds reuse the cached view and rebind tiles from mBannerData
 * through setUIData. New-message counts arrive through onNewMessageCntChange and are cached so a
 * header built later can replay them, and banner and tile clicks both dispatch on the portal
 * item's object type.
 */
package com.welvirix.bar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvirix.activity.AllPostsActivity;
import com.welvirix.activity.MessageActivity;
import com.welvirix.activity.SpecialColumnPostsActivity;
import com.welvirix.activity.WebPageActivity;
import com.welvirix.adapter.BaseFunctionAdapter;
import com.welvirix.adapter.PostAdapter;
import com.welvirix.adapter.RecyclingPagerAdapter;
import com.welvirix.app.WelvirixApp;
import com.welvirix.broadcastreceiver.NewMessageCntReceiver;
import com.welvirix.font.FontManager;
import com.welvirix.util.ActivityUtil;
import com.welvirix.util.DensityUtil;
import com.welvirix.util.HeadPortraitUtil;
import com.welvirix.util.ListUtils;
import com.welvirix.util.PreferenceUtil;
import com.welvirix.view.component.AutoScrollViewPager;
import com.midenor.cloud.model.CloudDefine;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.ctrl.NetdiskURLMaker;
import com.midenor.netdisk.model.Friend;
import com.midenor.netdisk.model.NetdiskMsg;
import com.midenor.netdisk.model.PortalItem;
import com.midenor.netdisk.model.Post;
import com.zenlaren.models.GroupViewItem;
import com.perfectmemory.camera.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Abstract base for post list bars; it registers as a NewMessageCntReceiver listener type so count
 * changes can drive the message strip in the header.
 */
public abstract class PostBaseListBar extends ListBar<Post> implements NewMessageCntReceiver.OnNewMsgCntChangeListener {

    private static final String TAG = "PostBaseListBar";
    private TextView tv_message_count;
    private ImageView iv_portrait;
    private ViewGroup ll_msg_bg;
    private View mHeadContentView;
    private ViewGroup rl_hottest_people_container;
    protected Context mContext;
    /**
     * Last message list and count received, kept so initHeadView can replay them once the header
     * views exist.
     */
    private List<NetdiskMsg> mLastMsgs;
    private int mLastMsgCnt;
    /**
     * When false the message strip stays hidden even with unread messages; it is read each time a
     * count arrives.
     */
    private boolean isShow = true;
    /**
     * Must be set through isEnablePiazza before the header is first built, because the tile and
     * banner views are only looked up on that first inflation.
     */
    private boolean isEnablePiazza = false;
    private PostAdapter mPostAdapter;

    public PostBaseListBar(Context ct) {
        super(ct);
        mContext = ct;
        mPostAdapter = new PostAdapter(ct);
        
        // Screen width is read once here for the field; initPiazzaView and setUserList read it
        // again into locals.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		
		this.mFlipperData = new ArrayList<PortalItem>();
        setListAdapter(mPostAdapter);
        System.out.println("NetdiskURLMaker.getSpecialColumnImage~~~~"+NetdiskURLMaker.getSpecialColumnImage("10"));
        mMap = new HashMap<String, String>();
        // Only a result code of 1 stores the returned users in mFamousUserData, which later header
        // builds hand to setUIData.
        WelvirixApp.getInstance().getNetdiskController().fetchUserList("", 1, 15, new NetDiskController.OnFetchFriendListListener() {
			@Override
			public void onFetchFriendList(int code, List<Friend> list, int totalRecords) {
        		if (code == 1) {
        			mFamousUserData = list;
        		}
        	}
		});
        // Items from this request are trimmed by the one-argument tempRemove5Portal before being
        // kept as mBannerData; the header builder's own request also writes mBannerData, so
        // whichever response arrives last decides its value.
        WelvirixApp.getInstance().getNetdiskController().findPortalItemList(true, mGroupId,  new NetDiskController.OnFindPortalItemListListener() {
			@Override
			public void onListRes(int errCode, ArrayList<PortalItem> list) {
				if (errCode == 1) {
					// The list is trimmed in place, so mBannerData below holds only what this call
					// leaves behind.
					tempRemove5Portal(list);
					mBannerData = list;
				}
			}
		});
        /*
         * 加载更多
         */ 
        mPostAdapter.setLoadingMoreView(new BaseFunctionAdapter.OnGetViewListener() {
			@Override
			public View onGetView(int position, View convertView, ViewGroup parent) {
				// The loading-more row comes from initLoadingMoreUi, which inflates only when no
				// view is passed in for reuse.
				return initLoadingMoreUi(convertView);
			}
		});
        
        // A Chinese locale picks group 1, any other language group 2; the id goes to portal-item
        // requests, and group 2 hides the hottest-people title in initPiazzaView.
        if (Locale.CHINESE.getLanguage().equals(mContext.getResources().getConfiguration().locale.getLanguage())) {
			mGroupId = 1;
		} else {
			mGroupId = 2;
		}
        /*
         * 添加头部广告
         */ 
        addHeaderView(new BaseFunctionAdapter.OnGetViewListener() {
			@Override
			public View onGetView(int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder;
				// The header is inflated once and kept in mHeadContentView; every later call
				// returns that same view, with its ViewHolder stored as the view's tag.
				if (mHeadContentView == null) {
					viewHolder = new ViewHolder();
					mHeadContentView = LayoutInflater.from(mContext).inflate(R.layout.bar_new_message_cnt, null);
					rl_hottest_people_container = (ViewGroup)mHeadContentView.findViewById(R.id.rl_hottest_people_container);
					
					viewHolder.ll_banner = (ViewGroup)mHeadContentView.findViewById(R.id.ll_pi);
					viewHolder.ll_piazza = (ViewGroup)mHeadContentView.findViewById(R.id.ll_piazza);
					// Piazza visibility follows the flag at first inflation only; later calls
					// never revisit it.
					if (isEnablePiazza) {
						viewHolder.ll_piazza.setVisibility(View.VISIBLE);
					} else {
						viewHolder.ll_piazza.setVisibility(View.GONE);
					}
					initPiazzaView(mHeadContentView, viewHolder);
					mHeadContentView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) mHeadContentView.getTag();
					// The holder is published to mViewHolder only on this reuse branch, so
					// refreshAllData skips refreshHeadData until the header has been built at
					// least twice.
					PostBaseListBar.this.mViewHolder = viewHolder;
				}
				// Runs on every build, re-finding the message views and replaying the cached
				// message count.
				initHeadView(mHeadContentView);
				if (isEnablePiazza) {
					// runOnce guards the network fetch so tiles are requested only on the first
					// build; later builds rebind from data already stored.
					if(!runOnce){
						WelvirixApp.getInstance().getNetdiskController().fetchUserList("", 1, 15, new NetDiskController.OnFetchFriendListListener() {
				        	@Override
							public void onFetchFriendList(int code, List<Friend> list, int totalRecords) {
				        		if (null != list) {
				        			int size = list.size();
				        			int itemWidth = screenWidth/4;
				        			int totalWidth = itemWidth*size;
				        		}
				        	}
						});
						// viewList is null when the piazza was off at first inflation, because
						// initPiazzaView then fills nothing.
						if (null != viewHolder.viewList) {
							final ViewHolder holder = viewHolder;
							WelvirixApp.getInstance().getNetdiskController().findPortalItemList(true, mGroupId,  new NetDiskController.OnFindPortalItemListListener() {
								@Override
								public void onListRes(int errCode, ArrayList<PortalItem> list) {
									if (errCode == 1 && list != null) {
										// This call moves up to the first five items into the
										// banner, so the loop below sees the remainder: with 12
										// items, original positions 5 to 11 land on tiles 0 to 6.
										tempRemove5Portal(list, holder);
										mBannerData = list;
										
										if (list.size() > 0) {
											for(int i=0; i<list.size(); i++) {
												// Only as many items as there are tile images
												// (seven, from initPiazzaView) are bound; further
												// items are ignored.
												if(i<holder.viewList.size()) {
													String thumbUrl = CloudDefine.getNetdiskHost() + list.get(i).thumbnailUrl;
													// mMap records each tile index against its thumbnail
													// URL, keyed by the index as a string.
													mMap.put(""+i, thumbUrl);
													// The cache id joins host, the item's modification
													// timestamp and "Banner", so an item with a new
													// timestamp gets a new cache key while an unchanged
													// one reuses its entry.
													String thumbCacheId = CloudDefine.getNetdiskHost() + list.get(i).modifyTimeInTimeStamp+"Banner";
													WelvirixApp.getInstance().getImageLoader().bind(holder.viewList.get(i), 
															thumbUrl, R.drawable.p_default_thumb, 
															thumbCacheId, 
															thumbCacheId, false, null);
													// The tag carries the PortalItem so the shared click
													// listener can read it back.
													holder.viewList.get(i).setTag(list.get(i));
													holder.textViewList.get(i).setText(""+list.get(i).name);
													
													holder.viewList.get(i).setOnClickListener(click);
												}
											}
										}
									}
								}
							});
						}
						// Set as soon as the requests are issued, not when they answer; a build
						// before the response reaches setUIData with mBannerData possibly still
						// null, which setUIData tolerates.
						runOnce = true;
					}else{
						setUIData(viewHolder, mBannerData, mFamousUserData);
					}
				}
				
				return mHeadContentView;
			}
		});
	}
	public void setPostFuncListner(PostAdapter.OnFuncClickListener ls) {
		mPostAdapter.setOnFuncClickListener(ls);
	}

	public void clearLastData() {
		mPostAdapter.clearLastData();
	}
	public View getLastClickShotView() {
		return mPostAdapter.getLastClickShotView();
	}
	public Post getLastClickPost() {
		return mPostAdapter.getLastClickPost();
	}
	@Override
	public void refreshAllData() {
		// Asks the receiver to detect new messages before the header and the list are refreshed.
		NewMessageCntReceiver.getInstance().detectNewMessage();
		
		// mViewHolder stays null until the header has been reused once, so this step is skipped
		// before then.
		if (mViewHolder != null) {
			refreshHeadData(mViewHolder);					
		}
		super.refreshAllData();
	}
	public void setFollowingEnable(boolean value) {
		mPostAdapter.setFollowingEnable(value);
	}
	/**
	 * Style keys used by genUiList and initItem; their insertion order in genUiList decides the
	 * layout order.
	 */
	private final String TITLE = "t1";
	private final String L1 = "L1";
	private final String L1RU1B1 = "L1RU1B1";
	private final String L111 = "L111";
	int screenWidth;
	/**
	 * Portal items left for the tiles after banner items have been removed.
	 */
	ArrayList<PortalItem> mBannerData;
	List<Friend> mFamousUserData;
	List<Friend> mUserData;
	ViewHolder mViewHolder;
	/**
	 * Banner items, at most five, kept index-aligned with mViewList so a page's position finds
	 * both its image and its item.
	 */
	ArrayList<PortalItem> mFlipperData;
	ArrayList<PortalItem> mlist = new ArrayList<PortalItem>();
	private int mGroupId;
	
	/**
	 * Reports Integer.MAX_VALUE pages and wraps each position onto the real views, letting the
	 * pager keep scrolling without reaching an end.
	 */
	private RecyclingPagerAdapter mPagerAdapter = new RecyclingPagerAdapter() {
		private int getPosition(int position) {
			// With 3 banner views, position 7 maps to 7 % 3 = 1; with none, the position is
			// returned unchanged.
			return ListUtils.getSize(mViewList) > 0 ? position % ListUtils.getSize(mViewList) : position;
		}

		// 显示视图
		@Override
		public View getView(final int position, View convertView, ViewGroup container) {
			// The listener is replaced on each getView, so a page always dispatches for the item
			// at its wrapped index in mFlipperData.
			mViewList.get(getPosition(position)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mFlipperData.get(getPosition(position)) != null) {
						PortalItem item = mFlipperData.get(getPosition(position));
						// Object type 0 opens a special-column post list, 1 a user's posts, 2 a
						// web page with share extras, 3 the all-posts screen carrying the item;
						// other types do nothing.
						if (item.getObjectType() == 0) {
							Intent intent = new Intent(mContext, SpecialColumnPostsActivity.class);
							intent.putExtra("SpecialColumnObjectID", item.getObjectId());
							intent.putExtra("SpecialColumnObjectTITLE", item.getName());
							mContext.startActivity(intent);
							((Activity)mContext).overridePendingTransition(R.anim.trans_in_right, com.welvirix.foreamcloud.R.anim.stay);
						} else if (item.getObjectType() == 1) {
							ActivityUtil.startUserPostsActivity((Activity) mContext, item.getName(), item.objectId);
						} else if (item.getObjectType() == 2) {
							Intent intent = new Intent(mContext, WebPageActivity.class);
							intent.putExtra("EXTRA_TITLE", item.getName());
							intent.putExtra("EXTRA_URL", item.getRedirectUrl());
							intent.putExtra("EXTRA_BANNER_NEED_SHARE_THUM", item.getThumbnailUrl());
							intent.putExtra("EXTRA_BANNER_NEED_SHARE_DES", item.getDescription());
							intent.putExtra("EXTRA_BANNER_NEED_SHARE", true);
							mContext.startActivity(intent);
						}else if (item.getObjectType() == 3){
							Intent intent = new Intent(mContext, AllPostsActivity.class);
							intent.putExtra("EXTRA_PORTAL_ITEM", item);
							mContext.startActivity(intent);
						}
					}
				}
			});
			return mViewList.get(getPosition(position));
		}

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}
	};
	/**
	 * Banner page images, created lazily in tempRemove5Portal and appended in step with
	 * mFlipperData.
	 */
	ArrayList<ImageView> mViewList;
	boolean runOnce = false; 
	
	/**
	 * Moves up to five items from the front of list into the banner, creating a full-size
	 * ImageView per added item, and returns early when list runs out. Because items are removed in
	 * place, the caller's list afterwards holds only what the tiles should show.
	 */
	private void tempRemove5Portal(ArrayList<PortalItem> list, ViewHolder vh) {
		if (null == mViewList) {
			mViewList = new ArrayList<ImageView>();
		}
		for (int i = 0; i < 5; i++) {
			if (list.size() == 0) {
				return;
			}
			PortalItem mPortalItem = list.remove(0);
			// Once mFlipperData holds five items, later calls still remove up to five items from
			// list but add no pages, so the banner never grows past five.
			if (mFlipperData.size() != 5) {
				mFlipperData.add(mPortalItem);
				ImageView iv = new ImageView(mContext);
				// -1 for both sizes makes each page fill the pager.
				iv.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				String thumbUrl = CloudDefine.getNetdiskHost() + mPortalItem.thumbnailUrl;
				String thumbCacheId = CloudDefine.getNetdiskHost() + mPortalItem.modifyTimeInTimeStamp+"Banner";
				WelvirixApp.getInstance().getImageLoader().bind(iv, thumbUrl, R.drawable.p_default_thumb, thumbCacheId, thumbCacheId, false, null);
				mViewList.add(iv);
			}
		}
		// The adapter is attached and auto-scroll started only when at least one page exists.
		if (mViewList != null && mViewList.size() > 0) {
			vh.mAutoScrollViewPager.setAdapter(mPagerAdapter);
			vh.mAutoScrollViewPager.startAutoScroll();
			vh.mAutoScrollViewPager.setCycle(true);
		}
	}
	
	/**
	 * The bound is re-read after each removal, so the loop drops the first ceil(n/2) items: with 5
	 * items it removes 3 and leaves 2, with 4 it removes 2.
	 */
	private void tempRemove5Portal(ArrayList<PortalItem> list) {
		for (int i = 0; i < list.size(); i++) {
			if (list.size() > 0) {
				list.remove(0);
			}
		}
	}
	public void shouldShowHeaderView(boolean value) {
		// Takes effect the next time onNewMessageCntChange runs, including the replay in
		// initHeadView.
		this.isShow = value;
	}
	public void isEnablePiazza(boolean value) {
		this.isEnablePiazza = value;
	}
	
	// 点击banner事件
	private View.OnClickListener click = new View.OnClickListener() {
		@Override
        public void onClick(View view) {
        	// Shared by all seven tiles; the tapped view's tag carries its PortalItem, set
        	// wherever the listener is attached.
        	PortalItem item = (PortalItem) view.getTag();
        	// Marks the item as seen under its object id; setTagView reads the same key to hide
        	// that tile's new tag.
        	PreferenceUtil.putBoolean(""+item.getObjectId(), true);
        	((Activity)mContext).overridePendingTransition(R.anim.trans_in_right, com.welvirix.foreamcloud.R.anim.stay);
        	
			if (item.getObjectType() == 0) {
				Intent intent = new Intent(mContext, SpecialColumnPostsActivity.class);
				intent.putExtra("SpecialColumnObjectID", item.getObjectId());
				intent.putExtra("SpecialColumnObjectTITLE", item.getName());
				mContext.startActivity(intent);
				((Activity)mContext).overridePendingTransition(R.anim.trans_in_right, com.welvirix.foreamcloud.R.anim.stay);	
			} else if (item.getObjectType() == 1) {
				ActivityUtil.startUserPostsActivity((Activity) mContext, item.getName(), item.objectId);
			} else if (item.getObjectType() == 2) {
				// Unlike the banner pager, this tile path passes no thumbnail extra to the web
				// page.
				Intent intent = new Intent(mContext, WebPageActivity.class);
				intent.putExtra("EXTRA_TITLE", item.getName());
				intent.putExtra("EXTRA_URL", item.getRedirectUrl());
				intent.putExtra("EXTRA_BANNER_NEED_SHARE", true);
				intent.putExtra("EXTRA_BANNER_NEED_SHARE_DES", item.getDescription());
				mContext.startActivity(intent);
			}else if (item.getObjectType() == 3){
				Intent intent = new Intent(mContext, AllPostsActivity.class);
				intent.putExtra("EXTRA_PORTAL_ITEM", item);
				mContext.startActivity(intent);
			}
		}
	};
	private View initHeadView(View convertView) {
		// Called on every header build, so the message view fields always point into the current
		// header.
		FontManager.changeFonts(convertView);
		tv_message_count = (TextView) convertView.findViewById(R.id.tv_message_count);
		iv_portrait = (ImageView) convertView.findViewById(R.id.iv_headportrait);
		ll_msg_bg = (ViewGroup) convertView.findViewById(R.id.ll_msg_bg);
		ll_msg_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MessageActivity.class);
				mContext.startActivity(intent);
			}
		});
		// Hidden first; the replay below shows it again when a positive count was cached and
		// isShow is true.
		ll_msg_bg.setVisibility(View.GONE);
		onNewMessageCntChange(mLastMsgs, mLastMsgCnt);
		return convertView;
	}

	/*
	 * 初始化头部的banner及热门广场的视图
	 */
	private void initPiazzaView(View view, ViewHolder viewHolder) {
		// Everything here depends on isEnablePiazza at first inflation; with it false the holder
		// keeps null lists and no pager.
		if (isEnablePiazza) {
			viewHolder.rl1 = (ViewGroup)view.findViewById(R.id.rl1);
			viewHolder.rl2 = (ViewGroup)view.findViewById(R.id.rl2);
			viewHolder.rl3 = (ViewGroup)view.findViewById(R.id.rl3);
			viewHolder.rl4 = (ViewGroup)view.findViewById(R.id.rl4);
			viewHolder.rl5 = (ViewGroup)view.findViewById(R.id.rl5);
			viewHolder.rl6 = (ViewGroup)view.findViewById(R.id.rl6);
			viewHolder.rl7 = (ViewGroup)view.findViewById(R.id.rl7);
			
			viewHolder.rl_title_hottest_people = (ViewGroup)view.findViewById(R.id.rl_title_hottest_people);
			viewHolder.rl_hottest_people_container = (ViewGroup)view.findViewById(R.id.rl_hottest_people_container);
			viewHolder.ll1 = (ImageView)view.findViewById(R.id.ll1);
			viewHolder.ll2 = (ImageView)view.findViewById(R.id.ll2);
			viewHolder.ll3 = (ImageView)view.findViewById(R.id.ll3);
			viewHolder.ll4 = (ImageView)view.findViewById(R.id.ll4);
			viewHolder.ll5 = (ImageView)view.findViewById(R.id.ll5);
			viewHolder.ll6 = (ImageView)view.findViewById(R.id.ll6);
			viewHolder.ll7 = (ImageView)view.findViewById(R.id.ll7);
			
			viewHolder.tv_1 = (TextView)view.findViewById(R.id.tv_des1);
			viewHolder.tv_2 = (TextView)view.findViewById(R.id.tv_des2);
			viewHolder.tv_3 = (TextView)view.findViewById(R.id.tv_des3);
			viewHolder.tv_4 = (TextView)view.findViewById(R.id.tv_des4);
			viewHolder.tv_5 = (TextView)view.findViewById(R.id.tv_des5);
			viewHolder.tv_6 = (TextView)view.findViewById(R.id.tv_des6);
			viewHolder.tv_7 = (TextView)view.findViewById(R.id.tv_des7);
			// Tile images, captions and new-tags sit in three lists with matching indices 0 to 6,
			// so index i of one always pairs with index i of the others.
			viewHolder.viewList = new ArrayList<ImageView>();
			viewHolder.viewList.add(viewHolder.ll1);
			viewHolder.viewList.add(viewHolder.ll2);
			viewHolder.viewList.add(viewHolder.ll3);
			viewHolder.viewList.add(viewHolder.ll4);
			viewHolder.viewList.add(viewHolder.ll5);
			viewHolder.viewList.add(viewHolder.ll6);
			viewHolder.viewList.add(viewHolder.ll7);
			viewHolder.textViewList = new ArrayList<TextView>();
			viewHolder.textViewList.add(viewHolder.tv_1);
			viewHolder.textViewList.add(viewHolder.tv_2);
			viewHolder.textViewList.add(viewHolder.tv_3);
			viewHolder.textViewList.add(viewHolder.tv_4);
			viewHolder.textViewList.add(viewHolder.tv_5);
			viewHolder.textViewList.add(viewHolder.tv_6);
			viewHolder.textViewList.add(viewHolder.tv_7);
			
			viewHolder.iv_tag_new1 = (ImageView) view.findViewById(R.id.iv_tag1);
			viewHolder.iv_tag_new2 = (ImageView) view.findViewById(R.id.iv_tag2);
			viewHolder.iv_tag_new3 = (ImageView) view.findViewById(R.id.iv_tag3);
			viewHolder.iv_tag_new4 = (ImageView) view.findViewById(R.id.iv_tag4);
			viewHolder.iv_tag_new5 = (ImageView) view.findViewById(R.id.iv_tag5);
			viewHolder.iv_tag_new6 = (ImageView) view.findViewById(R.id.iv_tag6);
			viewHolder.iv_tag_new7 = (ImageView) view.findViewById(R.id.iv_tag7);
			viewHolder.tagNewList = new ArrayList<ImageView>();
			viewHolder.tagNewList.add(viewHolder.iv_tag_new1);
			viewHolder.tagNewList.add(viewHolder.iv_tag_new2);
			viewHolder.tagNewList.add(viewHolder.iv_tag_new3);
			viewHolder.tagNewList.add(viewHolder.iv_tag_new4);
			viewHolder.tagNewList.add(viewHolder.iv_tag_new5);
			viewHolder.tagNewList.add(viewHolder.iv_tag_new6);
			viewHolder.tagNewList.add(viewHolder.iv_tag_new7);

			WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			int screenWidth = wm.getDefaultDisplay().getWidth();
			/*
			 * 适应手机,默认设置banner高度为150dp
			 */
			
			viewHolder.ll_banner.getLayoutParams().height = DensityUtil.dip2px(mContext, 150);
			// Heights scale with screen width: at 1080 px wide, rl1 is 540 px plus 3 dp, rl2 and
			// rl3 are 270 px, and rl4 to rl7 are 360 px each.
			viewHolder.rl1.getLayoutParams().height = screenWidth/2+DensityUtil.dip2px(mContext, 3);
			viewHolder.rl2.getLayoutParams().height = screenWidth/4;
			viewHolder.rl3.getLayoutParams().height = screenWidth/4;
			viewHolder.rl4.getLayoutParams().height = screenWidth/3;
			viewHolder.rl5.getLayoutParams().height = screenWidth/3;
			viewHolder.rl6.getLayoutParams().height = screenWidth/3;
			viewHolder.rl7.getLayoutParams().height = screenWidth/3;

			// The pager is created in code and added into the banner container; tempRemove5Portal
			// attaches its adapter once pages exist.
			viewHolder.mAutoScrollViewPager = new AutoScrollViewPager(mContext);
			viewHolder.mAutoScrollViewPager.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));			
			viewHolder.ll_banner.addView(viewHolder.mAutoScrollViewPager);
						
			// Group 2, chosen for non-Chinese locales, hides the hottest-people title.
			if(mGroupId == 2) {
				viewHolder.rl_title_hottest_people.setVisibility(View.GONE);
			}
		}
	}
	/*
	 * 初始化正在加载UI
	 */
	private View initLoadingMoreUi(View convertView) {
		// A passed-in view is returned as is, so the text is set only on fresh inflation.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_loading_more, null);
			TextView tv_loading_more = (TextView)convertView.findViewById(R.id.tv_loading_more);
			String items_loading = mContext.getString(R.string.loading);
			tv_loading_more.setText(items_loading);
		}
		return convertView;
	}

	@Override
	public void onNewMessageCntChange(List<NetdiskMsg> msg, int msgCount) {
		// Cached before the null check so a header inflated later can replay the latest values.
		mLastMsgs = msg;
		mLastMsgCnt = msgCount;
		
		// Before the header exists there is nothing to update; initHeadView will replay the cached
		// values.
		if(null == ll_msg_bg) return;
		
		// Zero and negative counts both hide the strip.
		if(msgCount <= 0) {
			ll_msg_bg.setVisibility(View.GONE);
		} else {
			// With a positive count, msg must hold at least one message; its first entry supplies
			// the portrait.
			NetdiskMsg lastMsg =  msg.get(0);
			ll_msg_bg.setVisibility(View.VISIBLE);
			// The strip ends up visible only when isShow is true.
			if(!isShow) {
				ll_msg_bg.setVisibility(View.GONE);
			} else {
				ll_msg_bg.setVisibility(View.VISIBLE);
			}
			// -1 from getMainlyUserId means no user, so the default head image is shown instead.
			if(lastMsg.getMainlyUserId(0) != -1) {
				String portraitUrl = HeadPortraitUtil.getPublicURL(lastMsg.getMainlyUserId(0) + "", "");
				WelvirixApp.getInstance().getImageLoader().bind(null, iv_portrait, portraitUrl, R.drawable.p_post_head, -1, -1, -1, null, false, true);
			} else {
				iv_portrait.setImageResource(R.drawable.p_post_head);
			}
			// The count is formatted into the localized new-message string with the device locale.
			String msgStr = String.format(Locale.getDefault(), mContext.getString(R.string.new_message), msgCount);
			tv_message_count.setText(msgStr);
		}
		
	}
	/**
	 * 设置热门用户
	 * @param list 用户数据
	 */
	public void setUserList(List<Friend> list) {
		this.mUserData = list;
		// Before the header is inflated there is no container to fill.
		if (null == rl_hottest_people_container) return;
		rl_hottest_people_container.removeAllViews();
		// A null or empty list becomes an empty list, leaving the container cleared with no cells.
		if (null == mUserData || mUserData.size() == 0) {
			mUserData = new ArrayList<Friend>();
		}
		int maxNum = mContext.getResources().getInteger(R.integer.num_simple_userinfo);
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = wm.getDefaultDisplay().getWidth();
		int totalUseWidth = screenWidth;
		// The screen width is split evenly: if the resource held 5 on a 1080 px screen, each user
		// cell would be 216 px wide.
		int itemWidth = totalUseWidth / maxNum;
		// Shows at most maxNum users, fewer when the list is shorter.
		for(int i = 0; i < mUserData.size() && i < maxNum; i ++) {
			Friend info = mUserData.get(i);
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_simple_userinfo, null);
			ImageView iv_portrait = (ImageView) view.findViewById(R.id.iv_portrait);
			TextView tv_owner = (TextView) view.findViewById(R.id.tv_owner);
			
			//设置分配好的宽度
			ViewGroup.LayoutParams para = new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(para);
			ViewGroup.LayoutParams para2 = iv_portrait.getLayoutParams();
			para.width = itemWidth - 6;
			iv_portrait.setLayoutParams(para2);
			
			String portraitUrl = HeadPortraitUtil.getPublicURL(info.getId() + "", info.getAvatarPicHash());
			WelvirixApp.getInstance().getImageLoader().bind(null, iv_portrait, portraitUrl, R.drawable.p_post_head, -1, -1, -1, null, false, true);
			tv_owner.setText(info.getUserName());
			rl_hottest_people_container.addView(view);
		}
	}
	private HashMap<String, String> mMap;
	private void initBanner(ArrayList<PortalItem> list, final ViewGroup vg) {
		
		List<GroupViewItem> glist = genUiList(list);
		PortalItem portal = new PortalItem();
	}
	
	/*
	 * 将传进来的List<PortalItem>改造UI视图
	 */
	public List<GroupViewItem> genUiList(List<PortalItem> list) {
		Map<String, Integer> style = new LinkedHashMap<String, Integer>();
		style.put(L1, 1);
		style.put(TITLE, 1);
		style.put(L1RU1B1, 3);
		style.put(L111, 3);
		List<GroupViewItem> groupList = new ArrayList<GroupViewItem>();
		Iterator<Map.Entry<String, Integer>> iter = style.entrySet().iterator();
		int p = 0;
		while (iter.hasNext()) {
			Map.Entry<String, Integer> entry = iter.next();
			String key = entry.getKey();
			int count = 0;
			for(int i = p; i < list.size(); i++) {
				PortalItem org_item = list.get(i);
				// TITLE consumes no item: it adds one title entry, and only when items remain past
				// p.
				if(key.equals(TITLE)) {
					GroupViewItem v_item = new GroupViewItem();
					v_item.type = 1;
					v_item.view_type = TITLE;
					groupList.add(v_item);
					break;
				}
				// L1 takes exactly one item and advances p past it.
				if(key.equals(L1)) {
					GroupViewItem v_item = new GroupViewItem(org_item, L1);
					groupList.add(v_item);
					p = i+1;
					break;
				}
				if(key.equals(L1RU1B1)) {
					GroupViewItem v_item = new GroupViewItem(org_item, L1RU1B1);
					groupList.add(v_item);
					p = i+1;
					// count reaches 2 on the third item, so L1RU1B1 and L111 each take at most
					// three items.
					if(count == 2) {
						break;
					}
					count ++;
				} else if(key.equals(L111)) {
					GroupViewItem v_item = new GroupViewItem(org_item, L111);
					groupList.add(v_item);
					p = i+1;
					if(count == 2) {
						break;
					}
					count ++;
				}
			}
		}
		return groupList;	
	}
	
	private void initItem(GroupViewItem data) {
		switch (data.view_type) {
		case TITLE:
			
			break;
		case L1:

		    default:
		    	break;
		}
	}
		
	
	//设置Tag图标是否显示
	private void setTagView(ViewHolder viewHolder, ArrayList<PortalItem> mlist) { 
		// An item whose object id was stored as seen hides its new-tag; all others show it. Items
		// beyond the seven tags are skipped.
		for(int i=0; i< mlist.size(); i++) {
			if(i<viewHolder.tagNewList.size()) {
				if(PreferenceUtil.getBoolean(""+mlist.get(i).getObjectId(), false)) {
					viewHolder.tagNewList.get(i).setVisibility(View.GONE);
				}else {
					viewHolder.tagNewList.get(i).setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Holds the header's child views and is stored as the header view's tag, so reuse skips
	 * repeated lookups; the fields set in initPiazzaView and the header builder are the ones read
	 * later.
	 */
	protected class ViewHolder {
		LinearLayout ll;
		TextView tv;
		TextView speed;
		RelativeLayout ll_ivgrid;
		ViewGroup ll_pi;
		ViewGroup ll_piazza;
		ImageView iv_tag_new0;
		ImageView iv_tag_new1;
		ImageView iv_tag_new2;
		ImageView iv_tag_new3;
		ImageView iv_tag_new4;
		ImageView iv_tag_new5;
		ImageView iv_tag_new6;
		ImageView iv_tag_new7;
		LinearLayout ll_item_video;
		ViewGroup rl_hottest_p_container;
		
		ViewGroup rl1;
		ViewGroup rl2;
		ViewGroup rl3;
		ViewGroup rl4;
		ViewGroup rl5;
		ViewGroup rl6;
		ViewGroup rl7;
		
		ViewGroup ll_banner;
		ViewGroup rl_title_hottest_people;
		ViewGroup rl_hottest_people_container;
		
		ArrayList<ImageView> viewList;
		ArrayList<TextView> textViewList;
		ArrayList<ImageView> tagNewList;
		
		ImageView ll1;
		ImageView ll2;
		ImageView ll3;
		ImageView ll4;
		ImageView ll5;
		ImageView ll6;
		ImageView ll7;
		ImageView ll0;
		
		ImageView btn1;
		ImageView btn2;

		ImageView iv_portrait;
		TextView tv_1;
		TextView tv_2;
		TextView tv_3;
		TextView tv_4;
		TextView tv_5;
		TextView tv_6;
		TextView tv_7;
		TextView tv_0;
		
		AutoScrollViewPager mAutoScrollViewPager;
	}
	private void refreshHeadData(ViewHolder viewHolder){ 
	}
	/**
	 * Rebinds the tiles from stored items without a network request, using the same cache ids,
	 * tags and click listener as the first-build callback.
	 */
	private void setUIData(ViewHolder viewHolder, ArrayList<PortalItem> list, List<Friend> flist) {
		// A null list, as when the first fetch has not yet answered, leaves the tiles untouched.
		if (null != list) {
				/*
				 * 加载图片缓存
				 */
				if (list.size() > 0) {
					for(int i=0; i<list.size(); i++) {
						// As on first build, only as many items as there are tile images are
						// bound.
						if(i<viewHolder.viewList.size()) {
							String thumbUrl = CloudDefine.getNetdiskHost() + list.get(i).thumbnailUrl;
							mMap.put(""+i, thumbUrl);
							String thumbCacheId = CloudDefine.getNetdiskHost() + list.get(i).modifyTimeInTimeStamp+"Banner";
							WelvirixApp.getInstance().getImageLoader().bind(viewHolder.viewList.get(i), 
									thumbUrl, R.drawable.p_default_thumb, 
									thumbCacheId, 
									thumbCacheId, false, null);
							viewHolder.viewList.get(i).setTag(list.get(i));
							viewHolder.textViewList.get(i).setText(""+list.get(i).name);
							viewHolder.viewList.get(i).setOnClickListener(click);
						}
					}
				}
		}
	}
}
