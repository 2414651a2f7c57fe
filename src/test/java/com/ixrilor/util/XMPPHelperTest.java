package com.ixrilor.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class XMPPHelperTest {
	@Test
	public void splitJidAndServerKeepsTheUserPart() {
		assertEquals("10001", XMPPHelper.splitJidAndServer("10001@ixrilor"));
		assertEquals("10001", XMPPHelper.splitJidAndServer("10001@ixrilor/Smack"));
		assertEquals("10001", XMPPHelper.splitJidAndServer("10001"));
	}
}
