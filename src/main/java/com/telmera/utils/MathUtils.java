/*
 * Rounds floats to ints: to nearest with Math.round, or up and down with ceil and floor.
 */
package com.telmera.utils;

public class MathUtils
{
	public static int iRound(float a)
	{
		return Math.round(a);
	}

	// (int) Math.ceil();
	public static int iCeil(float a)
	{
		return (int) Math.ceil(a);
	}

	// (int) Math.floor();
	public static int iFloor(float a)
	{
		return (int) Math.floor(a);
	}
}
