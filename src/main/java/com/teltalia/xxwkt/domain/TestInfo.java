/*
 * Holds the current exam's paper id, title, pass level and time limit as strings, filled through
 * setters; only level and etime can be read back.
 */
package com.teltalia.xxwkt.domain;

/**
 * 当前考试的信息: 试卷 id、标题、及格分、时长(分钟)
 */
public class TestInfo {

	private String pid;
	private String title;
	private String level;
	private String etime;

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getEtime() {
		return etime;
	}

	public void setEtime(String etime) {
		this.etime = etime;
	}
}
