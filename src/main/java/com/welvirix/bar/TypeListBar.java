/*
 * Turns a flat list of PortalItem into grouped rows for a list bar backed by TypeListAdapter, and
 * loads that list through the netdisk controller. genUiList walks the style map in insertion order
 * and takes items from the input in sequence. Each style key claims the next unused items, so the
 * order of the puts in the constructor fixes the order of the rows.
 */
package com.welvirix.bar;

import android.content.Context;

import com.welvirix.adapter.TypeListAdapter;
import com.welvirix.app.WelvirixApp;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.PortalItem;
import com.zenlaren.models.GroupViewItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TypeListBar extends GroupListBar<PortalItem> {

	private final String TITLE = "t1";
	private final String L1 = "L1";
	private final String L1RU1B1 = "L1RU1B1";
	private final String L111 = "L111";
	
	/**
	 * Its insertion order is the only thing genUiList depends on; genUiList reads the keys but
	 * never these integer values.
	 */
	Map<String,Integer> style = new LinkedHashMap<String,Integer>();
	
	public TypeListBar(Context ct) {
		super(ct, new TypeListAdapter(ct));
		style.put("l1", 1);
		style.put("L1", 1);
		style.put(TITLE, 1);
		style.put(L1RU1B1, 3);
		style.put(L111, 3);
	}

	@Override
	public List<GroupViewItem> genUiList(List<PortalItem> list) {
		List<GroupViewItem> newList = new ArrayList<GroupViewItem>();
		PortalItem org_item;
		int i = 0;
		int startPos = 0;
		Iterator<Map.Entry<String, Integer>> it = style.entrySet().iterator();
		
		while(it.hasNext()){
			 Map.Entry<String, Integer> entry = it.next();
			 String t = entry.getKey();
			 
			 int r =0;
			 for(i=startPos;i<list.size();i++){
				 GroupViewItem curViewItemStacks;
				 org_item = list.get(i);
				 if(t.equals(TITLE)){
					curViewItemStacks = new GroupViewItem();
					curViewItemStacks.type = 1;
					curViewItemStacks.view_type = TITLE;
					newList.add(curViewItemStacks);
					break;
				 }
				 else if(t.equals(L1)){
					 curViewItemStacks = new GroupViewItem(org_item, t);
					 newList.add(curViewItemStacks);
					 startPos = i+1;
					 break;
				 }
				 else if(t.equals(L1RU1B1)){
					 curViewItemStacks = new GroupViewItem(org_item, t);
					 newList.add(curViewItemStacks);
					 startPos = i+1;
					 if(r==2)
					 break;
					 r++;
				 }
				 else if(t.equals(L111)){
					 curViewItemStacks = new GroupViewItem(org_item, t);
					 newList.add(curViewItemStacks);
					 startPos = i+1;
					 if(r==2)
					 break;
					 r++;
				 }
			 }
		}
		
		return newList;
	}

	@Override
	protected void absLoadRealData(final int cur_page, int page_size){
			// The cur_page value is passed back with the result, and list.size() is reported as
			// the size of that page.
			WelvirixApp.getInstance().getNetdiskController().findPortalItemList(true, 1, new NetDiskController.OnFindPortalItemListListener() {
				
				@Override
				public void onListRes(int errCode, java.util.ArrayList<PortalItem> list) {
					onFetchRealData(errCode, list, cur_page, list.size());
				}
			
		});
	}
}
