package app.book.config;

import text.model.Layout;

/**
 * What the app definition says of one page of a book, kept across reloads: label, subtitle and layout.
 */
public class PageAnnotation {
    private final int pageNumber;
    private String label;
    private String subtitle;
    private Layout layout;

    public PageAnnotation(int pageNumber) {
        this.pageNumber = pageNumber;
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

    public Layout getLayout() {
        return layout;
    }

    public void setLayout(Layout layout) {
        this.layout = layout;
    }
}
