package com.app.skzq.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Register, bind phone and reset password accept only a mainland mobile number: 1[3-9] and nine digits. */
public class PhoneNumberVerifyTest {

	@Test
	public void acceptsMobileNumbers() {
		for (String tel : new String[] { "13800138000", "15912345678", "17012345678", "18612345678", "19912345678" }) {
			assertTrue(tel, PhoneNumberVerify.isTel(tel));
		}
	}

	@Test
	public void refusesOtherText() {
		for (String tel : new String[] { "", "1380013800", "138001380001", "12800138000", "23800138000",
				"1380013800a", "+8613800138000", "138 0013 8000", " 13800138000" }) {
			assertFalse(tel, PhoneNumberVerify.isTel(tel));
		}
	}
}
