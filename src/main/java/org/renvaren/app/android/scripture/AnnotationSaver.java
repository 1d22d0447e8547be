package org.renvaren.app.android.scripture;

import app.book.annotation.Annotation;
import app.book.model.BookCollection;
import app.book.model.BookModel;
import app.book.model.Passage;
import app.book.model.ReaderSession;
import app.text.BaseFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the annotations of a chapter's book once they changed: one line an annotation, in the form the
 * annotation importer reads back when the book is opened again.
 */
public class AnnotationSaver {
    private final ScriptureApplication app;
    private final ReaderSession session;

    public AnnotationSaver(ScriptureApplication app, ReaderSession session) {
        this.app = app;
        this.session = session;
    }

    /**
     * Writes the whole book's annotations again, every page, so the file always holds the book's
     * full set.
     */
    public void save(BookCollection collection, BookModel book, Passage chapter) {
        List<String> lines = new ArrayList<>();
        List<Passage> pages = new ArrayList<>(book.getPages());
        if (book.hasTitlePage()) {
            // The title page is written after the numbered pages.
            pages.add(book.getTitlePage());
        }
        for (Passage page : pages) {
            if (page.hasAnnotations()) {
                for (Annotation annotation : page.getAnnotations()) {
                    // The element id loses a leading v and anything from a + on: element v16+2 on
                    // chapter 3 of book JHN in collection C01 gives C01|JHN.3.16.
                    String reference = collection.getId() + "|" + book.getSourceId() + "." + page.getChapterNumber()
                            + "." + annotation.getElementId().replaceAll("^v|\\+.*$", "");
                    // Tab-separated fields: type label, reference, element id, date in
                    // milliseconds or 0 when there is none, text, note text.
                    lines.add(annotation.getType().getLabel() + "\t" + reference + "\t" + annotation.getElementId() + "\t"
                            + (annotation.hasDate() ? annotation.getDate().getTime() : 0) + "\t"
                            + value(annotation.getText()) + "\t" + value(annotation.getNoteText()));
                }
            }
        }
        File file = app.getAppHost().getAnnotationsFile(collection, book);
        // The annotations directory is made first, since it may not exist before the first save.
        BaseFileUtils.makeDirs(file.getParent());
        BaseFileUtils.writeLines(lines, file.getPath());
    }

    /**
     * Tabs and line breaks become spaces so a field never splits its line or shifts the columns;
     * null becomes an empty field.
     */
    private static String value(String text) {
        return text != null ? text.replace('\t', ' ').replace('\n', ' ') : "";
    }
}
