package io.vov.vitamio.widget;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Holds its listener weakly, so pending messages do not keep the listener alive; once it is
 * collected, messages are dropped.
 */
public abstract class HandlerInWeakRef extends Handler {

	public interface HandleMessageListener {
		void handleMessage(Message msg);
	}
	
	/**
	 * Messages with this what carry a WeakReference<Runnable> in obj, not a listener message.
	 */
	private static final int MSG_POSTDELAY = 53441987;
	
	boolean mIsRunning = true;

	WeakReference<HandleMessageListener> mWeakRefrerence;

	private int mLoopMsg = -1;
	
	boolean mIsLoogMsg =  false;
	
	private int mSeconds  = 0;
	
	private int mLoopCnt  = 0;
		
	public HandlerInWeakRef(HandleMessageListener obj) {
		mWeakRefrerence = new WeakReference<HandleMessageListener>(obj);
	}
	
	public int getLoopCnt(){
		return mLoopCnt;
	}
	
	public int getLoopTime() {
		// Counts handled loop messages times the delay, e.g. 5 loops at 1000 ms gives 5000; the
		// time spent handling each message is not counted.
		return  mLoopCnt*mSeconds;
	}
	
	public void stopHandleMsg(){
		// Messages arriving while stopped are dropped, and a running loop is not re-posted, so
		// startHandleMsg alone does not resume it; call beginLoopMsg again.
		mIsRunning = false;
	}
	
	public void startHandleMsg(){
		mIsRunning = true;
	}

	public void beginLoopMsg(int message , int millseconds) {
		if(!mIsRunning) {
			return;
		}
		mLoopCnt  = 0;
		mIsLoogMsg =  true;
		mLoopMsg  = message;
		mSeconds  = millseconds;
		// Removing a pending copy first keeps only one loop message queued.
		removeMessages(message);
		sendEmptyMessageDelayed(message, millseconds);
	}
	
	
	private void loopMsg(int message,int millseconds){
		removeMessages(message);
		sendEmptyMessageDelayed(message, millseconds);
	}
	
	public void stopLoopMsg(){
		// A loop message already queued is still delivered once; only the re-post stops.
		mIsLoogMsg =  false;
	}
	
	@Override
	public void handleMessage(Message msg) {		
		if(!mIsRunning) {
			return;
		}
		
        
		if(msg.what == MSG_POSTDELAY ){
			@SuppressWarnings("unchecked")
			WeakReference<Runnable> weakObj = (WeakReference<Runnable>)msg.obj;
			Runnable r = weakObj.get();
			if (r != null) {
				r.run();
			}
			return;
		}
		
		HandleMessageListener ls = mWeakRefrerence.get();
		if (ls == null) {
			
			stopLoopMsg();
			return;
		}
		
		ls.handleMessage(msg);		
		// Any message delivered to the listener, not only the loop message, counts a loop and
		// restarts the delay.
		if(mIsLoogMsg){
			mLoopCnt++;
			loopMsg(mLoopMsg,mSeconds);
		}
		
	}

}
