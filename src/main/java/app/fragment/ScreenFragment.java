package app.fragment;

import androidx.fragment.app.Fragment;

import app.lib.reader.common.base.BaseSession;
import app.resources.NotificationApplication;

/**
 * A screen of the app shown in the main container, known by its number.
 */
public abstract class ScreenFragment extends Fragment {

    /**
     * The screen's number.
     */
    public abstract int getScreenId();

    /**
     * requireActivity throws while the fragment is not attached, so call this only between attach
     * and detach.
     */
    protected BaseSession getSession() {
        return ((NotificationApplication) requireActivity().getApplication()).getBaseSession();
    }
}
