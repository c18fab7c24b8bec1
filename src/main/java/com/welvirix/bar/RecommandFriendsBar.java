/*
 * Shows recommended users as a grouped list: absLoadRealData fetches users from the netdisk
 * controller and picks a subset, and genUiList turns a user list into a header row followed by
 * rows of up to music_num_cols users. A draggable thumb drives scrollTo, which maps the thumb's
 * fraction to a list index through mIndexer and shows the current section label. Selection changes
 * reported by the adapter are written back into mUserList by matching user ids.
 */
package com.welvirix.bar;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.welvirix.adapter.ListEditController;
import com.welvirix.adapter.RecommandFriendsAdapter;
import com.welvirix.app.WelvirixApp;
import com.welvirix.util.CommonAnimation;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.RecommandedUser;
import com.zenlaren.models.GroupViewItem;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.perfectmemory.camera.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RecommandFriendsBar extends GroupListBar<RecommandedUser> implements ListEditController, View.OnTouchListener{
    
	private GetDataListener mGetDataListener;
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	private int lastFirstVisibleItem = -1;
	private String mSectionText;
	private int mVisibleItem;
	private boolean mDragging;
	
	private int mThumbW;
    private int mThumbH;
	
	/**
	 * Initialized after the super constructor has run, so getLv_list is read once here and reused
	 * by onTouch and scrollTo.
	 */
	private PullToRefreshListView lv_list = getLv_list();
	private int sectionscout;
	private int mPreviousX;
	private Animation mInAnimation = null;
	private Animation mOutAnimation = null;
	private boolean mChangedBounds;

	private boolean isScrollBarTouch;
	private int mOverlayScrollThumbWidth = 60;

	private int mThumbY;
	boolean isChange = false;
	private boolean isHottest = false;
	boolean isGetImage = false;
	
	private boolean mScrollCompleted = true;
	/**
	 * Relies on getAdapter returning the RecommandFriendsAdapter given to super; otherwise the
	 * cast throws during construction.
	 */
	private RecommandFriendsAdapter mRecommandFriendsAdapter =  (RecommandFriendsAdapter) getAdapter();
	NetDiskController mNetdisk = WelvirixApp.getInstance().getNetdiskController();
	int areaRight;
	int areaLeft;
	
	ScrollBarFade mScrollFade;
	DateFade mDateFade;
	
	/**
	 * Holds the subset last chosen by absLoadRealData; it is a subList view, so the selection
	 * callback's set calls also write into the fetched list.
	 */
	List<RecommandedUser> mUserList = new ArrayList<RecommandedUser>();
	List<RecommandedUser> mDataList = new ArrayList<RecommandedUser>();
    public RecommandFriendsBar(Context ct) {
        super(ct, new RecommandFriendsAdapter(ct));
       
        mRecommandFriendsAdapter.setCheckSelectedListener(new RecommandFriendsAdapter.CheckSelectedListener() {
			
			@Override
			public void getSelected(RecommandedUser data, boolean isSelect) {
				// Replaces each entry with the same id as the changed user, keeping mUserList in
				// step with the adapter's selection state.
				if (null != mUserList) {
					for (int i = 0; i < mUserList.size(); i++) {
						if (data.getId() == mUserList.get(i).getId()) {
							mUserList.set(i, data);
						}
					}
					
				}
			}
		});
    }
    
    public void setOnGetBlurImageListener(GetDataListener ls) {
    	mGetDataListener = ls;
		
	}
    
    /**
	 * 设置功能点击监听接口
	 * @param ls
	 */
	public void setPostFuncListner(RecommandFriendsAdapter.OnFuncClickListener ls) {
		mRecommandFriendsAdapter.setOnFuncClickListener(ls);
	}
    
  
  
    /**
     * @param isHot
     */
    public void setHosttest(boolean isHot) {
    	isHottest = isHot;
    	if (mRecommandFriendsAdapter != null) {
			mRecommandFriendsAdapter.setHosttest(true);
			
		}
    }
	@Override
	public List<GroupViewItem> genUiList(List<RecommandedUser> list) {
		List<GroupViewItem> newList = new ArrayList<GroupViewItem>();
		// The listener receives the ungrouped list before it is stored in mDataList.
		if (null != mGetDataListener && null != list) {
			mGetDataListener.getData(list);
		}
		mDataList = list;
		 GroupViewItem curViewItemStacks = null;
	        // Item 0 emits the header row (type 1, text chosen by isHottest) and opens the first
	        // row; each later user either joins the open row or, once its files reach num_cols,
	        // closes it and opens a new one. With an empty list neither happens and newList comes
	        // back empty.
	        for (int i = 0; i < list.size(); i++) {
	        	RecommandedUser org_item = list.get(i);
	            if (i == 0) {
	                if (curViewItemStacks != null) {
	                    newList.add(curViewItemStacks);
	                }
	                if (i == 0) {
	                    GroupViewItem viewItem = new GroupViewItem();
	                    viewItem.type = 1;
	                    if (isHottest) {
	                    	viewItem.date = mContext.getString(R.string.search_hottest_rec);
						}

	                    else {
	                    	viewItem.date = mContext.getString(R.string.recommand_friends_without_any_friends);
						}
	                    
	                    newList.add(viewItem);
	                }
	                curViewItemStacks = new GroupViewItem(org_item);
	            } else {
	                int num_cols = mContext.getResources().getInteger(R.integer.music_num_cols);
	                // With num_cols 3, a user arriving when the open row already holds 3 files
	                // starts a new row.
	                if (curViewItemStacks.files.size() == num_cols) {
	                    newList.add(curViewItemStacks);
	                    curViewItemStacks = new GroupViewItem(org_item);
	                } else {
	                    curViewItemStacks.addFile(org_item);
	                }
	            }
	        }
	        if (curViewItemStacks != null) {
	            newList.add(curViewItemStacks);
	        }

		return newList;
	}

	@Override
	protected void absLoadRealData(final int cur_page, final int page_size) {
		// The boolean argument is true only when the logged-in user name equals "anonymous";
		// cur_page is passed through and page_size is not used.
		mNetdisk.findRecommandedUserList(WelvirixApp.getInstance().getCloudController().getLoginInfo().getUsername().equals("anonymous")
				, new NetDiskController.findRecommandedUserListListener() {
					
					@Override
					public void UserList(int errCode, ArrayList<RecommandedUser> userList) {
						// Hot mode takes the first min(6, n) users and returns, skipping the
						// halving below and its toggle; the reported total is the subset size.
						if (isHottest) {
							if (userList.size() >= 6) {
								mUserList = userList.subList(0, 6);
							}
							
							else {
								mUserList = userList.subList(0, userList.size());
							}
							if (mUserList != null) {
								onFetchRealData(errCode, mUserList, cur_page, mUserList.size());
								return;
							}
							
						}
						// Outside hot mode each reply alternates halves: with isChange false the
						// upper half [n/2, n) is shown, then the lower half [0, n/2) on the next
						// load. With 9 users that is indices 4 to 8, then 0 to 3.
						if (isChange) {
							mUserList = userList.subList(0, userList.size() / 2);
							isChange = isChange?false:true;
						}

						else {
							mUserList = userList.subList(userList.size() / 2, userList.size());
							isChange = isChange?false:true;
						}
						if(mUserList != null) {
							onFetchRealData(errCode, mUserList, cur_page, mUserList.size());
						}
					}
				});

	}
	
	
	
	public interface GetDataListener {
		/**
		 * 列表数据生成界面时回调
		 * @param data
		 */
		void getData(List<RecommandedUser> data);
		
	}
	
	public class ScrollBarFade implements Runnable {
        @Override
        public void run() {
            CommonAnimation.popPushRightView1(rl_indexer_bar, false);
        }
    }
	
	/**
	 * Hides the section label container with INVISIBLE, so it keeps its layout space.
	 */
	public class DateFade implements Runnable {
        @Override
        public void run() {
        	rl_indexer_container.setVisibility(View.INVISIBLE);
        }
    }
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float iRangeHeight;
		iRangeHeight = lv_list.getHeight();
    	

        // Vertical drag despite the X names: getY is relative to the thumb view, which moves with
        // the finger, so the distance from the down point acts as the per-event delta and
        // mPreviousX is only set on ACTION_DOWN.
        int iCurrentX = (int) event.getY();
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isScrollBarTouch = true;
                mPreviousX = iCurrentX;
                v.setSelected(true);
                break;
            case MotionEvent.ACTION_UP:
            	isScrollBarTouch = false;
                v.setSelected(false);
                break;
        	case MotionEvent.ACTION_MOVE:
                int iLeft = v.getLeft();
                int iTop = v.getTop();
                int iDeltX = iCurrentX - mPreviousX;
                // A move that would put the thumb's top below 0 or past the list height is dropped
                // entirely rather than clamped.
                if (iTop+iDeltX > iRangeHeight || iTop+iDeltX < 0) {
                    iDeltX = 0;
                }
                v.layout(iLeft, iTop + iDeltX, iLeft + v.getWidth(), iTop + v.getHeight() + iDeltX);
                int i = v.getTop() + v.getHeight();
                @SuppressWarnings("unused")
				int y = (int) event.getY();
                int sectionPosition = (int) ((float) i / (iRangeHeight - (float)v.getHeight())*(float)(sectionscout));
                // The thumb's bottom over the travel height gives the fraction: list 1000 px,
                // thumb 100 px, top 350 gives 450 / 900 = 0.5. mScrollCompleted keeps a new scroll
                // from starting while scrollTo is still running.
                if (mScrollCompleted) {
                	scrollTo((float) i / (iRangeHeight - (float)v.getHeight()));
				}
                
                break;
		}
		return true;
	}

	/**
	 * Maps a fraction to a list index through mIndexer and, when there are at least two sections,
	 * shows the chosen section's label; mScrollCompleted is false for the duration.
	 */
	private void scrollTo(float position) {
		int count = mIndexer.getmCount();
		mScrollCompleted = false;
		Object[] sections = mIndexer.getSections();
		int sectionIndex;
		if (sections != null && sections.length > 1) {
			final int nSections = sections.length;
			// Example: 4 sections at positions 0, 10, 10, 30 with count 40 and position 0.3 gives
			// section 1 and index 10.
			int section = (int) (nSections * position);
			if (section >= nSections) {
				section = nSections - 1;
			}
			sectionIndex = section;

			int index = mIndexer.getPositionForSection(section);

			// Sections without rows return the position of the previous
			// section, so the requested section and the returned index may
			// disagree. To avoid oscillating, the position of the next
			// section is requested as well and, if it is the same index,
			// the final index is interpolated across the gap between them.
			int nextIndex = count;
			int prevIndex = index;
			int prevSection = section;
			int nextSection = section + 1;
			if (section < nSections - 1) {
				nextIndex = mIndexer.getPositionForSection(section + 1);
			}

			// Continuing the example, section 2 also starts at 10, so the walk back stops at
			// section 0 (position 0), making it both prevSection and the labelled section.
			if (nextIndex == index) {
				// The next section has the same position, so walk back until we
				// find a different
				// position, or hit the first section.
				while (section > 0) {
					section--;
					prevIndex = mIndexer.getPositionForSection(section);
					if (prevIndex != index) {
						prevSection = section;
						sectionIndex = section;
						break;
					}
				}
			}

			// Find the next index, accounting for 0-count sections as
			// well.
			int nextNextSection = nextSection + 1;
			// Here section 3 starts at 30, which differs from 10, so nextSection stays 2.
			while (nextNextSection < nSections
					&& mIndexer.getPositionForSection(nextNextSection) == nextIndex) {
				nextNextSection++;
				nextSection++;
			}

			// Calculate the local scroll progress between the 2 section
			// positions.
			float fPrev = (float) prevSection / nSections;
			float fNext = (float) nextSection / nSections;
			// fPrev is 0 and fNext 0.5, so index = 0 + (10 - 0) * 0.3 / 0.5 = 6.
			index = prevIndex
					+ (int) ((nextIndex - prevIndex) * (position - fPrev) / (fNext - fPrev));

			// Make sure we never ask for a scroll beyond the final item
			if (index > count - 1) {
				index = count - 1;
			}

			lv_list.setIndexerSection(index);

		} else {
			// No sections, so just scroll to percentage ratio
			int index = (int) (count * position);
			lv_list.setIndexerSection(index);
			sectionIndex = -1;
		}

		if (sectionIndex >= 0) {
			mSectionText = sections[sectionIndex].toString();
			rl_indexer_container.setVisibility(View.VISIBLE);
			tv_indexer.setText(mSectionText + "");
		}
		mScrollCompleted = true;
	}
	
	public List<RecommandedUser> getDataList() {
		return mDataList;
	}
}
