/*
 * Holds a Serializable response whose flat list of items forms a two-level tree through each
 * item's parentid. getFirstLevel picks the items whose parentid is "1". getSecondLevel picks the
 * children of a given id, so callers usually pass an id taken from a first-level item. Both
 * methods scan the whole list in order and return new lists.
 */
package com.teltalia.xxwkt.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Find implements Serializable {

	private static final long serialVersionUID = 1L;
	public String result;
	public String desc;
	public List<FindItem> list;

	public class FindItem implements Serializable {

		private static final long serialVersionUID = 1L;
		public String id;
		public String mark;
		public String parentid;
		public String name;
		public String desc;

	}

	 /**
	  * Keeps list order; list must not be null, since the enhanced for loop throws
	  * NullPointerException on a null list.
	  */
	 public List<FindItem> getFirstLevel(){//获取第一级数据
		 List<FindItem> firstLevelList = new ArrayList<Find.FindItem>();
		 for(FindItem item : list){
			 if("1".equals(item.parentid)){
				 firstLevelList.add(item);
			 }
		 }
		 return firstLevelList;
	 }
	 /**
	  * parentid must not be null, because equals is called on it; items whose own parentid is null
	  * never match.
	  */
	 public List<FindItem> getSecondLevel(String parentid){
		 List<FindItem> secondLevelList = new ArrayList<Find.FindItem>();
		 for(FindItem item:list){
			 if(parentid.equals(item.parentid)){
				 secondLevelList.add(item);
			 }
		 }
		 return secondLevelList;
	 }
}
