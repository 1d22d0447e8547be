/*
 * Holds one chapter page: its lines in reading order, display fields such as label, heading and
 * subtitle, and annotations that are created when first needed. Lines of type "v" carry verse
 * labels in their value. The verse lookups (first, last, previous, section start, range resolution
 * and collection by verse number) all scan the lines in order for those labels. Adding text lines,
 * a subtitle or a search query can turn the numbered flag off, and only reset turns it back on.
 * Every annotation change and setContent clear the cached heading so that it is built again.
 */
package app.book.model;

import app.book.annotation.Annotation;
import app.book.annotation.AnnotationList;
import app.book.selection.SelectionList;
import app.book.selection.Selection;
import app.text.TextUtils;
import app.text.style.ElementType;
import app.text.style.StyleSpec;
import app.reader.lib.core.bible.config.marker.StyleSpecs;
import lib.app.core.model.common.config.StoryLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

import static app.text.TextUtils.firstDigitsFrom;
import static app.text.TextUtils.isBlank;
import static app.text.TextUtils.isNotBlank;
import static app.text.TextUtils.padLeftZeros;
import static app.text.TextUtils.parseAllDigits;

public class Passage
{
    private int pageIndex;
    private int chapterNumber;
    private String label;
    private String heading;
    private String subtitle;
    private Section section;
    private StoryLayout layout;
    private AnnotationList annotations;
    private ElementList lines;
    private boolean numbered;
    private boolean modified;
    private List<String> verseLabels;
    private PassageMarkup markup;
    private String searchQuery;
    private boolean expanded;
    private String content;
    private String imageFilename;

    /**
     * Annotations, content and the image filename are not assigned here, so they start null until
     * set or, for annotations, until first requested.
     */
    public Passage(int pageIndex, int chapterNumber)
    {
        this.pageIndex = pageIndex;
        this.chapterNumber = chapterNumber;
        label = null;
        heading = null;
        section = null;
        subtitle = null;
        layout = null;
        lines = new ElementList();
        // A chapter is numbered by default
        this.numbered = true;
        modified = false;
        markup = new PassageMarkup();
        expanded = false;
        searchQuery = null;
        verseLabels = null;
    }

    /**
     * Example: "..." becomes "", so the chapter stays numbered, while "1." becomes "1" and turns
     * the flag off.
     */
    private void setNumbered(String key)
    {
        // Numbered only while the text is blank apart from dots
        numbered = isBlank(key.replaceAll("\\.", ""));
    }

    public boolean hasLabel()
    {
        return isNotBlank(label);
    }

    public boolean hasFirstVerseText()
    {
        return isNotBlank(getFirstVerseText());
    }

    public boolean isNumbered()
    {
        return numbered;
    }

    public boolean isExpanded()
    {
        return expanded;
    }

    public boolean isModified()
    {
        return modified;
    }

    public Annotation addAnnotation(Selection range, String note, Date date)
    {
        Annotation annotation = getAnnotations().addBookmark(range, note, date);
        clearHeading();
        return annotation;
    }

    public Line addLine(Line line)
    {
        // Every added line marks the page modified. setNumbered runs only while the flag is still
        // true, so once one line turns it off it stays off until reset.
        lines.add(line);
        modified = true;
        // Text other than dots marks the chapter as unnumbered
        if (numbered) setNumbered(line.getText());
        return line;
    }

    public Line createLine(String type, String text, String value)
    {
        // The mark is stripped before the line is built. Line takes the value before the text, so
        // the two arguments change places here.
        text = TextUtils.removeRtlMark(text);
        Line element = new Line(type, value, text);
        addLine(element);
        return element;
    }

    public String formatVerse(int verse)
    {
        return padLeftZeros(getChapterString(), verse);
    }

    public String getTitleFor(StyleSpecs styles)
    {
        // Search from the last verse in the chapter
        String verseLabel = getLastVerseText();
        // A chapter with no verse line yields "". Otherwise the result is the first verse label of
        // the section that holds the last verse.
        return isNotBlank(verseLabel) ? findVerseTitle(verseLabel, styles) : "";
    }

