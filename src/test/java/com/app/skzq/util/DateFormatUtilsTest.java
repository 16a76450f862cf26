/*
 * Checks the date helpers: stepping a day over month and year ends, and comparing Dates by
 * calendar day only.
 */
package com.app.skzq.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

/** The calendar of the sign-in screen walks day by day with these rules. */
public class DateFormatUtilsTest {

	@Test
	public void dayBeforeAndAfterRollOverMonthsAndYears() {
		assertEquals("2020-02-29", DateFormatUtils.getDayBefore("2020-03-01"));
		assertEquals("2021-01-01", DateFormatUtils.getDayAfter("2020-12-31"));
		// An unparseable string gives an empty result, not an exception.
		assertEquals("", DateFormatUtils.getDayAfter("not a date"));
	}

	@Test
	public void sameDayIgnoresTheTime() {
		Date morning = DateFormatUtils.getStringDate("2016-06-10");
		// 20 hours after the day's start is still the same day; 25 hours is the next.
		Date evening = new Date(morning.getTime() + 20 * 3600 * 1000L);
		assertTrue(DateFormatUtils.dateEquals(morning, evening));
		assertEquals(morning, DateFormatUtils.getFormatDate(evening));
		assertFalse(DateFormatUtils.dateEquals(morning, new Date(morning.getTime() + 25 * 3600 * 1000L)));
	}
}
