package unnamed;

/**
 * String helpers.
 */
final class StringUtils
{
	private StringUtils()
	{
	}

	/**
	 * True when both are null or both hold the same characters.
	 */
	static boolean isEqual(final String a, final String b)
	{
		return a == null ? b == null : a.equals(b);
	}
}
