package app.ui.dialog;

import android.graphics.Color;

import androidx.fragment.app.DialogFragment;

import app.lib.reader.common.base.BaseSession;
import app.resources.NotificationApplication;
import app.resources.ResourceProvider;
import app.text.Localizer;
import app.ui.util.UiUtils;

/**
 * A dialog drawn in the app definition's styles: its colours, typefaces and translated texts.
 */
public abstract class StyledDialogFragment extends DialogFragment {

    protected BaseSession getSession() {
        return ((NotificationApplication) requireActivity().getApplication()).getBaseSession();
    }

    protected ResourceProvider getTypefaces() {
        return ResourceProvider.INSTANCE;
    }

    /**
     * The colour of the style's property.
     */
    protected int getStyleColor(String selector, String property) {
        return Color.parseColor(getSession().getSettingsProvider().getStyleValue(selector, property));
    }

    protected String localize(String key) {
        return Localizer.INSTANCE.translate(key);
    }

    protected int dp(int value) {
        return UiUtils.dpToPx(requireContext(), value);
    }

    /**
     * True when the screen behind the dialog is dimmed.
     */
    protected boolean isDimmed() {
        return true;
    }
}
