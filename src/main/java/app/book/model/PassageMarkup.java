/*
 * Keeps a passage's marks (underlines, highlights, bookmarks, sticky notes, pinned verses, tags,
 * references, annotations and video markers) in containers created on first use. Each add method
 * goes through the lazy getter and returns the new item's index. The index getters take that index
 * back and answer null or "" when the container is missing or the index is past its end. clear
 * empties whichever containers exist, without dropping them.
 */
package app.book.model;

import app.book.annotation.Annotation;
import app.book.annotation.AnnotationList;
import app.video.model.VideoItem;
import app.video.model.VideoItemList;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains stylistic information about a passage
 */
public class PassageMarkup
{
    /**
     * Each container stays null until its getter or an add method creates it. The has methods test
     * for null first, so they never create one.
     */
    private List<TextMark> underlines = null;
    private List<TextMark> highlights = null;
    private List<Bookmark> bookmarks = null;
    private List<Bookmark> stickyNotes = null;
    private List<Integer> pinnedVerses = null;
    private List<String> tags = null;
    private ReferenceList references = null;
    private AnnotationList annotations = null;
    private VideoItemList markers = null;

    private void clearAnnotations()
    {
        if (annotations != null)
            annotations.clear();
    }

    public int addMarker(VideoItem item)
    {
        getMarkers().add(item);
        // getMarkers has already run, so markers is no longer null when its size is read. The
        // result is the index of the item just added, e.g. 0 for the first.
        return markers.size() - 1;
    }

    public int addAnnotation(Annotation annotation)
    {
        getAnnotations().add(annotation);
        return annotations.size() - 1;
    }

    public int addTag(String tag)
    {
        getTags().add(tag);
        return tags.size() - 1;
    }

    /**
     * The text becomes the bookmark's value. The returned index is what getBookmark takes back.
     */
    public int addBookmark(String text, BookModel book)
    {
        Bookmark bookmark = new Bookmark();
        bookmark.setValue(text);
        bookmark.setBook(book);
        getBookmarks().add(bookmark);
        return bookmarks.size() - 1;
    }

    public int addHighlight(String style, String text, BookModel book)
    {
        TextMark highlight = new TextMark();
        highlight.setKey(style);
        highlight.setValue(text);
        highlight.setBook(book);
        getHighlights().add(highlight);
        return highlights.size() - 1;
    }

    /**
     * Containers not yet created are skipped, and created ones are emptied in place. Any list a
     * caller got from a getter therefore becomes empty too.
     */
    public void clear()
    {
        clearUnderlines();
        clearHighlights();
        clearBookmarks();
        clearStickyNotes();
        clearReferences();
        clearPinnedVerses();
        clearTags();
        clearAnnotations();
        clearMarkers();
    }

    public void addPinnedVerse(int position)
    {
        List<Integer> verses = getPinnedVerses();
        // Pinned positions stay unique: adding 3 twice leaves one entry.
        if (!verses.contains(position))
            verses.add(position);
    }

    public int addUnderline (String style, String text, BookModel book)
    {
        TextMark underline = new TextMark();
        underline.setKey(style);
        underline.setValue(text);
        underline.setBook(book);
        getUnderlines().add(underline);
        return underlines.size() - 1;
    }

    public Bookmark getBookmark(int position)
    {
        Bookmark note = null;
        // A position at or past the size gives null instead of throwing.
        if (bookmarks != null && position < bookmarks.size())
            note = bookmarks.get(position);
        return note;
    }

    public TextMark getHighlight(int position)
    {
        TextMark highlight = null;
        if (highlights != null && position < highlights.size())
            highlight = highlights.get(position);
        return highlight;
    }

    public TextMark getUnderline(int position)
    {
        TextMark underline = null;
        if (underlines != null && position < underlines.size())
            underline = underlines.get(position);
        return underline;
    }

    public String getTag(int position)
    {
        // A missing tag gives "" rather than the null that the other index getters return.
        return tags != null && position < tags.size() ?
                tags.get(position) : "";
    }

    public Reference getReference(int position)
    {
        return references != null && position < references.size() ?
                references.get(position) : null;
    }

    public void clearUnderlines()
    {
        if (underlines != null)
            underlines.clear();
    }

    public void clearBookmarks()
    {
        if (bookmarks != null)
            bookmarks.clear();
    }

    public void clearHighlights()
    {
        if (highlights != null)
            highlights.clear();
    }

    public void clearStickyNotes()
    {
        if (stickyNotes != null)
            stickyNotes.clear();
    }

    public void clearPinnedVerses()
    {
        if (pinnedVerses != null)
            pinnedVerses.clear();
    }

    public void clearTags()
    {
        if (tags != null)
            tags.clear();
    }

    public void clearReferences()
    {
        if (references != null)
            references.clear();
    }

    public void clearMarkers()
    {
        if (markers != null)
            markers.clear();
    }

    public AnnotationList getAnnotations()
    {
        if (annotations == null)
            annotations = new AnnotationList();
        return annotations;
    }

    public List<Bookmark> getBookmarks()
    {
        if (bookmarks == null)
            bookmarks = new ArrayList<>();
        return bookmarks;
    }

    public List<TextMark> getHighlights()
    {
        if (highlights == null)
            highlights = new ArrayList<>();
        return highlights;
    }

    public List<TextMark> getUnderlines()
    {
        if (underlines == null)
            underlines = new ArrayList<>();
        return underlines;
    }

    public List<Integer> getPinnedVerses()
    {
        if (pinnedVerses == null)
            pinnedVerses = new ArrayList<>();
        return pinnedVerses;
    }

    public List<String> getTags()
    {
        if (tags == null)
            tags = new ArrayList<>();
        return tags;
    }

    public ReferenceList getReferences()
    {
        if (references == null)
            references = new ReferenceList();
        return references;
    }

    public VideoItemList getMarkers()
    {
        if (markers == null)
            markers = new VideoItemList();
        return markers;
    }

    public boolean hasBookmarks()
    {
        return bookmarks != null && !bookmarks.isEmpty();
    }

    public boolean hasHighlights()
    {
        return highlights != null && !highlights.isEmpty();
    }

    public boolean hasUnderlines()
    {
        return underlines != null && !underlines.isEmpty();
    }

    public boolean hasPinnedVerses()
    {
        return pinnedVerses != null && !pinnedVerses.isEmpty();
    }
}
