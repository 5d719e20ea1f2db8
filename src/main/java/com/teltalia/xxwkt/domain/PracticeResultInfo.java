/*
 * Holds three Serializable counters that all start at zero; the class never updates them itself.
 */
package com.teltalia.xxwkt.domain;

import java.io.Serializable;

/**
 * 统计练习情况
 * 
 */
public class PracticeResultInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public int doneNum = 0;
	public int correctNum = 0;
	public int errorNum = 0;
}