    /**
     * Example: with verse lines "1", "2" and "3", asking for "3" gives "2" and asking for "1"
     * gives "". A label that is not present yields the chapter's last verse label.
     */
    public String getPreviousVerse(String verse)
    {
        String previousVerse = "";

        for (Line line : lines)
        {
            if (line.getType().equals("v") && isNotBlank(line.getValue()))
            {
                if (line.getValue().equals(verse))
                    break;
                previousVerse = line.getValue();
            }
        }

        return previousVerse;
    }

    /**
     * Finds the last verse label, starting at the given verse, before the next
     * section heading.
     *
     * @param verse The verse label to start from (e.g., "1")
     * @param styles The style map to identify section headings
     * @return The verse label found or empty string if none found
     */
    public String findHeading(String verse, StyleSpecs styles)
    {
        // Example: lines v1, v2, s, v3, where s has a section heading style. For "1" the scan
        // records 1, then 2, then stops at s and returns "2". If the verse never appears the
        // result stays "".
        boolean verseFound = false;
        String nearestHeading = "";

        if (isNotBlank(verse))
        {
            for (Line line : lines)
            {
                // Lines with a blank type take no part in the scan at all.
                if (isNotBlank(line.getType()))
                {
                    if (line.getType().equals("v") && isNotBlank(line.getValue()))
                    {
                        // Check if we've found our target verse
                        if (line.getValue().equals(verse))
                            verseFound = true;

                        if (verseFound)
                            nearestHeading = line.getValue();
                    }

                    // Only check for section headings if we have a verse context
                    if (isNotBlank(nearestHeading))
                    {
                        String style = line.getType();
                        boolean isSectionHeading =
                                styles.matches(style, ElementType.SECTION_HEADING);
                        if (isSectionHeading) break;
                    }
                }
            }
        }

        return nearestHeading;
    }

    public void reset()
    {
        // Lines, heading, markup, query and the verse label cache are cleared. Annotations,
        // section, layout, label, subtitle, content and image keep their values.
        lines.clear();
        clearHeading();
        numbered = true;
        modified = false;
        markup.clear();
        searchQuery = null;
        verseLabels = null;
    }

    public void setLayout(StoryLayout layout)
    {
        this.layout = layout;
    }

    public void setAnnotations(AnnotationList annotations)
    {
        this.annotations = annotations;
    }

    public void setSection(Section section)
    {
        this.section = section;
    }

    public void collectLines(ElementList targetLines, StyleSpecs styles, int startVerse, int endVerse)
    {
        // An end of zero or less means a single verse, so start 2 with end 0 collects verse 2
        // only.
        endVerse = endVerse > 0 ? endVerse : startVerse;
        Line previous = null;
        // verse keeps the number of the last "v" line seen, so the non-verse lines after it belong
        // to that verse. Lines before the first verse count as verse 0.
        int verse = 0;

        for (Line line : getLines())
        {
            // When both bounds are zero or less, every line except "c" lines is collected.
            if (startVerse > 0 || endVerse > 0)
            {
                if (line.getType().equals("v"))
                {
                    String digits = firstDigitsFrom(line.getValue(), 0);
                    verse = Integer.parseInt(digits);
                }

                // Add the previous Line if it's a blank paragraph and no lines have been added yet
                if (verse >= startVerse && verse <= endVerse)
                {
                    // The blank lead-in is taken only while the caller's list is still empty, so a
                    // list that already holds lines skips it. Example: lines p, v1, t, p, v2 with
                    // start 2: when v2 arrives, the second p is added, then v2.
                    if (previous != null && targetLines.isEmpty() && !previous.hasText())
                    {
                        EnumSet<ElementType> flags =
                                StyleSpec.flagsOf(styles.get(previous.getType()));

                        // Add blank paragraphs, poetry and lists
                        if (flags.contains(ElementType.PARAGRAPH) ||
                                flags.contains(ElementType.POETRY) ||
                                flags.contains(ElementType.LIST))
                            targetLines.add(previous);
                    }

                    // Exclude chapter headings when filtered by verse
                    if (!line.getType().equals("c")) targetLines.add(line);
                }
            }
            else
            {
                // Exclude chapter headings when unfiltered
                if (!line.getType().equals("c")) targetLines.add(line);
            }

            // previous advances on every line, including the excluded ones, so it is always the
            // line just before the current one.
            previous = line;
        }
    }

