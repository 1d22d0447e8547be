package text.model;

/**
 * A content file of a book: the page it fills and its content.
 */
public class MediaItem {
	private String chapterId;
	private String content;
	private boolean active = true;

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
