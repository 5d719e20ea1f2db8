/*
 * Tracks one question's correct answer and the user's answer as bit masks, where bit i stands for
 * option i. setAnswerAndOptionsString derives the correct mask and the joined option text from the
 * server options. refreshState turns both masks into a four-letter state, and isRight compares the
 * masks whole. Only the low four bits are read when masks are compared or counted.
 */
package com.teltalia.xxwkt.domain;

import java.util.List;

/**
 * 题实体类
 */

public class QuestionItem {
	private boolean flag = false;
	private String qid;
	private String qtitle;
	private String qclass;
	private String qtype;
	private String anlyse;
	private String opcount;
	/**
	 * Correct-answer mask, set from the options or directly through setCAnswer.
	 */
	private int cAnswer = 0;
	private String optionString ;
	/**
	 * One letter per option, starting from bit 0.
	 */
	private String answerState ;// mbwc,m为mistake，b为blank，w为wrong，c为correct
	/**
	 * User's choice mask, public and also set through setuAnswer; refreshState must be called
	 * again after it changes.
	 */
	public int uAnswer = 0;
	private boolean isDone = false;//是否已经答过题
	private boolean isFromDb = false;//是否从数据库待出题，还是临时判断
	private boolean isRight = false;//初始化不正确标记
	private long updatetime;

	public long getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
	}

	public void setuAnswer(int uAnswer) {
		this.uAnswer = uAnswer;
	}

	public boolean isDone() {
		return isDone;
	}

	public void setDone(boolean isDone) {
		this.isDone = isDone;
	}

	public String getAnswerState() {
		// A null state reads as four blanks, which is what refreshState yields when both masks are
		// 0.
		return answerState == null ? "bbbb" : answerState;
	}

	/**
	 * Writes the same field as setAnswerState.
	 */
	public void setAnsertState(String answerState) {
		this.answerState = answerState;
	}

	/**
	 * Builds one letter for each of bits 0 to 3. Example: cAnswer 3 and uAnswer 5 give bit0 "c",
	 * bit1 "m", bit2 "w" and bit3 "b", so the state is "cmwb".
	 */
	public void refreshState() {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < 4; i++) {

			int checkBit = 1 << i;
			int cbit = cAnswer & checkBit;
			int ubit = uAnswer & checkBit;

			// Matching bits give "b" when both are clear and "c" when both are set.
			if (cbit == ubit) {
				if (cbit == 0) {
					sb.append('b');
				} else {
					sb.append('c');
				}
			} else {
				// When the bits differ, "w" marks an option chosen but not correct, and "m" marks
				// a correct option left unchosen.
				if (cbit == 0) {
					sb.append('w');
				} else {
					sb.append('m');
				}
			}

		}

		this.answerState = sb.toString();
	}

	/**
	 * 返回用户被选中的个数
	 */
	public int getValuedCount() {
		// Counts the set bits among the low four of uAnswer, so 11 (binary 1011) gives 3.
		int count = 0;
		for (int i = 0; i < 4; i++) {
			int value = 1 << i;
			if ((uAnswer & value) != 0) {
				count++;
			}
		}

		return count;
	}

	/**
	 * Needs every bit to match exactly: cAnswer 5 with uAnswer 1 gives false.
	 */
	public boolean isRight() {
		return cAnswer == uAnswer;
	}

	public void setIsRight(boolean isRight) {
		this.isRight = isRight;
	}

	public String getOptionString() {
		return optionString;
	}

	public boolean isFromDb() {
		return isFromDb;
	}

	public void setFromDb(boolean isFromDb) {
		this.isFromDb = isFromDb;
	}

	/**
	 * 只判断是否为本地当前答题状态，即isDone&&!isFromDb
	 */
	public boolean isCurrentDone() {
		return isDone && !isFromDb;
	}

	/**
	 * Joins the option answers with "#" and no trailing separator, and sets bit i for each correct
	 * option. Example: three options with only the second and third marked "Y" give a mask of 6.
	 * An empty list gives "" and 0.
	 */
	public void setAnswerAndOptionsString(List<TestQuestion.TestQuestionItem.OptionsItem> options) {

		int answer = 0;
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < options.size(); i++) {
			sb.append(options.get(i).answer);
			if (i != options.size() - 1) {
				sb.append("#");
			}
			// Only an exact "Y" counts as correct, and a null iscorrect is taken as not correct.
			if ("Y".equals(options.get(i).iscorrect)) {
				answer += 1 << i;
			}
		}

		this.cAnswer = answer;
		this.optionString = sb.toString();

	}

	public String getAnlyse() {
		return anlyse;
	}

	public void setAnlyse(String anlyse) {
		this.anlyse = anlyse;
	}

	public String getOpcount() {
		return opcount;
	}

	public void setOpcount(String opcount) {
		this.opcount = opcount;
	}

	public String getQclass() {
		return qclass;
	}

	public void setQclass(String qclass) {
		this.qclass = qclass;
	}

	public String getQid() {
		return qid;
	}

	public void setQid(String qid) {
		this.qid = qid;
	}

	public String getQtitle() {
		return qtitle;
	}

	public void setQtitle(String qtitle) {
		this.qtitle = qtitle;
	}

	public String getQtype() {
		return qtype;
	}

	public void setQtype(String qtype) {
		this.qtype = qtype;
	}

	public void setCAnswer(int canswer) {
		this.cAnswer = canswer;
	}

	public void setOptionString(String optionString) {
		this.optionString = optionString;
	}

	public void setAnswerState(String answerState) {
		this.answerState = answerState;
	}

	public int getCAnswer() {
		return cAnswer;
	}

}
