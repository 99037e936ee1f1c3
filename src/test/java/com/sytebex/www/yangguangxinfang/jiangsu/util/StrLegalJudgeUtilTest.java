/*
 * Pins the boolean results that StrLegalJudgeUtil's static checks must give for fixed inputs: ID
 * card numbers, mobile numbers, Chinese names and blank text.
 */
package com.sytebex.www.yangguangxinfang.jiangsu.util;

import static com.sytebex.www.yangguangxinfang.jiangsu.util.StrLegalJudgeUtil.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The form's rules: each case takes its own branch. */
public class StrLegalJudgeUtilTest {

	@Test
	public void idCardNeedsFormatRegionRealDateAndCheckDigit() {
		// Both an upper-case and a lower-case final X must be accepted.
		String[] good = { "320102198003150012", "32010219850101008X", "32010219850101008x" };
		String[] bad = { null, "32010219800315001A", "990102198003150017", "320102198002300015",
				"320102189912310015", "320102209901010012", "320102198003150013" };
		for (String s : good) {
			// The input is passed as the assertion message, so a failure names the offending
			// string.
			assertEquals(s, true, IDCardValidate(s));
		}
		for (String s : bad) {
			assertEquals(s, false, IDCardValidate(s));
		}
	}

	@Test
	public void mobileChineseNameAndEmpty() {
		assertEquals(true, isMobiPhoneNum("13912345678"));
		assertEquals(false, isMobiPhoneNum("12912345678"));
		assertEquals(false, isMobiPhoneNum("1391234567"));
		assertEquals(false, isMobiPhoneNum(null));
		assertEquals(true, isChinese("张三"));
		// A name with a middle dot between its Chinese parts must pass.
		assertEquals(true, isChinese("阿卜杜·热合曼"));
		// A single character alone must be rejected.
		assertEquals(false, isChinese("张"));
		assertEquals(false, isChinese("Zhang San"));
		assertEquals(false, isChinese(null));
		assertEquals(true, isEmpty(null));
		assertEquals(true, isEmpty(" \t"));
		assertEquals(false, isEmpty("张"));
	}
}
