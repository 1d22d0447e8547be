package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import app.field.FieldConfig;
import app.html.SettingsHtml;
import app.lib.reader.common.base.BaseSession;
import app.resources.NotificationApplication;
import app.ui.util.UiUtils;

import org.renvaren.app.android.common.components.OnSettingChangedListener;

/**
 * The choice of a list setting: choosing an entry sets the field's value and tells the listener.
 */
public class SettingsListFragment extends DialogFragment {
    private OnSettingChangedListener listener;

    public static SettingsListFragment newInstance(int fieldIndex) {
        SettingsListFragment fragment = new SettingsListFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("field-index", fieldIndex);
        fragment.setArguments(arguments);
        return fragment;
    }

    public void setListener(OnSettingChangedListener listener) {
        this.listener = listener;
    }

    private FieldConfig getField() {
        BaseSession session = ((NotificationApplication) requireActivity().getApplication()).getBaseSession();
        // The field is found again by index each time, so it survives a recreated dialog. The
        // index must still fit the session's fields.
        return session.getFields().get(requireArguments().getInt("field-index"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BaseSession session = ((NotificationApplication) requireActivity().getApplication()).getBaseSession();
        return UiUtils.createPage(requireContext(), new SettingsHtml(session).buildSelectionPage(getField()), this::onLink);
    }

    private void onLink(String link) {
        if (link.startsWith("L-")) {
            FieldConfig field = getField();
            // "L-2" picks the third option key. The field is changed before the listener hears of
            // it. The listener must be set, as it is not kept in the arguments.
            field.setCurrentValue(field.getOptionKeys()[Integer.parseInt(link.substring(2))]);
            listener.onSettingChanged(field);
        }
    }
}
