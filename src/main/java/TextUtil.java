/**
 * Text helpers that CLDC lacks.
 */
public final class TextUtil {

	/**
	 * Returns the decimal number that the whole text holds, or 0 when it holds none.
	 */
	public static int parseInt(String text) {
		// Null text, a lone sign, or a value beyond int range also gives 0.
		try {
			return Integer.parseInt(text);
		} catch (Exception ex) {
			return 0;
		}
	}

	/**
	 * Returns the text with every occurrence of from replaced by to.
	 */
	public static String replace(String text, String from, String to) {
		StringBuffer result = new StringBuffer();
		int start = 0;
		int pos;
		while ((pos = text.indexOf(from, start)) >= 0) {
			result.append(text.substring(start, pos)).append(to);
			// The search resumes after the match, so a from inside to is never replaced again.
			start = pos + from.length();
		}
		return result.append(text.substring(start)).toString();
	}
}
