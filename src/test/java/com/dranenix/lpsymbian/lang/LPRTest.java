/*
 * Loads the xx bundle and checks that a string stored in several pieces reads back as one joined
 * text.
 */
package com.dranenix.lpsymbian.lang;

import static org.junit.Assert.assertEquals;

import com.dranenix.Phone;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The string bundle read from a values folder.
 */
public class LPRTest {
	@BeforeClass
	public static void startPhone() throws Exception {
		Phone.start(null);
	}

	@Test
	public void textInSeveralPiecesIsKeptWhole() {
		assertEquals("Fish & Chips\nto go", new LPR("xx").resources.get("pieces"));
	}
}
