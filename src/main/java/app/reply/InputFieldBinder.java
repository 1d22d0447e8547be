/*
 * Feeds every meta entry and then every meta variant from the session's settings provider into
 * per-item hooks. setup must run before dispatchAll, because the loaders dereference the stored
 * session and would throw a NullPointerException on null. Each dispatchAll call reloads both lists
 * and keeps iterator order. Hooks here are empty and inline reply is reported as unsupported, so
 * any behaviour comes from overrides.
 */
package app.reply;

import android.content.Context;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

import app.book.meta.BookMeta;
import app.book.meta.BookMetaList;
import app.book.meta.BookMetaVariant;
import app.book.meta.BookMetaVariantList;
import app.lib.reader.common.base.BaseSession;

import java.util.Iterator;

/**
 * Base class that creates EditText components and offers empty hooks
 * for the session's meta entries and meta variants.
 */
public class InputFieldBinder {
    private BaseSession session;
    private Context context;

    public EditText createEditText(Context ctx) {
        return new AppCompatEditText(ctx);
    }

    /**
     * All entries are handled before any variant; a new dispatchAll call reads both lists again
     * rather than caching them.
     */
    public void dispatchAll() {
        BookMetaList entries = this.loadEntries();
        Iterator iterator = entries.iterator();
        BookMeta entry = null;
        BookMetaVariant action = null;
        while(iterator.hasNext()) {
            // The iterator is raw, so each element is cast and an element of another type throws
            // ClassCastException.
            entry = (BookMeta)iterator.next();
            this.handleEntry(entry);
        }
        BookMetaVariantList variants = this.loadActions();
        iterator = variants.iterator();
        while(iterator.hasNext()) {
            action = (BookMetaVariant)iterator.next();
            this.handleAction(action);
        }
    }

    public void setup(Context ctx, BaseSession baseSession) {
        this.session = baseSession;
        this.context = ctx;
    }

    public void handleEntry(BookMeta meta) {
    }

    public void handleAction(BookMetaVariant meta) {
    }

    /**
     * Protected so a subclass can supply its own list; the base version needs a non-null session.
     */
    protected BookMetaList loadEntries() {
        return this.session.getSettingsProvider().getMetaList();
    }

    public void unbindEntry(BookMeta meta) {
    }

    protected BookMetaVariantList loadActions() {
        return this.session.getSettingsProvider().getMetaVariants();
    }

    /**
     * Returns false in this class; a subclass overrides it to report support.
     */
    public boolean supportsInlineReply() {
        return false;
    }

}