    public void addReferenceAnnotation(Reference reference, Selection range, String note, Date date)
    {
        getAnnotations().addNote(reference, range, note, date);
        clearHeading();
    }

    public void removeHighlights(SelectionList selection)
    {
        getAnnotations().removeHighlights(selection);
        clearHeading();
    }

    public void addHighlights(SelectionList selection, int index,Date date)
    {
        getAnnotations().addHighlights(selection, index, date);
        clearHeading();
    }

    public void setExpanded(boolean expanded)
    {
        this.expanded = expanded;
    }

    /**
     * Example: with labels "1", "2" and "4-6", verse "5" is not a label, and its number 5 falls in
     * "4-6", so "4-6" is returned. An exact label, or a number no range holds, comes back
     * unchanged. The first matching range in line order wins.
     */
    public String resolveVerse(String verse)
    {
        List<String> labels = getVerseLabels();
        if (!labels.contains(verse))
        {
            int verseNumber = parseAllDigits(verse);
            for (String label : labels)
            {
                if (label.contains("-"))
                {
                    VerseRange range = new VerseRange(label);
                    if (range.contains(verseNumber))
                    {
                        verse = label;
                        break;
                    }
                }
            }
        }

        return verse;
    }

    /**
     * Finds the first verse label of the section that contains the given verse label.
     *
     * @param verse The verse label to look for. If null or blank an empty string
     *              is returned.
     */
    public String findVerseTitle(String verse, StyleSpecs styles)
    {
        // Each section heading met before the target empties nearestLabel, so the next verse line
        // starts a new section. Example: v1, s, v2, v3 with verse "3" gives "2". If the verse is
        // absent, the result is the first verse after the last heading, or "" when a heading
        // follows the last verse.
        boolean verseFound = false;
        String nearestLabel = "";

        if (isNotBlank(verse))
        {
            for (Line line : lines)
            {
                if (line.getType().equals("v") && isNotBlank(line.getValue()))
                {
                    if (isBlank(nearestLabel))
                        nearestLabel = line.getValue();

                    if (line.getValue().equals(verse))
                    {
                        verseFound = true;
                        break;
                    }
                }

                String style = line.getType();
                boolean isSectionHeading = styles.matches(style, ElementType.SECTION_HEADING);
                if (isSectionHeading && !verseFound) nearestLabel = "";
            }
        }

        return nearestLabel;
    }

    public void clearHeading()
    {
        heading = null;
    }

    /**
     * Drops what was made from the page's content, so it is made again.
     */
    public void refresh()
    {
        clearHeading();
    }

    /**
     * True when the page has a picture.
     */
    public boolean hasImage()
    {
        return isNotBlank(imageFilename);
    }

    public String getImageFilename()
    {
        return imageFilename;
    }

    public void setImageFilename(String imageFilename)
    {
        this.imageFilename = imageFilename;
    }

    /**
     * The element id of the verse on the page, for a verse in a range such as "4-6" that of the range.
     */
    public String getVerseElementId(String verse)
    {
        // Example: "v5" loses its prefix, resolves to "4-6" and returns "v4-6". "2" with a label
        // "2" returns "v2".
        return "v" + resolveVerse(verse.startsWith("v") ? verse.substring(1) : verse);
    }

    public void setContent(String content)
    {
        this.content = content;
        clearHeading();
    }

    public void setModified(boolean modified)
    {
        this.modified = modified;
    }

