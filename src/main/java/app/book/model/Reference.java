/*
 * Parses a reference string such as "KJV|JHN.3.16-18" into translation, book, chapter range and
 * verse range, with -1 marking a missing chapter or verse. The other constructors take the parts
 * directly and share the verse range parser. format turns the fields back into a string. equals
 * and hashCode compare all six fields, treating a blank translation or book name as "".
 */
package app.book.model;

import app.text.Numbers;
import app.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static app.text.TextUtils.extractNumeric;
import static app.text.TextUtils.isNotBlank;
import static app.text.TextUtils.parseAllDigits;
import static app.text.TextUtils.parseLeadingInt;

/**
 * Represents a range of Book reference in a version of the text
 */
public class Reference
{
    private String translation;
    private String bookName;
    private int startChapter;
    private int endChapter;
    private int startVerse;
    private int endVerse;

    /**
     * Constructor
     * 
     * @param reference A string containing a single book reference
     */
    public Reference(String reference)
    {
        // A blank reference assigns nothing, leaving both names null and all four numbers 0.
        if (isNotBlank(reference))
        {
            // Spaces, colons and "%20" all become dots and an en dash becomes a hyphen, so "John
            // 3:16–18" becomes "John.3.16-18".
            String cleanedRef = reference.replace("%20", ".")
                                  .replace(":", ".")
                                  .replace(" ", ".")
                                  .replace("–", "-");

            // Group 1 is an optional translation before "|" or "/", group 2 the book, and groups 3
            // and 4 the chapter and verse text; the unescaped dot before each lets any single
            // character separate them. Example: "KJV|JHN.3.16-18" gives KJV, JHN, 3 and 16-18,
            // while "John.3.16-18" leaves group 1 null.
            Pattern pattern =
                    Pattern.compile("(?:(\\w+)[|/])?(\\w+)" + "(?:.([0-9-]+))?(?:.([0-9-]+))?");

            Matcher matcher = pattern.matcher(cleanedRef);
            if (matcher.find())
            {
                translation = matcher.group(1);
                bookName = matcher.group(2);
                String chapterRange = matcher.group(3);
                // A plain number sets both chapters. A range such as "3-4" goes to
                // parseChapterRange, giving 3 and 4.
                if (TextUtils.isAllDigits(chapterRange))
                    startChapter = endChapter = parseAllDigits(chapterRange);
                else parseChapterRange(chapterRange);

                String verseRange = matcher.group(4);
                if (isNotBlank(verseRange))
                    parseVerseRange(verseRange);
                else startVerse = endVerse = -1;

            }
            else
            {
                // When nothing matches, the names become "" and all numbers -1.
                translation = "";
                bookName = "";
                startChapter = endChapter = -1;
                startVerse = endVerse = -1;
            }
        }
    }

    /**
     * The translation is left null here, which hasTranslation treats as absent.
     */
    public Reference(String bookName, int chapter, String verseRange)
    {
        this.bookName = bookName;
        startChapter = endChapter = chapter;
        parseVerseRange(verseRange);
    }

    public Reference(String translation, String bookName, int chapter)
    {
        initialize(translation, bookName, Integer.toString(chapter), null);
    }

    public Reference(String translation, String bookName, int chapter, String verseRange)
    {
        initialize(translation, bookName, Integer.toString(chapter), verseRange);
    }

    public Reference(String translation, String bookName, String chapter, String verseRange)
    {
        initialize(translation, bookName, chapter, verseRange);
    }

    private void initialize(String translation, String bookName, String chapter, String verseRange)
    {
        this.translation = translation;
        this.bookName = bookName;
        // Only the leading integer of the chapter text is used, and a blank chapter gives -1.
        startChapter = endChapter = isNotBlank(chapter)
                ? parseLeadingInt(chapter) : -1;
        parseVerseRange(verseRange);
    }

    private void parseChapterRange(String range)
    {
        if (isNotBlank(range))
        {
            range = range.replace("–", "-");
            range = extractNumeric(range);
            int hyphenPos = range.indexOf("-");
            if (hyphenPos > 0)
            {
                startChapter = Numbers.parse(range.substring(0, hyphenPos));
                endChapter = Numbers.parse(range.substring(hyphenPos + 1));
            }
            else
            {
                startChapter = Numbers.parse(range);
                endChapter = startChapter;
            }
        }
        else
            startChapter = endChapter = -1;
    }

    private void parseVerseRange(String range)
    {
        if (isNotBlank(range))
        {
            range = range.replace("–", "-");
            range = extractNumeric(range);
            // Example: "16-18" gives 16 and 18, while "16" gives start 16 and end -1, so a single
            // verse never counts as a span.
            int hyphenPos = range.indexOf("-");
            if (hyphenPos > 0)
            {
                startVerse = Numbers.parse(range.substring(0, hyphenPos));
                endVerse = Numbers.parse(range.substring(hyphenPos + 1));
            }
            else
            {
                startVerse = Numbers.parse(range);
                endVerse = -1;
            }
        }
        else startVerse = endVerse = -1;
    }

