package text.model;

import lib.app.common.core.shared.media.Segment;

import java.util.ArrayList;

/**
 * The audio sources of the app; the first is the default one.
 */
public class AudioSourceList extends ArrayList<AudioSource> {

	public AudioSource getFirstEntry() {
		return isEmpty() ? null : get(0);
	}

	/**
	 * The audio source of the id, or null.
	 */
	public AudioSource getById(String id) {
		for (AudioSource source : this) {
			if (source.getName() != null && source.getName().equals(id)) {
				return source;
			}
		}
		return null;
	}

	/**
	 * The audio source of a file.
	 */
	public AudioSource lookup(Segment segment) {
		return getById(segment.getName());
	}

	/**
	 * The id of the default audio source, or "" when there is none.
	 */
	public String getDefaultValue() {
		AudioSource first = getFirstEntry();
		return first != null ? first.getName() : "";
	}
}
