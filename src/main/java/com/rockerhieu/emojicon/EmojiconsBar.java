/*
 * Builds a paged emoji picker. The five emoji categories are cut into pages of 21 and placed in
 * one ViewPager in category order, while a row of tab views and a strip of dot indicators follow
 * the current page. onCreateView computes pageLength and pagePos, fills the adapter and wires the
 * tabs and the backspace key. onPageSelected maps each global page index back to a category and a
 * page within it. Emoji taps go to the listener given to the constructor, held backspace repeats
 * through RepeatListener, and the static input and backspace helpers apply those events to an
 * EditText.
 */
package com.rockerhieu.emojicon;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rockerhieu.emojicon.emoji.Emojicon;
import com.rockerhieu.emojicon.emoji.Nature;
import com.rockerhieu.emojicon.emoji.Objects;
import com.rockerhieu.emojicon.emoji.People;
import com.rockerhieu.emojicon.emoji.Places;
import com.rockerhieu.emojicon.emoji.Symbols;

import java.util.ArrayList;

public class EmojiconsBar implements ViewPager.OnPageChangeListener {
    
    
	private OnEmojiconBackspaceClickedListener mOnEmojiconBackspaceClickedListener;

	private EmojiconGridBar.OnEmojiconClickedListener mOnEmojiconClickedListener;

	
	
    /**
     * Category index of the highlighted tab, -1 until the first onPageSelected call.
     */
    private int mEmojiTabLastSelectedIndex = -1;
    private View[] mEmojiTabs;
    /**
     * pageLength is the page count of each category; pagePos holds running totals, so pagePos[i]
     * is one past the last global page of category i and pagePos[i-1] is its first page.
     */
    private int[] pageLength,pagePos = new int[5];
    private ImageView[] dots;
    private ImageView dot;
    private LinearLayout ll_dots;
    /**
     * Emoji per page.
     */
    private final static int row = 21;
    private Context mContext ;
    private View mContentView;
    /**
     * The whole view is built here, so the click listener must be passed in now; the backspace
     * listener can come later because the backspace handler reads the field at click time.
     */
    public EmojiconsBar(Context context,EmojiconGridBar.OnEmojiconClickedListener ls){
        mContext = context;
        mOnEmojiconClickedListener = ls;
        mContentView = onCreateView(context);
    }
    public View getView(){
        return mContentView;
    }
    public View onCreateView(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.emojicons, null);
        ll_dots = (LinearLayout) rootView.findViewById(R.id.ll_dots);
        ViewPager emojisPager = (ViewPager) rootView.findViewById(R.id.emojis_pager);
        int[] emlen = {
        		People.DATA.length,Nature.DATA.length,Objects.DATA.length,
        		Places.DATA.length,Symbols.DATA.length
        };
        
        // Ceiling division: a category of 50 emoji gives 50/21 = 2 with remainder 8, so 3 pages.
        pageLength = new int[5];
        for(int i =0;i < emlen.length;i ++)
            pageLength[i] = emlen[i]/row + (emlen[i] % row >0 ? 1:0);
        // For page counts 3, 2, 4, 1, 5 this gives pagePos 3, 5, 9, 10, 15.
        for(int i=0; i< pageLength.length;i++){
            if(i == 0)
                pagePos[i] = pageLength[i];
            else 
                pagePos[i] = pagePos[i-1] + pageLength[i];
        }
// Add  the pages of various emotions        
        ArrayList<Emojicon[]> data = new ArrayList<Emojicon[]>();
        
