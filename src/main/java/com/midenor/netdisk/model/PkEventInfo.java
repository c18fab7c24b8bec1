/*
 * Describes one PK challenge between an initiator and a target, parsed from a JSON object through
 * JSONObjectHelper. The constructor wraps the nested initiator and target objects in Friend
 * instances and copies the times, duration, status, reward and both users' current points into
 * private fields exposed by getters and setters. The status field holds one of the status_* codes
 * declared at the top, which run from 0 to 5.
 */
package com.midenor.netdisk.model;

import com.midenor.util.JSONObjectHelper;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Implements Serializable, so serializing an instance also serializes its two Friend fields, which
 * succeeds only if Friend is serializable too.
 */
@SuppressWarnings("serial")
public class PkEventInfo extends JSONObjectHelper implements Serializable{
	 
	 public  PkEventInfo(){
	 }
	 //待开始状态
	 public static int status_wait_accept = 0;//待接受状态
	 //PK状态
	 public static int status_pking = 1;//pk中
	 //结束状态
	 public static int status_finish_haswinner = 2;//pk结束:有胜利者
	 /**
	  * These codes are mutable statics rather than constants, so they cannot be used as switch
	  * case labels.
	  */
	 public static int status_finish_draw = 3;//pk 结束：平手
	 
	 //取消状态
	 public static int status_cancel = 4;//被取消
	 //过期状态
	 public static int status_expired = 5;//pk过期
	 
	/**
	 * Nothing is caught here, so any exception thrown by the helper or by the Friend constructor
	 * reaches the caller.
	 */
	public PkEventInfo(JSONObject pkEventJsObj) {
	
		this.id = getLong(pkEventJsObj,"id", 0L);
		JSONObject initiatorJsObj = getJSonObject(pkEventJsObj,"initiator");
		this.initiator = new Friend(initiatorJsObj);
		JSONObject targetJsObj = getJSonObject(pkEventJsObj,"target");
		this.target = new Friend(targetJsObj);
		
		this.strStartTime = getString(pkEventJsObj,"strStartTime");
		// Each time is read twice, once as text and once as a timestamp with fallback 0, and the
		// two readings are not cross-checked.
		this.startTimeInTimeStamp = getLong(pkEventJsObj,"startTimeInTimeStamp", 0L);
		this.strEndTime = getString(pkEventJsObj,"strEndTime");
		this.endTimeInTimeStamp = getLong(pkEventJsObj,"endTimeInTimeStamp", 0L);
		this.duration = getInt(pkEventJsObj,"duration", 0);
		// The fallback 0 equals status_wait_accept, so a payload without a status reads as waiting
		// for acceptance.
		this.status = getInt(pkEventJsObj,"status", 0);
		this.extraData = getString(pkEventJsObj,"extraData");
		this.winnerRewardPoint = getInt(pkEventJsObj,"winnerRewardPoint", 0);
		
		getJSonObject(pkEventJsObj,"loser");
		
		// Both users' points are copied once from this JSON; nothing in this class updates them
		// when the status changes.
		this.initiatorUserCurrentPoint = getInt(pkEventJsObj,"initiatorUserCurrentPoint", 0);
		this.targetUserCurrentPoint = getInt(pkEventJsObj,"targetUserCurrentPoint", 0);
		
		this.strCreateTime = getString(pkEventJsObj,"strCreateTime");
	}

	private long id;
	
	private Friend initiator; //发起者
	private Friend target; //被pk者
	
	private String strStartTime;  //pk的有效开始时间  
	private long startTimeInTimeStamp; 
	private String strEndTime;//pk的有效结束时间  
	private long endTimeInTimeStamp;
	
	private int duration; //持续时间
	private int status; //pk 状态
	private String extraData;//额外的数据
	private int winnerRewardPoint; //胜利后奖励的金币数
	
	

	//每次PK事件的相关双方用户当前的金币数 
	private int initiatorUserCurrentPoint; 
	private int targetUserCurrentPoint; 
	
	
		
	private String strCreateTime; //pk事件的创建时间
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Friend getInitiator() {
		return initiator;
	}

	public void setInitiator(Friend initiator) {
		this.initiator = initiator;
	}

	public Friend getTarget() {
		return target;
	}

	public void setTarget(Friend target) {
		this.target = target;
	}

	public String getStrStartTime() {
		return strStartTime;
	}

	public void setStrStartTime(String strStartTime) {
		this.strStartTime = strStartTime;
	}

	public long getStartTimeInTimeStamp() {
		return startTimeInTimeStamp;
	}

	public void setStartTimeInTimeStamp(long startTimeInTimeStamp) {
		this.startTimeInTimeStamp = startTimeInTimeStamp;
	}

	public String getStrEndTime() {
		return strEndTime;
	}

	public void setStrEndTime(String strEndTime) {
		this.strEndTime = strEndTime;
	}

	public long getEndTimeInTimeStamp() {
		return endTimeInTimeStamp;
	}

	public void setEndTimeInTimeStamp(long endTimeInTimeStamp) {
		this.endTimeInTimeStamp = endTimeInTimeStamp;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getExtraData() {
		return extraData;
	}

	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}

	public int getWinnerRewardPoint() {
		return winnerRewardPoint;
	}

	public void setWinnerRewardPoint(int winnerRewardPoint) {
		this.winnerRewardPoint = winnerRewardPoint;
	}

	public int getInitiatorUserCurrentPoint() {
		return initiatorUserCurrentPoint;
	}

	public void setInitiatorUserCurrentPoint(int initiatorUserCurrentPoint) {
		this.initiatorUserCurrentPoint = initiatorUserCurrentPoint;
	}

	public int getTargetUserCurrentPoint() {
		return targetUserCurrentPoint;
	}

	public void setTargetUserCurrentPoint(int targetUserCurrentPoint) {
		this.targetUserCurrentPoint = targetUserCurrentPoint;
	}

	

	public String getStrCreateTime() {
		return strCreateTime;
	}

	public void setStrCreateTime(String strCreateTime) {
		this.strCreateTime = strCreateTime;
	}
	
	

}
