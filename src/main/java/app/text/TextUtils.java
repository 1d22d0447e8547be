package app.text;

import java.io.File;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtils {

	/**
	 * Returns 1, -1 or 0, comparing major, then minor, then patch numerically, so "1.10" vs "1.9"
	 * gives 1. A missing part counts as 0, so "2" equals "2.0.0". If either string has no match,
	 * the result is 0.
	 */
	public static int compareVersions(String version1, String version2, Pattern pattern) {

		// The regex for version-matching
		if (pattern == null) {
			// Groups 2 and 3 may match empty, hence the blank checks below.
			pattern = Pattern.compile("([0-9]+)[.]?([0-9]*)[.]?([0-9]*)");
		}

		// Groups; [0] is the full input
		Matcher version1Match = pattern.matcher(version1);
		Matcher version2Match = pattern.matcher(version2);

		// find() takes the first match anywhere in the string, so "v1.2-beta" compares as 1.2.0.
		if (version1Match.find() && version2Match.find()) {

			// Version 1
			int major1 = isNotBlank(version1Match.group(1)) ? Integer.parseInt(version1Match.group(1)) : 0;
			int minor1 = isNotBlank(version1Match.group(2)) ? Integer.parseInt(version1Match.group(2)) : 0;
			int patch1 = isNotBlank(version1Match.group(3)) ? Integer.parseInt(version1Match.group(3)) : 0;

			// Version 2
			int major2 = isNotBlank(version2Match.group(1)) ? Integer.parseInt(version2Match.group(1)) : 0;
			int minor2 = isNotBlank(version2Match.group(2)) ? Integer.parseInt(version2Match.group(2)) : 0;
			int patch2 = isNotBlank(version2Match.group(3)) ? Integer.parseInt(version2Match.group(3)) : 0;

			// Test major
			if (major1 > major2) {
				return 1;
			}
			else if (major1 < major2) {
				return -1;
			}

			// Test minor
			if (minor1 > minor2) {
				return 1;
			}
			else if (minor1 < minor2) {
				return -1;
			}

			// Test patch
			if (patch1 > patch2) {
				return 1;
			}
			else if (patch1 < patch2) {
				return -1;
			}
		}

		return 0;
	}

	/**
	 * Minutes wrap at 60 and hours are dropped: 3,725,000 ms is 62 min 5 s, which gives "02:05".
	 */
	public static String formatTime(int millis) {
		int seconds = millis / 1000;

		int minutes = seconds / 60 % 60;

		seconds = seconds % 60;

		return String.format("%02d:%02d", (long) minutes, (long) seconds);
	}

	public static String padNumber(int number, int length) {
		return TextUtils.padLeftZeros(Integer.toString(number), length);
	}

	/**
	 * Returns a formatted file size.
	 * 
	 * @param size
	 *            A file size in bytes.
	 * 
	 * @return The formatted file size.
	 */
	public static String formatFileSize(long size) {
		// Returning here also keeps log10 away from zero and negative sizes. Note that "0" carries
		// no unit.
		if (size <= 0) {
			return "0";
		}

		final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		// This is floor(log base 1024 of size). For example, 1536 gives 1, so 1536 / 1024 = 1.5 is
		// shown as "1.5 KB".
		int digitGroups = (int) (Math.log10(size) / Math.log10(1024));

		return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}

	public static String firstDigits(CharSequence string) {
		return firstDigitsFrom(string, 0);
	}

	/**
	 * Returns the first run of ASCII digits at or after position, or "" when there is none or the
	 * input is null. For example, "ab12c34" gives "12".
	 */
	public static String firstDigitsFrom(CharSequence string, int position) {

		if (string != null) {

			int length = 0;
			int start = -1;

			for (int i = position; i < string.length(); ++i) {
				char c = string.charAt(i);

				// This is exactly '0' to '9', unlike Character.isDigit, which also accepts other
				// scripts' digits.
				if (c > '/' && c < ':') {
					if (start < 0) {
						start = i;
					}

					++length;
				}
				else if (length > 0) {
					break;
				}
			}

			// Derive the digits
			if (length > 0) {
				return (String) string.subSequence(start, start + length);
			}
		}

		return "";
	}

	public static String truncate(String string, int maxLength) {
		if (maxLength <= 0) {
			return "";
		}

		return (string.length() > maxLength) ? string.substring(0, maxLength) : string;
	}

	/**
	 * Replacement repeats until the string stops changing, so matches created by a replacement are
	 * also replaced. For example, "  " to " " turns "a    b" into "a  b", then "a b".
	 */
	public static String replaceRepeatedly(String string, String regex, String replacement) {
		String newString = string.replaceAll(regex, replacement);

		if (!string.equals(newString)) {
			return replaceRepeatedly(string.replaceAll(regex, replacement), regex, replacement);
		}

		return newString;
	}

	public static String join(List<String> list, String delimiter) {

		StringBuilder resultString = new StringBuilder();
		for (String string : list) {
			if (resultString.length() > 0) {
				resultString.append(delimiter);
			}

			resultString.append(string);
		}

		return resultString.toString();
	}

	public static String booleanToString(boolean value) {
		return value ? "true" : "false";
	}

	/**
	 * Splits the given string by a given delimiter character and parses the
	 * elements into floats.
	 * 
	 * @param string
	 *            The string that will be split into a number of floats.
	 * @param delimiter
	 *            The character used to separate the string into substrings.
	 * 
	 * @return A list of floats representing those substrings in the provided
	 *         string.
	 */
	public static List<Float> splitFloats(String string, char delimiter) {

		List<Float> floats = null;

		List<String> parts = split(string, delimiter);
		if (parts != null) {
			floats = new ArrayList<Float>();

			for (String part : parts) {
				// Splitting has already happened, so any remaining comma is read as a decimal
				// separator: "1,5" becomes 1.5.
				part = part.replace(",", ".").trim();

				try {
					// Unparseable parts are dropped, so positions in the result need not match
					// positions in the input.
					floats.add(Float.parseFloat(part));
				}
				catch (NumberFormatException e) {
					// Cannot be parsed, do nothing
				}
			}
		}

		return floats;
	}

	/**
	 * The list's order is not preserved.
	 */
	public static void removeDuplicates(List<String> list) {
		Set<String> set = new HashSet<String>();
		set.addAll(list);
		list.clear();
		list.addAll(set);
	}

	public static boolean isCombiningMark(final char c) {
		final int type = Character.getType(c);
		switch (type) {
			case Character.COMBINING_SPACING_MARK:
			case Character.ENCLOSING_MARK:
			case Character.NON_SPACING_MARK:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Determines if the input CharSequence contains any non-ascii character.
	 * 
	 * @param sequence
	 *            The CharSequence (represented as a String) to be checked for
	 *            non-ascii characters
	 * @return true if the CharSequence contains any non-ascii character,
	 *         otherwise false.
	 */
	public static boolean containsNonAscii(String sequence) {
		return !java.util.regex.Pattern.matches("\\A\\p{ASCII}*\\z", sequence);
	}

	/**
	 * Checks if a file extension matches a particular value.
	 * 
	 * @param path
	 *            The path to the file.
	 * @param expectedExtension
	 *            The expected extension.
	 * 
	 * @return A value of 'true' if the referenced file's extension is the
	 *         expected value.
	 */
	public static boolean extensionEquals(String path, String expectedExtension) {
		return getExtension(path).equalsIgnoreCase(expectedExtension);
	}

	/**
	 * Only yes, true, no and false are recognised, case-insensitively and without trimming.
	 * Anything else keeps defaultValue.
	 */
	public static boolean parseBoolean(String string, boolean defaultValue) {
		boolean value = defaultValue;

		if (isNotBlank(string)) {
			if (string.equalsIgnoreCase("yes") || string.equalsIgnoreCase("true")) {
				value = true;
			}
			else if (string.equalsIgnoreCase("no") || string.equalsIgnoreCase("false")) {
				value = false;
			}
		}

		return value;
	}

	public static int parseLeadingInt(CharSequence string) {

		// Derive the digits
		String digits = firstDigits(string);

		// Parse them
		int parsed = 0;
		if (isNotBlank(digits)) {
			parsed = Integer.parseInt(digits);
		}

		return parsed;
	}

	public static String padLeftZeros(String input, int length) {
		String result = input;
		while (result.length() < length) {
			result = '0' + result;
		}

		return result;
	}

	/**
	 * Consecutive delimiters yield empty strings, while a trailing delimiter adds no empty
	 * element: "a,,b," gives ["a", "", "b"]. Null or empty input gives an empty list.
	 */
	public static List<String> split(String string, char delimiter) {

		List<String> parts = new ArrayList<String>();
		if (string != null && string.length() > 0) {
			int start = 0;

			int i = string.indexOf(delimiter);
			while (i >= 0) {
				parts.add(string.substring(start, i));
				start = i + 1;

				i = string.indexOf(delimiter, start);
			}

			if (start < string.length()) {
				parts.add(string.substring(start));
			}
		}

		return parts;
	}

	public static boolean containsLetter(String string) {
		// Only ASCII letters count. Because '.' does not match line terminators, any input
		// containing one returns false.
		return Pattern.matches(".*[a-zA-Z].*", string);
	}

	/**
	 * All digits are concatenated before parsing, so "a1b2c3" gives 123. Null and no-digit input
	 * give 0.
	 */
	public static int parseAllDigits(CharSequence string) {

		// Derive the digits
		String digits = extractDigits(string);

		// Parse them
		return parseLeadingInt(digits);
	}

	public static String unescapeUnicode(String string) {

		Pattern pattern = Pattern.compile("(?<!\\\\)\\\\u([0-9a-fA-F]{4})", 0);

		Matcher matcher = pattern.matcher(string);
		StringBuffer buf = new StringBuffer(string.length());
		while (matcher.find()) {
			// quoteReplacement is needed because a decoded '$' or '\' would otherwise be read as a
			// group reference or escape by appendReplacement.
			matcher.appendReplacement(buf,
					Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(matcher.group(1), 16))));
		}
		matcher.appendTail(buf);
		String string1 = buf.toString();

		// This runs on the output of the first pass and handles the "U+XXXX" notation the same
		// way.
		if (string1.contains("U+")) {
			pattern = Pattern.compile("U\\+([0-9a-fA-F]{4})", 0);

			matcher = pattern.matcher(string1);
			buf = new StringBuffer(string1.length());
			while (matcher.find()) {
				matcher.appendReplacement(buf,
						Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(matcher.group(1), 16))));
			}
			matcher.appendTail(buf);
			string1 = buf.toString();
		}

		return string1;
	}

	public static String padRightSpaces(String input, int length) {
		String result = input;
		while (result.length() < length) {
			result = result + ' ';
		}

		return result;
	}

	/**
	 * Scans backwards for the last digit run: "a12b34c" gives "34".
	 */
	public static String lastDigits(CharSequence string) {
		String digits = "";

		if (string != null) {
			int length = 0;
			for (int i = string.length() - 1; i >= 0; --i) {
				char c = string.charAt(i);

				if (c > '/' && c < ':') {
					digits = c + digits;
					++length;
				}
				else if (length > 0) {
					break;
				}
			}
		}

		return digits;
	}

	/**
	 * Existing "&amp;" is first turned back into "&", so "a &amp; b" and "a & b" both give "a
	 * &amp; b". Null gives "".
	 */
	public static String escapeAmpersand(String string) {
		string = string != null ? string.replaceAll("&amp;", "&") : "";
		return string.replaceAll("&", "&amp;");
	}

	/**
	 * Inserts a space (" ") before every group of the given number of
	 * characters, except the first.
	 * 
	 * @param string
	 *            The string to be spaced.
	 * @param span
	 *            The number of characters between spaces.
	 * 
	 * @return The spaced string.
	 */
	public static String insertSpaces(String string, int span) {

		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < string.length(); ++i) {
			if (i > 0 && i % span == 0) {
				builder.append(" ");
			}

			builder.append(string.charAt(i));
		}

		return builder.toString();
	}

	public static int parseTrailingInt(CharSequence string) {

		// Derive the digits
		String digits = lastDigits(string);

		// Parse them
		int parsed = 0;
		if (isNotBlank(digits)) {
			parsed = Integer.parseInt(digits);
		}

		return parsed;
	}

	/**
	 * The ampersand pass must run first, because the entities added by the later passes contain
	 * '&' that would otherwise be escaped again. Only "&amp;" is de-duplicated, so an existing
	 * "&lt;" becomes "&amp;lt;".
	 */
	public static String escapeXml(String string) {
		string = escapeAmpersand(string);
		string = string.replaceAll("\"", "&quot;");
		string = string.replaceAll("'", "&apos;");
		string = string.replaceAll("<", "&lt;");
		string = string.replaceAll(">", "&gt;");

		return string;
	}

	public static String removeDigits(CharSequence string) {

		StringBuilder builder = new StringBuilder(string.length());
		for (int i = 0; i < string.length(); ++i) {
			char c = string.charAt(i);
			if (!Character.isDigit(c)) {
				builder.append(c);
			}
		}

		return builder.toString();
	}

	public static boolean endsWithDigit(String string) {
		return isNotBlank(string) && Character.isDigit(string.charAt(string.length() - 1));
	}

	/**
	 * Extracts digits and dashes from a string.
	 * 
	 * @param string
	 *            The string that may contain digits.
	 * 
	 * @return A string containing only digits and occasionally dashes.
	 */
	public static String extractNumeric(CharSequence string) {

		StringBuilder builder = new StringBuilder(string.length());
		for (int i = 0; i < string.length(); ++i) {
			char c = string.charAt(i);
			if (Character.isDigit(c) || c == '-') {
				builder.append(c);
			}
		}

		return builder.toString();
	}

	/**
	 * The dot must come after the last separator. A leading dot counts too, so ".bashrc" gives "".
	 */
	public static String removeExtension(String path) {
		int extensionSeparatorIndex = path.lastIndexOf('.');
		int folderSeparatorIndex = path.lastIndexOf(File.separator);

		return folderSeparatorIndex < extensionSeparatorIndex
				? path.substring(0, extensionSeparatorIndex)
				: path;
	}

	public static String extractDigits(CharSequence input) {

		if (input == null) {
			return null;
		}

		StringBuilder builder = new StringBuilder(input.length());
		for (int i = 0; i < input.length(); ++i) {
			char c = input.charAt(i);

			if (c > '/' && c < ':') {
				builder.append(c);
			}
		}

		return builder.toString();
	}

	/**
	 * Returns the filename from a file path.
	 * 
	 * @param path
	 *            The file path in standard Windows or Linux/UNIX form.
	 * 
	 * @return The filename corresponding to the specified path.
	 */
	public static String getFileName(String path) {

		String filename = "";
		if (isNotBlank(path)) {

			// Standardize the folder separators
			filename = path.replace("\\", "/");

			// Strip the path
			if (filename.contains("/")) {
				filename = filename.substring(filename.lastIndexOf('/') + 1);
			}
		}

		return filename;
	}

	public static String getBaseName(String path) {
		return removeExtension(getFileName(path));
	}

	public static String getExtension(String path) {

		String result = "";
		if (isNotBlank(path)) {

			// Index of extension separator beyond folder separators
			int i = path.lastIndexOf('.');
			// With no dot, i is -1 and never exceeds the max, so the result stays "". A trailing
			// dot also gives "".
			if (i > Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'))) {
				result = path.substring(i + 1);
			}
		}

		return result;
	}

	public static List<Float> splitFloatsBySpace(String string) {
		return splitFloats(string, ' ');
	}

	/**
	 * "1,5" gives 1500, and unparseable text gives 0.
	 */
	public static int parseSecondsToMillis(String string) {
		string = string.replace(",", ".").trim();

		try {
			return Math.round(1000 * Float.parseFloat(string));
		}
		catch (NumberFormatException e) {
			return 0;
		}

	}

	public static boolean isBlank(String string) {
		return !isNotBlank(string);
	}

	public static boolean isNotBlank(String string) {
		// trim() strips chars up to U+0020, so control characters count as blank but a
		// non-breaking space does not.
		return string != null && string.length() > 0 && string.trim().length() > 0;
	}

	/**
	 * Checks whether the supplied string is composed only of digits.
	 * 
	 * @param numeric
	 *            The string to be checked.
	 * 
	 * @return True if the string is composed only of digits; false otherwise
	 */
	public static boolean isAllDigits(String numeric) {
		if (isBlank(numeric)) {
			return false;
		}

		for (char c : numeric.toCharArray()) {
			if (!Character.isDigit(c)) {
				return false;
			}
		}

		return true;
	}

	public static String normalizeSeparators(String path) {

		// First, standardize it
		path = path.replace("/", File.separator);
		path = path.replace("\\", File.separator);

		return path;
	}

	public static String collapseSpaces(String input) {

		String collapsed = input;
		// When there is no double space, the same instance is returned. Only ' ' is collapsed, not
		// tabs.
		if (collapsed.contains("  ")) {

			StringBuilder builder = new StringBuilder(collapsed.length());
			boolean lastWasSpace = false;

			for (int i = 0; i < collapsed.length(); ++i) {
				char c = collapsed.charAt(i);

				if (c == ' ') {
					if (!lastWasSpace) {
						builder.append(c);
						lastWasSpace = true;
					}
				}
				else {
					builder.append(c);
					lastWasSpace = false;
				}
			}

			collapsed = builder.toString();
		}

		return collapsed;
	}

	public static String trimTrailingPunctuation(String string) {

		int i = string.length();
		while (i > 0 && ":.,;".indexOf(string.charAt(i - 1)) >= 0) {
			--i;
		}

		return i < string.length() ? truncate(string, i) : string;
	}

	/**
	 * Extracts the filename from a string for use in extracting the filename
	 * from a URL.
	 * 
	 * @param url
	 *            The URL from which to extract a filename
	 * 
	 * @return The filename portion of the input.
	 */
	public static String getFileNameWithoutQuery(String url) {

		String lastSegment = getLastPathSegment(url);

		// Chop off the query string
		int i = lastSegment.indexOf("?");
		return i >= 0 ? lastSegment.substring(0, i) : lastSegment;
	}

	public static String getLastPathSegment(String url) {
		String lastSegment = url;
		int i = lastSegment.lastIndexOf("/");
		if (i >= 0) {
			lastSegment = lastSegment.substring(i + 1);
		}

		return lastSegment;
	}

	public static String removeRtlMark(String input) {
		return input != null ? input.replaceAll("\u200F", "") : null;
	}

	public static String removeBom(String input) {
		return input.startsWith("\uFEFF") ? input.substring(1) : input;
	}

	public static List<String> splitLines(String string) {
		// String.split drops trailing empty strings, so "a\n\n" gives ["a"]. The returned list is
		// fixed-size.
		return Arrays.asList(string.split("\\r?\\n|\\r"));
	}

	public static boolean startsWithDigit(String string) {
		return isNotBlank(string) && Character.isDigit(string.charAt(0));
	}

	public static String normalize(String string) {
		return Normalizer.normalize(string, Normalizer.Form.NFC);
	}

	public static String removeDiacritics(String string) {
		// NFD splits accented letters into a base letter plus marks, so "é" becomes "e". Marks
		// outside this block remain, and the result stays decomposed.
		string = Normalizer.normalize(string, Normalizer.Form.NFD);
		return string.replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
	}

	public static String unescapeJava(String string) {
		StringBuilder builder = new StringBuilder(string.length());

		char c_;
		for (int i = 0; i < string.length(); i++) {
			char c = string.charAt(i);

			if (c == '\\') {

				// A backslash at the end of the input has no following
				// character; check for that
				if (i == string.length() - 1) {
					c_ = '\\';
				}
				else {
					c_ = string.charAt(i + 1);
				}

				// Up to three octal digits are consumed, so "\12" gives char 10.
				if (c_ >= '0' && c_ <= '7') {
					// octal number
					String octal = "" + c_;
					i++;

					if (i < string.length() - 1 && string.charAt(i + 1) >= '0' && string.charAt(i + 1) <= '7') {
						octal += string.charAt(i + 1);
						i++;

						if (i < string.length() - 1 && string.charAt(i + 1) >= '0' && string.charAt(i + 1) <= '7') {
							octal += string.charAt(i + 1);
							i++;
						}
					}

					c_ = (char) Integer.parseInt(octal, 8);
				}
				else {
					switch (c_) {
						case 'u':
							// unicode
							if (i < string.length() - 5 && string.substring(i + 2, i + 6).matches("[0-9a-fA-F]{4}")) {
								char code1 = string.charAt(i + 2);
								char code2 = string.charAt(i + 3);
								char code3 = string.charAt(i + 4);
								char code4 = string.charAt(i + 5);

								int codePoint = Integer.parseInt("" + code1 + code2 + code3 + code4, 16);
								char[] unicode = Character.toChars(codePoint);
								builder.append(unicode);

								// This leaves i on the last hex digit, and the loop's increment
								// moves past it.
								i += 5;
								continue;
							}
							break;
						case 'n':
							c_ = '\n';
							break;
						case 'r':
							c_ = '\r';
							break;
						case 't':
							c_ = '\t';
							break;
						case 'b':
							c_ = '\b';
							break;
						case 'f':
							c_ = '\f';
							break;
						case '\\':
							c_ = '\\';
							break;
						case '\'':
							c_ = '\'';
							break;
						case '\"':
							c_ = '\"';
							break;
						default:
							// Unknown escape: keep the backslash, skip the next character
							c_ = c;
							break;
					}
					// This skips the escape letter so it is not read again as a plain character.
					i++;
				}
			}
			else {
				c_ = c;
			}

			builder.append(c_);
		}

		String s = builder.toString();

		return s;
	}
}