    public String getTranslation()
    {
        return translation;
    }

    public void setBookName(String name)
    {
        bookName = name;
    }

    /**
     * Example: 16-18 contains 17, while a single verse 16 (end -1) contains only 16.
     */
    public boolean containsVerse(int verse)
    {
        // For ranges, check that the verse is inclusive
        return spansVerses() ?
                verse >= startVerse && verse <= endVerse : verse == startVerse;
    }

    public String getBookName()
    {
        return bookName;
    }

    public void setEndVerse(String endVerse)
    {
        // A blank value gives -1, which puts back the single-verse meaning.
        this.endVerse = isNotBlank(endVerse) ? Numbers.parse(endVerse) : -1;
    }

    public void setEndChapter(int endChapter)
    {
        this.endChapter = endChapter;
    }

    public int getStartChapter()
    {
        return startChapter;
    }

    public void setVerseRange(String value)
    {
        parseVerseRange(value);
    }

    public String getStartChapterString()
    {
        return Integer.toString(getStartChapter());
    }

    public int getStartVerse()
    {
        return startVerse;
    }

    public int getEndChapter()
    {
        return endChapter;
    }

    public int getEndVerse()
    {
        return endVerse;
    }

    /**
     * Formats the reference as book.chapter.verse, prefixed with the translation
     * when present.
     */
    public String format()
    {
        String formattedRef = bookName;

        // Example: JHN with chapters 3 to 4 and verses 16 and 2 gives "JHN.3:16-4:2". Within one
        // chapter it gives "JHN.3.16-18", and with a translation "KJV|JHN.3.16-18".
        if (spansChapters())
        {
            // Chapters
            formattedRef += "." + startChapter;

            // Verses
            if (startVerse > 0)
                formattedRef += ":" + startVerse;

            // Chapters
            formattedRef += "-" + endChapter;

            // Verses
            if (endVerse > 0)
                formattedRef += ":" + endVerse;
        }
        else
        {
            // Chapters
            if (startChapter >= 0)
                formattedRef += "." + startChapter;

            // Verses
            if (hasStartVerse())
                formattedRef += "." + formatStartVerse();
        }

        // Prepend translation
        if (hasTranslation())
            formattedRef = getTranslation() + "|" + formattedRef;

        return formattedRef;
    }

    public String formatStartVerse()
    {
        String formattedVerse = "";
        if (startVerse >= 0)
        {
            formattedVerse = Integer.toString(startVerse);
            // The end verse is joined only within one chapter, because format writes a
            // multi-chapter end itself. Start 16 with end -1 gives "16".
            if (endVerse > 0 && !isMultiChapter())
                formattedVerse += "-" + endVerse;
        }
        return formattedVerse;
    }

    public boolean hasTranslation()
    {
        return isNotBlank(translation);
    }

    public boolean hasBookName()
    {
        return isNotBlank(bookName);
    }

    public boolean spansChapters()
    {
        return endChapter > startChapter;
    }

    public boolean hasStartVerse()
    {
        return startVerse >= 0;
    }

    public boolean spansVerses()
    {
        return endVerse > startVerse;
    }

    /**
     * Indicates that the start and end chapters differ
     */
    public boolean isMultiChapter()
    {
        return endChapter > startChapter;
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean equals;

        if (obj instanceof Reference)
        {
            Reference ref = (Reference) obj;

            String thisTrans = hasTranslation() ? getTranslation() : "";
            String thatTrans = ref.hasTranslation() ? ref.getTranslation() : "";
            String thisBook = hasBookName() ? getBookName() : "";
            String thatBook = ref.hasBookName() ? ref.getBookName() : "";

            // A null translation and a "" translation compare equal, and the same holds for book
            // names.
            equals = thisTrans.equals(thatTrans) &&
                    thisBook.equals(thatBook) &&
                    ref.getStartChapter() == getStartChapter() &&
                    ref.getStartVerse() == getStartVerse() &&
                    ref.getEndChapter() == getEndChapter() &&
                    ref.getEndVerse() == getEndVerse();
        }
        else  equals = false;

        return equals;
    }

    /**
     * Substitutes "" for blank names exactly as equals does, so equal references also hash alike.
     */
    @Override
    public int hashCode()
    {
        // the fields that equals compares
        return java.util.Objects.hash(hasTranslation() ? getTranslation() : "", hasBookName() ? getBookName() : "",
                getStartChapter(), getStartVerse(), getEndChapter(), getEndVerse());
    }
}
