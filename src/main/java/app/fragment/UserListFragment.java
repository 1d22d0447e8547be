package app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.access.user.AccessPageBuilder;
import app.access.user.UserList;
import app.resources.NotificationApplication;
import app.text.TextUtils;
import app.ui.util.UiUtils;

/**
 * The registered users (an admin's screen); its menu exports them as CSV.
 */
public class UserListFragment extends ScreenFragment {
    private WebView page;

    public static UserListFragment newInstance() {
        return new UserListFragment();
    }

    @Override
    public int getScreenId() {
        return 23;
    }

    private UserList loadUsers() {
        // Reads all users afresh on every call, so refresh and the CSV export always see the
        // current list.
        return ((NotificationApplication) requireActivity().getApplication()).y().loadAllUsers();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this the fragment's menu callbacks are never called.
        setHasOptionsMenu(true);
        // Link clicks on the page are ignored.
        page = UiUtils.createPage(requireContext(), new AccessPageBuilder(getSession()).buildUserListPage(loadUsers()), link -> { });
        return page;
    }

    /**
     * Shows the users again.
     */
    public void refresh() {
        // With the asset base URL, the page can refer to bundled asset files by relative path.
        page.loadDataWithBaseURL("file:///android_asset/", new AccessPageBuilder(getSession()).buildUserListPage(loadUsers()),
                "text/html", "utf-8", null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Item id 1 is the id onOptionsItemSelected checks.
        menu.add(0, 1, 0, "CSV");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Other items return false so the activity or other fragments can handle them.
        if (item.getItemId() != 1) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/csv");
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.join(new AccessPageBuilder(getSession()).toCsvLines(loadUsers()), "\n"));
        startActivity(Intent.createChooser(intent, "CSV"));
        return true;
    }
}
