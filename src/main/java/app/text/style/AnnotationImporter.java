package app.text.style;

import app.book.annotation.Annotation;
import app.book.annotation.AnnotationType;
import app.book.model.BookModel;
import app.book.model.Passage;
import app.book.model.ReaderSession;
import app.book.model.Reference;

import java.util.Date;
import java.util.List;

/**
 * Reads a book's saved annotations back into its pages. One annotation a line, its fields separated by tabs:
 * type ("bookmark", "note", "highlight"), reference, element id, date in milliseconds, text (a highlight's
 * colour), note.
 */
public class AnnotationImporter {
    private final ReaderSession session;

    public AnnotationImporter(ReaderSession session) {
        this.session = session;
    }

    public void importLines(List<String> lines, BookModel book) {
        for (String line : lines) {
            // The limit -1 keeps trailing empty fields, so a line ending in an empty note still
            // has six fields.
            String[] fields = line.split("\t", -1);
            // Short lines are skipped without notice.
            if (fields.length < 6) {
                continue;
            }
            Reference reference = new Reference(fields[1]);
            Passage page = book.findPage(reference.getStartChapter());
            // Annotations for chapters the book lacks are dropped.
            if (page == null) {
                continue;
            }
            Annotation annotation = new Annotation(AnnotationType.fromLabel(fields[0]), fields[4]);
            annotation.setLocation(reference);
            annotation.setElementId(fields[2]);
            // A date that is not a number throws NumberFormatException, which ends the import;
            // later lines are not read.
            annotation.setDate(new Date(Long.parseLong(fields[3])));
            annotation.setNoteText(fields[5]);
            page.getAnnotations().add(annotation);
        }
    }
}
