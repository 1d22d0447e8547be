/*
 * A base fragment for reader pages. It takes the reader session from the application on first use
 * unless one was set, and passes style and text lookups to shared providers.
 */
package org.renvaren.app.android.scripture.chapter;

import android.graphics.Typeface;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.book.model.ReaderSession;
import app.resources.NotificationApplication;
import app.resources.ResourceProvider;
import app.text.Localizer;

/**
 * A page that works on the session it is given (the app's session when it is made again): its
 * styles and translated texts.
 */
public class ScriptureFragment extends Fragment {
    private ReaderSession session;

    public ReaderSession getSession() {
        // When no session was set, for example after the system recreates the fragment, it falls
        // back to the application's base session cast to ReaderSession.
        if (session == null) {
            session = (ReaderSession) ((NotificationApplication) requireActivity().getApplication()).getBaseSession();
        }
        return session;
    }

    public void setSession(ReaderSession session) {
        this.session = session;
    }

    /**
     * Takes the session as a parameter, so a caller can style with a session other than the one
     * from getSession.
     */
    protected Typeface getTypeface(ReaderSession session, String styleKey) {
        return ResourceProvider.INSTANCE.getTypeface(session, styleKey, requireContext());
    }

    protected void applyTypeface(ReaderSession session, TextView view, String styleKey, Typeface typeface) {
        ResourceProvider.INSTANCE.applyStyle(session, view, styleKey, typeface);
    }

    protected String localize(String key) {
        return Localizer.INSTANCE.translate(key);
    }
}
