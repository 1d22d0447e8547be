package app.book.config;

import app.reader.lib.core.common.model.ImageMotion;
import lib.app.core.model.common.config.AnimationType;
import lib.app.core.model.common.config.StoryLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * What the app definition says of one page of a book, kept across reloads: label, subtitle and layout.
 */
public class PageAnnotation {
    private final int pageNumber;
    private String label;
    private String subtitle;
    private StoryLayout layout;
    private String text;
    private String character;
    private final List<ImageMotion> imageMotions = new ArrayList<>();

    public PageAnnotation(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    /**
     * Sets the file name of the page's picture.
     */
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    /**
     * Adds a pan and zoom of the page's picture; it becomes the page's layout.
     */
    public void addImageMotion(ImageMotion motion) {
        imageMotions.add(motion);
        layout = new StoryLayout(motion.getStartRect(), motion.getEndRect(), AnimationType.PAN_ZOOM);
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public StoryLayout getLayout() {
        return layout;
    }

    public void setLayout(StoryLayout layout) {
        this.layout = layout;
    }
}
