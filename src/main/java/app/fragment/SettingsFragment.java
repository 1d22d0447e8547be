package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.field.FieldConfig;
import app.field.FieldType;
import app.html.SettingsHtml;
import app.lib.reader.common.base.BaseSession;
import app.resources.BaseActivity;
import app.resources.NotificationApplication;
import app.ui.util.UiUtils;

/**
 * The settings screen: a checkbox changes its setting at once; a list or a time opens its dialog.
 * Each value is kept in the user settings under the field's setting id.
 */
public class SettingsFragment extends ScreenFragment {
    private WebView page;

    @Override
    public int getScreenId() {
        return 3;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        page = UiUtils.createPage(requireContext(), new SettingsHtml(getSession()).buildSettingsPage(), this::onLink);
        return page;
    }

    private void onLink(String link) {
        if (!link.startsWith("I-")) {
            return;
        }
        // "I-3" is the field at index 3 of the session's fields.
        int index = Integer.parseInt(link.substring(2));
        FieldConfig field = getSession().getFields().get(index);
        BaseActivity activity = (BaseActivity) requireActivity();
        if (field.getType() == FieldType.CHECKBOX) {
            field.setCurrentChecked(!field.isCurrentChecked());
            // The value is stored first, then the checkbox on the page is redrawn from the field.
            store(field);
            page.evaluateJavascript("changeCheckbox(" + index + ", " + field.isCurrentChecked() + ")", null);
        } else if (field.getType() == FieldType.LIST) {
            // Lists and times are only opened here; this method stores nothing for them.
            activity.showSettingsList(field, activity);
        } else if (field.getType() == FieldType.TIME) {
            activity.showSettingsTime(field, activity);
        }
    }

    /**
     * Keeps the changed value and shows it.
     */
    public void applySetting(FieldConfig field) {
        store(field);
        int index = getSession().getFields().indexOf(field);
        // A list shows its option's label, any other type its raw value.
        String summary = field.getType() == FieldType.LIST ? field.getCurrentLabel() : field.getCurrentValue();
        page.evaluateJavascript("changeSummary(" + index + ", '" + summary + "')", null);
    }

    private void store(FieldConfig field) {
        BaseSession session = getSession();
        // Stored under the field's hint as key, then the app is told the settings changed.
        session.getSettingsProvider().getUserSettings().putString(field.getHint(), field.getCurrentValue());
        ((NotificationApplication) requireActivity().getApplication()).onSettingsChanged();
    }
}
