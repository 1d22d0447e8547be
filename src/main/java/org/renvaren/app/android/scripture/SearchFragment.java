package org.renvaren.app.android.scripture;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.book.model.BookCollection;
import app.book.render.SearchResultsRenderer;
import app.text.Localizer;
import app.ui.util.UiUtils;

/**
 * The search screen: the words to find in the current collection, and below them the verses that hold
 * them; a result opens its passage in the reading screen.
 */
public class SearchFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppHost host = ((ScriptureApplication) requireActivity().getApplication()).getAppHost();
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText words = new EditText(requireContext());
        layout.addView(words);
        Button search = new Button(requireContext());
        search.setText(Localizer.INSTANCE.translate("Menu_Search"));
        layout.addView(search);
        // The link's text after its first two characters must be an index into the session's
        // current search results. Anything else makes parseInt throw, and an index out of range
        // makes get throw.
        WebView results = UiUtils.createPage(requireContext(), "", link -> ((ScriptureMainActivity) requireActivity())
                .openReference(host.getSession().getSearchResults().get(Integer.parseInt(link.substring(2))).getReference()));
        // A height of 0 with weight 1 gives the results page all the height left below the word
        // box and the button.
        layout.addView(results, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        search.setOnClickListener(view -> {
            BookCollection collection = host.getSession().getPrimaryCollection();
            // The search must run before rendering, because the renderer reads the results back
            // from the session.
            host.search(collection, words.getText().toString());
            String html = new SearchResultsRenderer(host.getSession()).render(collection);
            results.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
        });
        return layout;
    }
}
