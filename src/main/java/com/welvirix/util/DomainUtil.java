/*
 * Resolves a domain name on a background thread and tells a callback whether a given IP address is
 * among its addresses. pairDomainAndIP starts a DomainCheckTask, doInBackground does the lookup
 * and onPostExecute reports one of three result codes with an address.
 */
package com.welvirix.util;

import com.midenor.asynctask.BaseAsyncTask;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class DomainUtil {
	/**
	 * The ip argument passed with each code is null for NOT_FIND, the caller's ip for MATCH, and
	 * the first resolved address for NOT_MATCH.
	 */
	public static int RESULT_NOT_FIND_IP=0;
	public static int RESULT_MATCH_IP=1;
	public static int RESULT_NOT_MATCH_IP=2;

	public interface OnCheckDomain{
		void isMatchIP(int result ,String ip);
	}
	
	public static void pairDomainAndIP(String ip,String domain,OnCheckDomain ls){
		DomainCheckTask task=new DomainCheckTask(ip,domain,ls);
		task.executeOnThreadPool();
	}
	
	 public static class DomainCheckTask extends BaseAsyncTask<String, Integer, InetAddress[]>{
		private OnCheckDomain listener;
	    private String ip;
	    private String domain;
	    DomainCheckTask(String ip,String domain,OnCheckDomain ls){
	    	this.ip= ip;
	    	this.domain= domain;
	    	this.listener=ls;
	    }
		@Override
		protected InetAddress[] doInBackground(String... params) {
			InetAddress[] host = null;
			// An unresolvable name is logged and leaves host null, which onPostExecute reports as
			// RESULT_NOT_FIND_IP.
			try {
				host= InetAddress.getAllByName(domain);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
			return host;
		}
		@Override
		protected void onPostExecute(InetAddress[] result) {
			if(result==null||result.length==0){
				listener.isMatchIP(RESULT_NOT_FIND_IP, null);
			}else{
			    for(int i=0;i< result.length;i++){
			    	if(ip.equals(result[i].getHostAddress())){
			    		listener.isMatchIP(RESULT_MATCH_IP, ip);
			    		return;
			    	}
			    }
			    listener.isMatchIP(RESULT_NOT_MATCH_IP, result[0].getHostAddress());
			}
		}		
	}
}
