package com.jidesoft.utils;

/**
 * Stand-in for the commercial docking library's licence registration. The stand-in has no licence
 * to check: it accepts no key and only says so.
 */
public class Lm
{
	public static void verifyLicense(String company, String project, String key)
	{
		System.err.println("docking library licence not verified");
	}
}
