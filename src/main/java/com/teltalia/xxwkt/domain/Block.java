/*
 * Holds a response that lists blocks under one parentid, each block being a bid, bname and rank.
 */
package com.teltalia.xxwkt.domain;

import java.util.List;

public class Block {

	public String result;
	public String desc;
	public String parentid;
	public List<BlockItem> list;

	public class BlockItem {

		public String bid;
		public String bname;
		public String rank;
	}

}
