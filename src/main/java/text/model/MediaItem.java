package text.model;

/**
 * A content file of a book: the page it fills and its content.
 */
public class MediaItem {
	private String chapterId;
	private String content;
	private boolean active = true;
	private String key;
	private String index;

	public MediaItem(String chapterId) {
		this.chapterId = chapterId;
	}

	public void setObf(String key) {
		this.key = key;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public boolean isActive() {
		return active;
	}

	public String getContent() {
		return content;
	}

	public String getChapterId() {
		return chapterId;
	}
}
