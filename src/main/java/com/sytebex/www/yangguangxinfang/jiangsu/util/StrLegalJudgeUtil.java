/*
 * Validates form input with stateless static checks: blank text, Chinese names, 18-digit resident
 * ID numbers and mainland mobile numbers. The ID check runs in order: the digit pattern, then the
 * province prefix, then a real birth date in range, and last the weighted check digit. A null
 * input gives false for the format checks and true for isEmpty.
 */
package com.sytebex.www.yangguangxinfang.jiangsu.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 表单输入的合法性判断
 */
public class StrLegalJudgeUtil {
	// 省级行政区代码（身份证号前两位）
	private static final List<String> PROVINCES = Arrays.asList("11", "12", "13", "14", "15", "21", "22", "23",
			"31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44", "45", "46", "50", "51", "52", "53", "54",
			"61", "62", "63", "64", "65", "71", "81", "82", "91");
	// 前17位的加权因子
	private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	// 校验码，下标为加权和除以11的余数
	private static final String CHECK_CODES = "10X98765432";

	// 是否为空（null或只有空白）
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	// 是否为中文姓名：至少两个汉字，中间可有“·”
	public static boolean isChinese(String str) {
		// The pattern needs at least one Han character on each side of every "·", so "·" alone
		// fails. The length test rejects a single character.
		return str != null && str.length() >= 2 && str.matches("[\u4e00-\u9fa5]+(·[\u4e00-\u9fa5]+)*");
	}

	// 是否为合法的18位居民身份证号
	public static boolean IDCardValidate(String str) {
		if (str == null || !str.matches("\\d{17}[0-9Xx]")) {
			return false;
		}
		if (!PROVINCES.contains(str.substring(0, 2))) {
			return false;
		}
		// 出生日期：真实日期，1900年以后，不晚于今天
		String birth = str.substring(6, 14);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setLenient(false);
		// 按UTC解析，避免夏令时跳过的零点
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			// Non-lenient parsing throws for impossible days such as the 30th of February. The
			// round trip must also give back the same eight digits.
			if (!birth.equals(format.format(format.parse(birth)))) {
				return false;
			}
		} catch (ParseException e) {
			return false;
		}
		// Plain string comparison works because both sides are 8-digit yyyyMMdd. The range
		// excludes 19000101 itself and allows today.
		if (birth.compareTo("19000101") <= 0 || birth.compareTo(new SimpleDateFormat("yyyyMMdd").format(new Date())) > 0) {
			return false;
		}
		// 校验码（ISO 7064 MOD 11-2）
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			// Subtracting '0' turns each of the first 17 characters into its digit value. The 18th
			// character is the check code and is left out of the sum.
			sum += (str.charAt(i) - '0') * WEIGHTS[i];
		}
		// With sum % 11 == 2 the expected code is 'X'. toUpperCase lets a lowercase 'x' pass as
		// well.
		return CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(str.charAt(17));
	}

	// 是否为大陆手机号码
	public static boolean isMobiPhoneNum(String str) {
		// Eleven digits are required, starting with 1 and with a second digit from 3 to 9.
		return str != null && str.matches("1[3-9]\\d{9}");
	}
}
