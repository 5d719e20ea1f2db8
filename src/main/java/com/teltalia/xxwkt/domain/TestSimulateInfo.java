/*
 * Holds a Serializable response that lists entries, each with eid, title, ptype, edate, longtime,
 * intro, sortrank, updatetime and level strings. Both the outer and the inner class use
 * serialVersionUID 1L.
 */
package com.teltalia.xxwkt.domain;

import java.io.Serializable;
import java.util.List;

public class TestSimulateInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	public String result;
	public String desc;
	public List<SimulateInfoItem> list;
	
	public class SimulateInfoItem implements Serializable{

		private static final long serialVersionUID = 1L;
		public String eid;
		public String title;
		public String ptype;
		public String edate;
		public String longtime;
		public String intro;
		public String sortrank;
		public String updatetime;
		public String level;
	}
}
