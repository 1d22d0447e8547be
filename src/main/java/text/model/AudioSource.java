package text.model;

/**
 * An audio file: its name, path and duration in milliseconds.
 */
public class AudioSource {
	private String name;
	private String path;
	private int duration;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public int getDuration() {
		return duration;
	}
}
