/*
 * Plain JUnit tests of Util, without Robolectric: URLRequest splits a query string into pairs, md5
 * gives lowercase hex digests, and format pads a number to two digits.
 */
package com.rentenia.squaredance;

import static org.junit.Assert.assertEquals;

import com.rentenia.squaredance.utils.Util;

import org.junit.Test;

import java.util.Map;

/**
 * 播放地址的解析、access_token 和时间格式（记录按时间字符串排序）
 */
public class UtilTest {

	@Test
	public void urlRequestSplitsPairsAtTheFirstEqualsSign() {
		// The grabphotourl value contains ? and = itself. Only the first = in each pair separates
		// key from value, which gives 4 pairs, and %E6%81%B0 is left undecoded.
		Map<String, String> map = Util.URLRequest(
				"title=%E6%81%B0&grabphotourl=http://img.example/a.jpg?w=1&host=v.example&stream_name=sd1");
		assertEquals(4, map.size());
		assertEquals("%E6%81%B0", map.get("title"));
		assertEquals("http://img.example/a.jpg?w=1", map.get("grabphotourl"));
		assertEquals("sd1", map.get("stream_name"));
	}

	@Test
	public void tokenIsTheHexMd5AndTimePartsHaveTwoDigits() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Util.md5("abc"));
		assertEquals("0cc175b9c0f1b6a831c399e269772661", Util.md5("a"));
		assertEquals("05", Util.format(5));
		assertEquals("12", Util.format(12));
	}
}