        // Full pages take 21 emoji starting at c*21, and the page that would run past the end
        // takes the remainder from the last multiple of 21. With 50 emoji, page 2 fails the check
        // (42+21 > 50) and takes getData(42, 8).
        int c;
        for (c = 0; c < pageLength[0] ; c++) {
			if (((c * row) + row) <= People.DATA.length) {
				data.add(People.getData(c * row, row));
			} else {
				data.add(People.getData((People.DATA.length - People.DATA.length % row), (People.DATA.length % row)));
			}
        }
        for (c = 0; c < pageLength[1] ; c++) {
			if (((c * row) + row) <= Nature.DATA.length) {
				data.add(Nature.getData(c * row, row));
			} else {
				data.add(Nature.getData((Nature.DATA.length - Nature.DATA.length % row), (Nature.DATA.length % row)));
			}
		}
        for (c = 0; c < pageLength[2] ; c++) {
			if (((c * row) + row) <= Objects.DATA.length) {
				data.add(Objects.getData(c * row, row));
			} else {
				data.add(Objects.getData((Objects.DATA.length - Objects.DATA.length % row), (Objects.DATA.length % row)));
			}
		}
        for (c = 0; c < pageLength[3] ; c++) {
			if (((c * row) + row) <= Places.DATA.length) {
				data.add(Places.getData(c * row, row));
			} else {
				data.add(Places.getData((Places.DATA.length - Places.DATA.length % row), (Places.DATA.length % row)));
			}
		}
        for (c = 0; c < pageLength[4] ; c++) {
			if (((c * row) + row) <= Symbols.DATA.length) {
				data.add(Symbols.getData(c * row, row));
			} else {
				data.add(Symbols.getData((Symbols.DATA.length - Symbols.DATA.length % row), (Symbols.DATA.length % row)));
			}
		}
        emojisPager.setOnPageChangeListener(this);
        EmojisPagerAdapter adapter = new EmojisPagerAdapter(data, mOnEmojiconClickedListener);
        emojisPager.setAdapter(adapter);
        mEmojiTabs = new View[5];
        mEmojiTabs[0] = rootView.findViewById(R.id.emojis_tab_0_people);
        mEmojiTabs[1] = rootView.findViewById(R.id.emojis_tab_1_nature);
        mEmojiTabs[2] = rootView.findViewById(R.id.emojis_tab_2_objects);
        mEmojiTabs[3] = rootView.findViewById(R.id.emojis_tab_3_cars);
        mEmojiTabs[4] = rootView.findViewById(R.id.emojis_tab_4_punctuation);
        for(int i = 0; i < mEmojiTabs.length; i++) {
        	// Each tab jumps to its category's first global page: 0 for the first tab,
        	// pagePos[i-1] for the others. Copying into a final local gives each listener its own
        	// value.
        	final int position = (i != 0) ? pagePos[i-1] : i;
            mEmojiTabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    emojisPager.setCurrentItem(position);
                }
            });
        }
        View backspace = rootView.findViewById(R.id.emojis_backspace);
        // Fires once on press, again after 1000 ms, then every 50 ms while held.
        backspace.setOnTouchListener(new RepeatListener(1000, 50, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnEmojiconBackspaceClickedListener != null)
                    mOnEmojiconBackspaceClickedListener.onEmojiconBackspaceClicked(v);
            }
        }));
        // Called directly so the first tab is highlighted and the first category's dots exist
        // before any paging.
        onPageSelected(0);
        return rootView;
    }

    public void setOnEmojiconBackspaceClickedListener(OnEmojiconBackspaceClickedListener listener) {
        mOnEmojiconBackspaceClickedListener = listener;
    }

    /**
     * Interface for backspace button listener.
     */
    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    private static class EmojisPagerAdapter extends PagerAdapter {
        private ArrayList<Emojicon[]> mData;
        private EmojiconGridBar.OnEmojiconClickedListener mLs;

        public EmojisPagerAdapter(ArrayList<Emojicon[]> data, EmojiconGridBar.OnEmojiconClickedListener ls) {
            super();

            mData = data;
            mLs = ls;
        }

        @Override
        public int getCount() {
            // Zero pages when no list is given.
            return mData == null ? 0 : mData.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Each page builds a fresh EmojiconGridBar view from its slice of emoji; nothing is
            // cached, and destroyItem just removes the view.
            EmojiconGridBar gridView = new EmojiconGridBar(mData.get(position), mLs);
            View v = gridView.createView(null,container.getContext());
            container.addView(v,ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
        /**
         * POSITION_NONE makes the ViewPager rebuild every page whenever the adapter reports a data
         * change.
         */
        @Override public int getItemPosition (Object object) { return POSITION_NONE; }
    }
    
    /**
     * Inserts at the cursor or over the selected text, with min and max covering a selection made
     * right to left. A negative selection start means no cursor, so the emoji is appended. Null
     * arguments are ignored.
     */
    public static void input(EditText editText, Emojicon emojicon) {
        if (editText == null || emojicon == null) {
            return;
        }

        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start < 0) {
            editText.append(emojicon.getEmoji());
        } else {
            Editable editable = editText.getText();
            editable.replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji(),
                    0, emojicon.getEmoji().length());
        }
    }

    /**
     * Sends a DEL key-down to the field so the field handles the deletion as it would a pressed
     * delete key.
     */
    public static void backspace(EditText editText) {
        KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
        editText.dispatchKeyEvent(event);
    }

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// do nothing
	}

	@Override
	public void onPageSelected(int position) {
		// child becomes the category of the page and position is rewritten to the page index
		// inside it.
		int child = position;
		int parstart = 0;
        // When the incoming position equals the stored tab index, only the dot highlight is
        // redrawn and the tabs are left alone; any exception from the dot array is caught and
        // printed.
        if(mEmojiTabLastSelectedIndex == position){
            try
            {
                for(int i=0;i< dots.length;i++)
                {
                    dots[position].setImageResource(R.drawable.black_full);
                    if (i != position)
                    {
                        dots[i].setImageResource(R.drawable.black_null);
                    }
                }
            }catch(Exception e){e.printStackTrace();}
            return;
        }
		// Each branch tests the range pagePos[i-1] to pagePos[i]-1, then subtracts pagePos[i-1] to
		// get the local page. With pagePos 3, 5, 9, global page 6 falls in category 2 at local
		// page 1.
		if(position >=0 && position <= pagePos[0]-1 ){
			child = 0;
			parstart = 0;
			// Dots are rebuilt only on a category's first or last page, since paging in from
			// either neighbouring category lands on one of these. Swipes within a category reuse
			// the array.
			if (position == 0 || position == (pagePos[0]-1)) {
				getDots(pageLength[0]);
			}
			// The selected dot is drawn full and every other one empty.
			for (int i = parstart; i < pageLength[child]; i++) {
				dots[position].setImageResource(R.drawable.black_full);
				if (i != position) {
					dots[i].setImageResource(R.drawable.black_null);
				}
			}
		}else if(position >= pagePos[0] && position <= pagePos[1]-1){
			child = 1;
			position = position-pagePos[0];
			parstart = 0;
			if (position == 0 || position == (pagePos[1]-1-pagePos[0])) {
				getDots(pageLength[1]);
			}
			for (int i = parstart; i < pageLength[child]; i++) {
				dots[position].setImageResource(R.drawable.black_full);
				if (i != position) {
					dots[i].setImageResource(R.drawable.black_null);
				}
			}
		}else if(position >= pagePos[1] && position <= pagePos[2]-1){
			child = 2;
			position = position-pagePos[1];
			parstart = 0;
			if (position == 0 || position == (pagePos[2]-1-pagePos[1])) {
				getDots(pageLength[2]);
			}
			for (int i = parstart; i < pageLength[child]; i++) {
				dots[position].setImageResource(R.drawable.black_full);
				if (i != position) {
					dots[i].setImageResource(R.drawable.black_null);
				}
			}
		}else if(position >= pagePos[2] && position <= pagePos[3]-1){
			child = 3;
			position = position-pagePos[2];
			parstart = 0;
			if (position == 0 || position == (pagePos[3]-1-pagePos[2])) {
				getDots(pageLength[3]);
			}
			for (int i = parstart; i < pageLength[child]; i++) {
				dots[position].setImageResource(R.drawable.black_full);
				if (i != position) {
					dots[i].setImageResource(R.drawable.black_null);
				}
			}
		}else if(position >= pagePos[3] && position <= pagePos[4]-1){
			child = 4;
			position = position-pagePos[3];
			parstart = 0;
			if (position == 0 || position == (pagePos[4]-1-pagePos[3])) {
				getDots(pageLength[4]);
			}
			for (int i = parstart; i < pageLength[child]; i++) {
				dots[position].setImageResource(R.drawable.black_full);
				if (i != position) {
					dots[i].setImageResource(R.drawable.black_null);
				}
			}
		}
        // Every valid category moves the highlight from the previous tab to the new one and
        // records it.
        switch (child) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                if (mEmojiTabLastSelectedIndex >= 0 && mEmojiTabLastSelectedIndex < mEmojiTabs.length) {
                    mEmojiTabs[mEmojiTabLastSelectedIndex].setSelected(false);
                }
                mEmojiTabs[child].setSelected(true);
                mEmojiTabLastSelectedIndex = child;
                break;
        }
    }
	@Override
    public void onPageScrollStateChanged(int state) {
		// do nothing
    }
	/**
	 * Replaces the dot strip with size empty dots of 20 by 20 pixels, each padded 5 on the left.
	 */
	private  void getDots(int size) {
        ll_dots.removeAllViews();
		dots = new ImageView[size];
		for (int i = 0; i < size; i++) {
			dot = new ImageView(mContext);
			dot.setLayoutParams(new LinearLayout.LayoutParams(20, 20));
			dot.setPadding(5, 0, 0, 0);
			dots[i] = dot;
			dots[i].setImageResource(R.drawable.black_null);
			ll_dots.addView(dots[i]);
		}
	}
	/**
	 * Turns a press-and-hold into repeated clicks.
	 */
	static public class RepeatListener implements View.OnTouchListener {

	    private Handler handler = new Handler();

	    private int initialInterval;
	    private final int normalInterval;
	    private final View.OnClickListener clickListener;

	    private View downView;

	    /**
	     * Reschedules itself before calling the listener, tagged with downView as the token so
	     * release can cancel it by that token; it stops once downView is cleared.
	     */
	    private Runnable handlerRunnable = new Runnable() {
	        @Override
	        public void run() {
	            if(downView == null) {
	                return;
	            }
	            handler.removeCallbacksAndMessages(downView);
	            handler.postAtTime(this, downView, SystemClock.uptimeMillis() + normalInterval);
	            clickListener.onClick(downView);
	        }
	    };

	    /**
	     * Intervals are in milliseconds; a null listener or a negative interval is rejected here.
	     */
	    public RepeatListener(int initialInterval, int normalInterval, View.OnClickListener clickListener) {
	        if (clickListener == null)
	            throw new IllegalArgumentException("null runnable");
	        if (initialInterval < 0 || normalInterval < 0)
	            throw new IllegalArgumentException("negative interval");

	        this.initialInterval = initialInterval;
	        this.normalInterval = normalInterval;
	        this.clickListener = clickListener;
	    }

	    @Override
	    public boolean onTouch(View view, MotionEvent motionEvent) {
	        switch (motionEvent.getAction()) {
	        case MotionEvent.ACTION_DOWN:
                // Any pending repeat is cancelled, the first repeat is scheduled after
                // initialInterval and the click fires at once. Returning true claims the gesture
                // so the up event reaches this listener.
                this.downView = view;
	            handler.removeCallbacks(handlerRunnable);
	            handler.postAtTime(handlerRunnable, downView, SystemClock.uptimeMillis() + initialInterval);
	            clickListener.onClick(view);
	            return true;
	        case MotionEvent.ACTION_UP:
	        case MotionEvent.ACTION_CANCEL:
	        case MotionEvent.ACTION_OUTSIDE:
                // Cancels pending repeats by token and clears downView, which also stops a run
                // already in progress.
                handler.removeCallbacksAndMessages(downView);
                this.downView = null;
	            return true;
	        }
	        // Other actions, such as moves, are not consumed.
	        return false;
	    }
	}

}
