/*
 * Buffers list items by absolute position so pages can arrive out of order.
 */
package com.welvirix.dataprovider;

import java.util.ArrayList;
import java.util.List;

public class ListDataProvider<Type> {
	private int mTotalNumber = 0;
	private List<Type> mData = new ArrayList<Type>();
	
	public List<Type> getData(){
		return mData;
	}
	
	public void clearBuffer(){
		mData.clear();
	}
	
	public void setTotalNumber(int totalCount){
		// -1 leaves the total unchanged.
		if(totalCount != -1)
			mTotalNumber = totalCount;
	}
	
	/**
	 * Example: size 2, offset 5, one item fills indices 2 to 4 with null, then adds it at 5.
	 */
	public void receiveFileData(List<Type> list, int offset){
		for(int i=0;i<list.size();i++){
			Type item = list.get(i);
			int curOffset = i + offset;
			if(curOffset < mData.size()){
				mData.set(curOffset, item);//replace sucessfully
			}else if(curOffset > mData.size()){
				while(curOffset > mData.size()){
					mData.add(mData.size(), null);//fill empty item
				}
				mData.add(item);
			}else{
				mData.add(item);
			}
		}
	}
	
}
