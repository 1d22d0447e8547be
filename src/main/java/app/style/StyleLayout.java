/*
 * The layout choice passed to style rendering: a single line or multiple lines.
 */
package app.style;

public enum StyleLayout {
    SINGLE_LINE,
    MULTI_LINE
}
