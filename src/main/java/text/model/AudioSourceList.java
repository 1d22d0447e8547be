package text.model;

import java.util.ArrayList;

/**
 * The audio sources of the app; the first is the default one.
 */
public class AudioSourceList extends ArrayList<AudioSource> {

	public AudioSource getFirstEntry() {
		return isEmpty() ? null : get(0);
	}

	/**
	 * The id of the default audio source, or "" when there is none.
	 */
	public String getDefaultValue() {
		AudioSource first = getFirstEntry();
		return first != null ? first.getName() : "";
	}
}
