/*
 * Shows a dialog with HTML text. newInstance stores the text in the arguments, and onCreateDialog
 * turns it into styled text. Each link is replaced with a span that, when tapped, closes the
 * dialog and hands the link's URL to the reader's current chapter. onStart makes those spans react
 * to taps. The nested interface lists the link callbacks a page can make.
 */
package org.renvaren.app.android.scripture.chapter;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.book.annotation.Annotation;
import app.book.model.BookCollection;
import app.book.model.PassageMarkup;
import app.book.model.Reference;
import app.video.model.VideoItem;

/**
 * A small window over the page with the text of a footnote, cross reference or note.
 */
public class PopupFragment extends DialogFragment {

    public static PopupFragment newInstance(String text) {
        PopupFragment fragment = new PopupFragment();
        Bundle arguments = new Bundle();
        // Keeping the text in the arguments lets it survive the system recreating the fragment.
        arguments.putString("text", text);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(requireArguments().getString("text"), Html.FROM_HTML_MODE_LEGACY));
        // Each URLSpan is swapped for a PageLinkSpan over the same range, so a tap is handled in
        // the app rather than by the default URL opening.
        for (URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
            text.setSpan(new PageLinkSpan(link.getURL()), text.getSpanStart(link), text.getSpanEnd(link), 0);
            text.removeSpan(link);
        }
        return new AlertDialog.Builder(requireContext())
                .setMessage(text)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        ((TextView) requireDialog().findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * A link of the popup's text (a cross reference's target): the page shown follows it.
     */
    class PageLinkSpan extends ClickableSpan {
        private final String url;

        PageLinkSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View view) {
            // Dismisses the dialog first, then looks up the reader by the tag "Fragment-Reader".
            // That fragment must be attached to the activity.
            dismiss();
            ReaderFragment reader = (ReaderFragment) requireActivity().getSupportFragmentManager().findFragmentByTag("Fragment-Reader");
            reader.getCurrentChapter().handleLink(url);
        }
    }

    /**
     * Told of the links of a page that open a popup or another page.
     */
    public interface OnPopupLinkListener {
        void onFootnoteLink(BookCollection collection, int index, PassageMarkup markup);

        void onEndnoteLink(BookCollection collection, int index, PassageMarkup markup);

        void onGlossaryLink(BookCollection collection, int bookIndex);

        void onIllustrationLink(int index, PassageMarkup markup);

        void onNoteLink(Annotation annotation);

        void onCrossReferenceLink(BookCollection collection, int index, PassageMarkup markup);

        void onReferenceLink(BookCollection collection, Reference reference, int verse);

        void showPopup(VideoItem video);
    }
}
