package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UYGHelperTest {

	@Test
	public void shapesWordsLoneLettersAndLeavesLatinAlone() {
		// sin alef lam-alef mim: initial, final, the lam-alef ligature, isolated
		assertEquals("\ufeb3\ufe8e\ufefb\ufee1", UYGHelper.transfer("\u0633\u0627\u0644\u0627\u0645").trim());
		assertEquals("\ufe91\ufb93", UYGHelper.transfer("\u0628\u06af").trim()); // beh + final gaf
		assertEquals("hello world", UYGHelper.transfer("hello world").trim());
	}

	@Test
	public void loneLettersTakeTheirOwnIsolatedForms() {
		assertEquals("\ufec9", UYGHelper.transfer("\u0639").trim()); // ain
		assertEquals("\ufea1", UYGHelper.transfer("\u062d").trim()); // hah
		assertEquals("\ufe9d", UYGHelper.transfer("\u062c").trim()); // jeem
		assertEquals("\ufed5", UYGHelper.transfer("\u0642").trim()); // qaf
	}

	@Test
	public void lettersBesidePunctuationDigitsOrLatinDoNotJoinThem() {
		assertEquals("\ufe95", UYGHelper.transfer("\u062a").trim()); // lone teh
		assertEquals("\ufe8f.", UYGHelper.transfer("\u0628.").trim()); // beh before a period
		assertEquals("\ufe8f\u061f", UYGHelper.transfer("\u0628\u061f").trim()); // beh before the question mark
		assertEquals("1\ufe8f", UYGHelper.transfer("1\u0628").trim()); // beh after a digit
		assertEquals("\ufe91\ufede.", UYGHelper.transfer("\u0628\u0644.").trim()); // joined lam before a period
		assertEquals("\ufeb3\ufeea\ufee5\u061f", UYGHelper.transfer("\u0633\u06d5\u0646\u061f").trim()); // noon before the question mark
	}
}
