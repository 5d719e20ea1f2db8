/*
 * Serializable, so a finished exam's time used, score and pass flag can travel as one value, for
 * example as an Intent extra.
 */
package com.teltalia.xxwkt.domain;

import java.io.Serializable;

/**
 * 考试结果: 用时(秒)、分数、是否及格
 */
public class TestResult implements Serializable {

	private int cTime;
	private int grade;
	private boolean pass;

	public int getcTime() {
		return cTime;
	}

	public void setcTime(int cTime) {
		this.cTime = cTime;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public boolean isPass() {
		return pass;
	}

	public void setPass(boolean pass) {
		this.pass = pass;
	}
}
