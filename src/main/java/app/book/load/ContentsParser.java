package app.book.load;

import app.book.contents.ContentsItem;
import app.book.model.Reference;
import app.lib.reader.common.book.history.ContentsStore;
import app.text.TextUtils;
import app.xml.parse.ContentParser;
import app.xml.parse.SaxHandler;
import text.model.TranslationList;

import org.xml.sax.Attributes;

/**
 * Reads the contents file into the contents store:
 * {@code <contents><features><e name="show-titles" value="true"/></features><title lang="en">…</title>
 * <contents-item id="…"><title lang="en">…</title><subtitle lang="en">…</subtitle><ref>C01|JHN.1.1</ref>
 * <image-filename>…</image-filename></contents-item></contents>}.
 */
public class ContentsParser extends ContentParser {
    private ContentsStore store;

    public void setContentsStore(ContentsStore store) {
        this.store = store;
    }

    @Override
    protected SaxHandler createHandler() {
        return new SaxHandler() {
            private ContentsItem item;
            private String language;

            @Override
            protected void onElementStart(String tag, Attributes attributes) {
                // Each e element puts one feature into the store's preferences, keyed by its name
                // attribute.
                if (tag.equals("e")) {
                    store.getPreferences().put(attributes.getValue("name"), attributes.getValue("value"));
                } else if (tag.equals("contents-item")) {
                    // Items are added to the store at their start tag, so their order follows the
                    // file.
                    item = new ContentsItem(attributes.getValue("id"));
                    store.getContents().getItems().add(item);
                } else if (tag.equals("title") || tag.equals("subtitle")) {
                    // The language is read at the start tag and used at the end tag; a title or
                    // subtitle without lang falls to the default key.
                    language = attributes.getValue("lang");
                }
            }

            @Override
            protected void onElementEnd(String name, String text) {
                // Titles outside a contents-item go to the header: item is null before the first
                // item and after each one ends.
                ContentsItem target = item != null ? item : store.getContents().getHeader();
                String key = TextUtils.isNotBlank(language) ? language : TranslationList.defaultKey;
                if (name.equals("title")) {
                    target.getTitles().putValue(key, text.trim());
                } else if (name.equals("subtitle")) {
                    target.getSubtitles().putValue(key, text.trim());
                } else if (name.equals("ref") && item != null) {
                    item.setReference(new Reference(text.trim()));
                } else if (name.equals("image-filename") && item != null) {
                    item.setImagePath(text.trim());
                } else if (name.equals("contents-item")) {
                    item = null;
                }
            }
        };
    }
}
