public final class Util {

	/**
	 * Returns the pattern with every "%s" replaced by the value.
	 */
	public static String format(String pattern, String value) {
		// Every %s gets the same value, and a pattern with no %s comes back unchanged.
		return TextUtil.replace(pattern, "%s", value);
	}
}
