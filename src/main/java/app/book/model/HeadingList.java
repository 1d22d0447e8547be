/*
 * A list of headings with no behaviour beyond ArrayList's.
 */
package app.book.model;

import java.util.ArrayList;

public class HeadingList extends ArrayList<Heading> {
}
