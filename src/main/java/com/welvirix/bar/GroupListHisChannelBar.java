/*
 * Shows the user's posts, fetched page by page through NetDiskController and packed into rows of
 * his_channel_item_num_cols, with no date headers. In debug builds the constructor also wires a
 * draggable scroll thumb and an indexer bar. Each list scroll callback places the thumb in
 * proportion to the first visible item and restarts fade timers. Dragging the thumb calls
 * scrollTo, which maps the thumb fraction through mIndexer to a section and a list position and
 * shows that section's text. mScrollCompleted links the two paths: the scroll callback sets it and
 * scrollTo clears it, so at most one jump runs per scroll callback.
 */
package com.welvirix.bar;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welvirix.adapter.GroupListHisChannelAdapter;
import com.welvirix.adapter.ListEditController;
import com.welvirix.allinone.R;
import com.welvirix.app.WelvirixApp;
import com.welvirix.uihelper.NetdiskFileListAsyncHelper;
import com.welvirix.util.ActivityUtil;
import com.welvirix.util.CommonAnimation;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.Post;
import com.zenlaren.models.GroupViewItem;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GroupListHisChannelBar extends GroupListBar<Post> implements
        ListEditController, View.OnTouchListener {

    private final SimpleDateFormat format = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    NetDiskController mNetdisk;
    /**
     * Thumb top computed from the scroll position; it is applied as the top margin when the thumb
     * is not being dragged.
     */
    private int mThumbY;
    private int lastFirstVisibleItem = -1;
    /**
     * Set by onIndexer and cleared by scrollTo; it gates the call to scrollTo in onTouch.
     */
    private boolean mScrollCompleted;
    private ImageView iv_scroll_bar;

    /**
     * 是否正在滚滚动滚动条
     */
    private boolean isScrollBarTouch;
    /**
     * Y coordinate of the ACTION_DOWN touch relative to the thumb; each move measures its delta
     * from it.
     */
    private int mPreviousX;
    private boolean mDragging;
    private int mThumbW;
    private int mThumbH;
    private String mSectionText;
    private int mVisibleItem;
    private boolean mChangedBounds;
    ScrollBarFade mScrollFade;
    DateFade mDateFade;
    int areaLeft, areaRight;
    private Animation mInAnimation = null;
    private Animation mOutAnimation = null;
    private int mOverlayScrollThumbWidth = 60;
    private PullToRefreshListView lv_list;
    /**
     * Section count read in onIndexer.
     */
    private int sectionscout;
    public GroupListHisChannelBar(Context ct) {
        super(ct, new GroupListHisChannelAdapter(ct));
        mNetdisk = WelvirixApp.getInstance().getNetdiskController();
        setAsyncHelper(new NetdiskFileListAsyncHelper(ct));
        // Everything below, including lv_list and the thumb, is set up only in debug builds.
        if (ActivityUtil.isDebugVersion()) {
            lv_list = getLv_list();
            lv_list.setVerticalScrollBarEnabled(true);
            lv_list.setHorizontalScrollBarEnabled(true);
            iv_scroll_bar = getIv_scroll_bar();
            mInAnimation = AnimationUtils.loadAnimation(ct, R.anim.in_animation);
            mOutAnimation = AnimationUtils.loadAnimation(ct, R.anim.out_animation);
            rl_indexer_bar.setVisibility(View.VISIBLE);
            iv_scroll_bar.setOnTouchListener(this);
            mScrollFade = new ScrollBarFade();
            mDateFade = new DateFade();
            lv_list.setOnIndexerListener(new PullToRefreshListView.OnIndexerListener() {
                @Override
                public void onIndexer(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (view == null) {
                        return;
                    }
                    if (mIndexer == null) {
                        return;
                    }
                    // Skipped when all items fit, which also keeps the divisor above zero.
                    if (totalItemCount - visibleItemCount > 0) {
                        // Multiplying before dividing keeps integer precision. Example: a list of
                        // 1000 px, a thumb of 100, first item 30 and 100 items with 10 visible
                        // give 900 * 30 / 90 = 300.
                        mThumbY = (lv_list.getHeight() - iv_scroll_bar.getHeight()) * (firstVisibleItem) / (totalItemCount - visibleItemCount);
                        System.out.println("totalItemCount - visibleItemCount"+(totalItemCount - visibleItemCount));
                        mScrollCompleted = true;
                        sectionscout = mIndexer.getSections().length;
                        int updatedVisibleWidth = lv_list.getWidth();
                        // If scrolling, position the indicator at the proper
                        // location within the list.
                        int x0, x1, y0, y1;
                        x0 = iv_scroll_bar.getLeft();
                        y0 = iv_scroll_bar.getTop();
                        x1 = iv_scroll_bar.getRight();
                        y1 = iv_scroll_bar.getBottom();
                        // While dragging, the margin is pinned to where onTouch laid the thumb
                        // out, so the next layout pass does not snap it back.
                        if (isScrollBarTouch) {
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv_scroll_bar.getLayoutParams();
                            lp.topMargin = iv_scroll_bar.getTop();
                            iv_scroll_bar.setLayoutParams(lp);
                        } else {
                            // When mThumbY is 0, the margin is left as it was.
                            if (mThumbY != 0) {
                                System.out.println("tttt"+ iv_scroll_bar.getTop()+"----"+mThumbY);

                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv_scroll_bar.getLayoutParams();
                                lp.topMargin = mThumbY;
                                iv_scroll_bar.setLayoutParams(lp);
                            }
                        }
                        mIndexer.getSectionForPosition(firstVisibleItem);
                        // The first scroll after a fade slides the bar back in.
                        if (rl_indexer_bar.getVisibility() == View.INVISIBLE) {
                            rl_indexer_bar.setVisibility(View.VISIBLE);
                            CommonAnimation.popPushRightView1(rl_indexer_bar, true);
                        }
                        // During a drag the date label is also scheduled to hide 800 ms after the
                        // last callback; the bar's own fade is 1000 ms in both cases.
                        if (isScrollBarTouch) {
                            rl_indexer_bar.removeCallbacks(mScrollFade);
                            rl_indexer_bar.postDelayed(mScrollFade, 1000);
                            rl_indexer_bar.removeCallbacks(mDateFade);
                            rl_indexer_bar.postDelayed(mDateFade, 800);
                        }
                        // Removing before posting restarts the timer, so the bar only slides out
                        // after a full second with no scroll callbacks.
                        rl_indexer_bar.removeCallbacks(mScrollFade);
                        rl_indexer_bar.postDelayed(mScrollFade, 1000);

                    }

                }
            });
        }
    }


    private boolean isSameDay(Date left, Date right) {
        return (left != null && right != null
                && left.getYear() == right.getYear()
                && left.getMonth() == right.getMonth()
                && left.getDate() == right.getDate());
    }

    @Override
    public List<GroupViewItem> genUiList(List<Post> list) {

        List<GroupViewItem> newList = new ArrayList<GroupViewItem>();

        GroupViewItem curViewItemStacks = null;
        int count = list.size();
        for (int i = 0; i < count; ++i) {
            Post org_item = list.get(i);

            int num_cols = mContext.getResources().getInteger(com.perfectmemory.camera.R.integer.his_channel_item_num_cols);
            if (curViewItemStacks == null) {
                curViewItemStacks = new GroupViewItem(org_item);
            } else {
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
    protected void absLoadRealData(final int cur_page, int page_size) {
        // cur_page is final because the callback captures it; the result code and total count are
        // passed through unchanged together with the requested page.
        mNetdisk.fetchMyPostList(100,
                cur_page,
                page_size,
                new NetDiskController.OnFetchPostListListener() {
                    @Override
                    public void onFetchPostList(int code, List<Post> list, int totalCnt) {
                        onFetchRealData(code, list, cur_page, totalCnt);
                    }
                }
        );
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Thumb moves are limited to the list's height.
        float barHeight = lv_list.getHeight();
        int iCurrentX = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Set first so that onIndexer stops repositioning the thumb while the finger holds
                // it.
                isScrollBarTouch = true;
                mPreviousX = iCurrentX;
                v.setSelected(true);
                break;

            case MotionEvent.ACTION_MOVE:

                int iLeft = v.getLeft();
                int iTop = v.getTop();
                int iDeltX = iCurrentX - mPreviousX;
                // A move that would put the thumb's top below 0 or above barHeight is dropped
                // rather than clamped, so the thumb stays where it is.
                if ((iTop + iDeltX) > barHeight || (iTop + iDeltX) < 0) {
                    iDeltX = 0;
                }
                // The thumb is moved by layout directly; onIndexer later copies its top into the
                // layout params.
                v.layout(iLeft, iTop + iDeltX, iLeft + v.getWidth(), iTop + iDeltX + v.getHeight());
                // i is the thumb's top edge. i divided by (barHeight - thumb height) gives the
                // scroll fraction. For example, bar 1000, thumb 100 and top 400 give 400/900 ≈
                // 0.44.
                int i = v.getTop();
                System.out.println("i-------" + i);
                System.out.println(i + "," + event.getRawY() + "," + v.getHeight());
                int my = (int) event.getY();
                int cc = (int) ((i / (barHeight - v.getHeight()) * sectionscout));
                // After a jump, this is skipped until the list's next scroll callback, so drag
                // moves cannot queue several jumps.
                if (mScrollCompleted) {
                    scrollTo(i / (barHeight - v.getHeight()));
                }
                break;

            case MotionEvent.ACTION_UP:
                isScrollBarTouch = false;
                v.setSelected(false);
                break;

            default:
                break;
        }
        // Consuming every event keeps MOVE and UP events coming to the thumb.
        return true;
    }


    /**
     * position is the thumb fraction, expected from 0 to 1. With more than one section the jump is
     * interpolated inside the chosen section. Otherwise the index is count times position, so 50
     * items at 0.44 give index 22, and no label is shown because sectionIndex stays -1.
     */
    private void scrollTo(float position) {
        int count = mIndexer.getmCount();
        System.out.println("position:" + count);
        mScrollCompleted = false;
        // find the section to which this position belongs,
        Object[] sections = mIndexer.getSections();
        int sectionIndex = -1;
        if (sections != null && sections.length > 1) {
            int nSections = sections.length;
            // Example: five sections and position 0.44 give section 2; position 1 would give 5,
            // which is clamped to 4.
            int section = (int) (nSections * position);
            if (section >= nSections) {
                section = nSections - 1;
            }
            sectionIndex = section;
            // get the position we would normally scroll to for this section,
            int index = mIndexer.getPositionForSection(section);
            int prevIndex = index;
            int prevSection = section;
            int nextIndex = count;
            int nextSection = section + 1;
            if (section < nSections - 1) {
                nextIndex = mIndexer.getPositionForSection(section + 1);
            }
            // handle the case where we are not at the end of the list and the
            // section is empty
            if (nextIndex == index) {
                // Walks back to the nearest earlier section that starts at a different position
                // and uses it as the start of the range.
                while (section > 0) {
                    --section;
                    int prev = mIndexer.getPositionForSection(section);
                    if (prev != index) {
                        index = prevIndex = prev;
                        prevSection = section;
                        sectionIndex = section;
                        break;
                    }
                }
            }
            // find the actual end position of the section
            int nextNextSection = nextSection + 1;
            // Sections that share nextIndex are empty, so nextSection grows past them to widen the
            // range.
            while (nextNextSection < nSections) {
                int next = mIndexer.getPositionForSection(nextNextSection);
                if (next != nextIndex) {
                    break;
                }
                ++nextNextSection;
                ++nextSection;
            }
            float fPrev = (float) prevSection / nSections;
            float fNext = (float) nextSection / nSections;
            // the position in this section w/respect to the whole,
            // clamped to the last position
            index += (int) ((nextIndex - prevIndex) * (position - fPrev) / (fNext - fPrev));
            if (index > count - 1) {
                index = count - 1;
            }
            lv_list.setIndexerSection(index);
        } else {
            int index = (int) (count * position);
            lv_list.setIndexerSection(index);
        }
        // sectionIndex is set only in the multi-section branch, so sections is non-null here.
        if (sectionIndex >= 0) {
            // 显示；日期；text（）显示的日期
            mSectionText = sections[sectionIndex].toString();
            rl_indexer_container.setVisibility(View.VISIBLE);
            tv_indexer.setText("" + mSectionText);
        }
    }


    /**
     * Posted on rl_indexer_bar and rescheduled by each scroll callback; when it finally runs, it
     * slides the bar out.
     */
    public class ScrollBarFade implements Runnable {

        @Override
        public void run() {
            CommonAnimation.popPushRightView1(rl_indexer_bar, false);
        }

    }


    /**
     * Hides only the date label; the bar itself is handled by ScrollBarFade.
     */
    public class DateFade implements Runnable {

        @Override
        public void run() {
            rl_indexer_container.setVisibility(View.INVISIBLE);
        }

    }
}
