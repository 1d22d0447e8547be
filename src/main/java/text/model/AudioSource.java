package text.model;

import lib.app.core.model.common.config.AudioSourceType;

/**
 * An audio source of the app (its id, kind and folder), or the source a section's audio comes from.
 */
public class AudioSource {
	private String name;
	private AudioSourceType type = AudioSourceType.NONE;
	private String folder;
	private int duration;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public AudioSourceType getType() {
		return type;
	}

	public void setType(AudioSourceType type) {
		this.type = type;
	}

	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	/**
	 * True when the source's files can be had: it is of a known kind.
	 */
	public boolean isAvailable() {
		return type != AudioSourceType.NONE;
	}

	public int getDuration() {
		return duration;
	}
}
