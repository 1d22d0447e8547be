package text.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Copyright and licence notices, by key ("copyright-text", "license-audio" ...).
 */
public class LegalNotice {
	private final Map<String, String> notices = new HashMap<>();

	public String getNotice(String key) {
		String notice = notices.get(key);
		return notice != null ? notice : "";
	}
}
