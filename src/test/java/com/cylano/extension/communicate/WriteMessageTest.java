package com.cylano.extension.communicate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Job 11: chip id to part name.
 */
public class WriteMessageTest {

	@Test
	public void guessChipSelDecodesKnownIds() {
		WriteMessage wm = WriteMessage.getDefault();
		assertEquals("KF32F330AMC", wm.GuessChipSel("F3301021"));
		assertEquals("KF32L151CDD", wm.GuessChipSel("11513034"));
		assertEquals("53301021", wm.GuessChipSel("53301021"), "an unknown family gives the id back");
		assertEquals("F330102F", wm.GuessChipSel("F330102F"), "an unknown package gives the id back");
		assertEquals("UnKnow", wm.GuessChipSel(""));
	}
}
