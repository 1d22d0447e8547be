/*
 * Collects HTML text in one shared buffer. Each append adds a CRLF when newlines is on, and
 * getHtml returns everything appended since construction or the last clear.
 */
package app.html;

import app.text.TextUtils;

public class HtmlWriter {

	private boolean indent = true;
	private boolean newlines = true;
	private StringBuilder buffer = new StringBuilder();

	public HtmlWriter() {
		buffer.setLength(0);
	}

	protected void clear() {
		buffer.setLength(0);
	}

	protected void appendIndented(int level, String str) {
		if (indent && level > 0) {
			// The padding is made by formatting an empty string to a width of level*2, so level 3
			// gives six spaces. Levels of zero or below take the else branch and get no padding.
			String space = String.format("%" + (level*2) + "s", "");
			buffer.append(space).append(str);
		}
		else {
			buffer.append(str);
		}
		if (newlines) {
			buffer.append("\r\n");
		}
	}

	protected void append(String str) {
		buffer.append(str);
		if (newlines) {
			buffer.append("\r\n");
		}
	}

	protected String getHtml() {
		return buffer.toString();
	}

	protected String escape(String text) {
		return TextUtils.escapeXml(text);
	}

}
