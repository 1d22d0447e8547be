/*
 * Lists the three output targets: APP, EPUB and HTML.
 */
package app.html;

public enum OutputFormat {
    APP,
    EPUB,
    HTML
}
