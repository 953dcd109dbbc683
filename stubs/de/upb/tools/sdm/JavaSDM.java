/*
 * Stand-in for the Fujaba runtime's JavaSDM helpers, written from this project's callers.
 */
package de.upb.tools.sdm;

public class JavaSDM
{
	/**
	 * @throws JavaSDMException when condition is false
	 */
	public static void ensure(boolean condition)
	{
		if (!condition)
		{
			throw new JavaSDMException();
		}
	}

	/**
	 * Compares like String.compareTo, with null equal to null and before any string.
	 */
	public static int stringCompare(String left, String right)
	{
		if (left == null)
		{
			return (right == null) ? 0 : -1;
		}
		return (right == null) ? 1 : left.compareTo(right);
	}

	public static boolean stringEquals(String left, String right)
	{
		return stringCompare(left, right) == 0;
	}
}
