/*
 * Helpers over int answer arrays in which 0 means not answered: reset an array, count answered
 * entries, count matching entries, and list mismatching indexes.
 */
package com.teltalia.xxwkt.utils;

public class ArrayUtils {

	// 全部置 0
	public static void clear(int[] arr) {
		for (int i = 0; i < arr.length; i++) {
			arr[i] = 0;
		}
	}

	// 非 0 的个数(已答题数)
	public static int getValuedLen(int[] arr) {
		int count = 0;
		for (int value : arr) {
			if (value != 0) {
				count++;
			}
		}
		return count;
	}

	// 同一下标相等的个数(答对题数)
	public static int getSameCount(int[] answer, int[] choose) {
		int count = 0;
		// Loops over answer.length, so choose must be at least as long or indexing it throws.
		for (int i = 0; i < answer.length; i++) {
			if (answer[i] == choose[i]) {
				count++;
			}
		}
		return count;
	}

	// 不相等的前 n 个下标, 从小到大(错题)
	public static int[] getDifferentIntex(int n, int[] answer, int[] choose) {
		// Slots not filled stay 0: with n=3 and only index 4 differing, the result is {4,0,0}.
		int[] index = new int[n];
		int j = 0;
		for (int i = 0; i < answer.length && j < n; i++) {
			if (answer[i] != choose[i]) {
				index[j++] = i;
			}
		}
		return index;
	}
}
