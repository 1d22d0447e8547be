/*
 * A distinct book metadata type that adds nothing to the map-backed base.
 */
package app.book.meta;

public class BookMetaVariant extends BookMeta {
}
