/*
 * Watches new-message counts through the shared NewMessageCntReceiver and reports a newly
 * registered camera to the listener. The constructor registers the receiver and installs the
 * listener, startWork begins detection and stopWork ends it. When a batch contains a type-301
 * message, the callback asks the cloud controller for the camera list and passes each camera whose
 * id matches the message's camera id to OnFindNewCam, then stops detection. The message is then
 * marked read and a fresh check is started.
 */
package com.welvirix.util;

import android.content.Context;

import com.welvirix.app.WelvirixApp;
import com.welvirix.broadcastreceiver.NewMessageCntReceiver;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.cloud.model.CloudCamListItem;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.NetdiskMsg;

import java.util.ArrayList;
import java.util.List;

public class DetectCamOnline {
	private Context mContext;
	private OnFindNewCamListener mListener;
	private CloudController mCloud;
	/**
	 * Obtained through getInstance, so every DetectCamOnline works with the same receiver object.
	 */
	private NewMessageCntReceiver msgCntManager;
	public interface OnFindNewCamListener{
		public void OnFindNewCam(CloudCamListItem camItem);
	}
	
	/**
	 * Registration and the 5*1000 update interval are set here, but nothing is detected until
	 * startWork is called.
	 */
	public DetectCamOnline(Context context,OnFindNewCamListener listener){
		mContext=context;
		mListener=listener;
		mCloud = WelvirixApp.getInstance().getCloudController();
		msgCntManager = NewMessageCntReceiver.getInstance();

		msgCntManager.registerMessageDetection(context);
		msgCntManager.setOnNewMsgCntChangeListener(mOnNewMsgCntChangeListener);
		msgCntManager.setUpdateInternal(5*1000);
	
	}
	
	/**
	 * Unregisters the receiver from the context it was registered on, then stops detection;
	 * mContext is null only if the caller passed null.
	 */
	public void stopWork(){
		if(mContext!=null){
			mContext.unregisterReceiver(msgCntManager);
		}
		msgCntManager.stopDetectNewMessage();
	}
	
	public void startWork(){
		msgCntManager.startDetectNewMessage();
	}
	
	/**
	 * Makes two passes over lastMsgs: the first only switches to the long update interval when any
	 * type-301 message exists. The second handles just the first such message, because of the
	 * break, so camRegMsg holds one id.
	 */
	NewMessageCntReceiver.OnNewMsgCntChangeListener mOnNewMsgCntChangeListener = new NewMessageCntReceiver.OnNewMsgCntChangeListener() {

		@Override
		public void onNewMessageCntChange(List<NetdiskMsg> lastMsgs, int msgCnt) {
			List<Integer> camRegMsg=new ArrayList<Integer>();
			boolean findRegCamMsg=false;
			
            if(msgCnt>0){
            	// 301: camera registration message
            	for(NetdiskMsg msg:lastMsgs){
					if(msg.getType()==301){
						msgCntManager.setUpdateLongInternal();
						findRegCamMsg=true;
						break;
					}
				}
				
				if(findRegCamMsg==true){
					for(final NetdiskMsg msg:lastMsgs){
						if(msg.getType()==301){							
							camRegMsg.add(msg.getId());
							mCloud.camGetCameralist(new CloudController.OnCamGetCameralistListener() {

								@Override
								public void onCamGetCameralist(int ret, ArrayList<CloudCamListItem> camera_list) {
									// ret of 1 is treated as success; every list entry whose id
									// equals the message's camera id is reported, and each match
									// also stops detection.
									if(ret==1){
										for(int i=0;i<camera_list.size();i++){
											CloudCamListItem cam = camera_list.get(i);
											
											if(msg.getContent().getCameraId().equals(cam.getCamera_id())&&cam!=null){
												if(mListener!=null){
													mListener.OnFindNewCam(cam);
												}
												msgCntManager.stopDetectNewMessage();											
											}
										}
									}
								}
								
							});
							break;
						}
					}
					// Copies the boxed ids into the int[] that markMessageAsRead takes. This runs
					// right after the camera-list request is sent, not inside its callback, so the
					// two requests proceed independently.
					int [] msgIds =new int[camRegMsg.size()];
					for(int i=0;i<msgIds.length;i++){
						msgIds[i]=camRegMsg.get(i);
					}
					WelvirixApp.getInstance().getNetdiskController().markMessageAsRead(msgIds, new NetDiskController.OnMarkMessageAsReadListener() {
						
						@Override
						public void onMarkMessageAsRead(int ret) {
							// Once the message is marked read, a new check is triggered so the
							// count reflects it.
							msgCntManager.detectNewMessage();							
						}
					});
					
				}
            
            }
            
		}
		
	};
	

}
