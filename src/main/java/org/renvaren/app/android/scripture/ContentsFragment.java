package org.renvaren.app.android.scripture;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.book.contents.ContentsItem;
import app.book.contents.ContentsModel;
import app.book.model.ReaderSession;
import app.book.render.ContentsRenderer;
import app.html.OutputFormat;
import app.ui.util.UiUtils;

/**
 * The contents screen: the app's contents page; an item with a passage opens it in the reading screen.
 */
public class ContentsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ReaderSession session = ((ScriptureApplication) requireActivity().getApplication()).getAppHost().getSession();
        ContentsModel contents = session.getContentsStore().getContents();
        String html = new ContentsRenderer(session, OutputFormat.APP).render(contents);
        return UiUtils.createPage(requireContext(), html, link -> {
            // The item's index follows a two-character prefix in the link; a link that does not
            // parse throws.
            ContentsItem item = contents.getItems().get(Integer.parseInt(link.substring(2)));
            // An item without a passage does nothing when tapped.
            if (item.hasReference()) {
                ((ScriptureMainActivity) requireActivity()).openReference(item.getReference());
            }
        });
    }
}