    /**
     * Created on first use, so a passage whose annotations were never set still accepts bookmarks
     * and highlights. hasAnnotations reads the field without creating it.
     */
    public AnnotationList getAnnotations()
    {
        if (annotations == null)
            annotations = new AnnotationList();
        return annotations;
    }

    public void setHeading(String heading)
    {
        this.heading = heading;
    }

    public void setSearchQuery(String query)
    {
        // A search query marks the chapter as unnumbered and modified; clearing it leaves it so
        searchQuery = query;
        // Example: a numbered chapter given the query "love" becomes unnumbered and modified.
        numbered = numbered && isBlank(searchQuery);
        if (!isBlank(searchQuery)) modified = true;
    }

    public Section getSection()
    {
        return section;
    }

    public void setSubtitle(String subtitle)
    {
        // A blank subtitle is stored but leaves the numbered flag as it was.
        this.subtitle = subtitle;
        // A subtitle marks the chapter as unnumbered
        if (isNotBlank(subtitle)) this.numbered = false;
    }

    public String getHeading()
    {
        return heading;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public int getChapterNumber()
    {
        return chapterNumber;
    }

    public String getChapterString()
    {
        return Integer.toString(chapterNumber);
    }

    /**
     * Example: chapter 3 with no label gives "3".
     */
    public String getLabelOrNumber()
    {
        return isNotBlank(label) ? label : getChapterString();
    }

    public String getSearchQuery()
    {
        return searchQuery;
    }

    public ElementList getLines()
    {
        return lines;
    }

    public String getFirstVerseText()
    {
        // First verse label in the chapter
        for (Line line : lines)
        {
            if (line.getType().equals("v") && isNotBlank(line.getValue()))
                return line.getValue();
        }

        return "";
    }

    public String getLastVerseText()
    {
        // Last verse label in the chapter
        for (int i = lines.size() - 1; i >= 0; --i)
        {
            Line line = lines.get(i);
            if (line.getType().equals("v") && isNotBlank(line.getValue()))
                return line.getValue();
        }

        return "";
    }

    public int getPageIndex()
    {
        return pageIndex;
    }

    public String getSubtitle()
    {
        return subtitle;
    }

    public StoryLayout getLayout()
    {
        return layout;
    }

    public PassageMarkup getMarkup()
    {
        return markup;
    }

    public String getLabel()
    {
        return label;
    }

    public List<String> getVerseLabels()
    {
        // Built once from the lines present at the first call and kept until reset sets it back to
        // null.
        if (verseLabels == null)
        {
            verseLabels = new ArrayList<>();

            // Build the list of verse labels
            for (Line line : lines)
            {
                if (line.getType().equals("v") && isNotBlank(line.getValue()))
                    verseLabels.add(line.getValue());
            }
        }

        return verseLabels;
    }

    public boolean hasAnnotations()
    {
        return annotations != null && !annotations.isEmpty();
    }

    public boolean hasSectionInfo()
    {
        return hasSectionDetails();
    }

    public boolean hasSectionDetails()
    {
        // Section details mean audio or notes. hasSectionContent also requires the section to
        // report content.
        return section != null && (section.hasAudio() || section.hasNotes());
    }

    public boolean hasSectionContent()
    {
        return hasSectionInfo() && getSection().hasContent();
    }

    public boolean hasSearchQuery()
    {
        return searchQuery != null && !searchQuery.isEmpty();
    }

    public boolean hasSubtitle()
    {
        return isNotBlank(subtitle);
    }

    public boolean hasLayout()
    {
        return layout != null;
    }

    public boolean hasLeadingHeading()
    {
        boolean hasHeading = false;

        // Only the first five lines are searched, and the first "c" line among them decides. It
        // counts only when its value is not blank.
        for (int i = 0; i < Math.min(5, lines.size()); ++i)
        {
            if (lines.get(i).getType().equals("c"))
            {
                hasHeading = isNotBlank(lines.get(i).getValue());
                break;
            }
        }

        return hasHeading;
    }

}
