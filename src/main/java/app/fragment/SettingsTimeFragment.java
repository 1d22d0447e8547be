package app.fragment;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.field.FieldConfig;
import app.resources.NotificationApplication;
import app.text.TimeOfDay;

import org.renvaren.app.android.common.components.OnSettingChangedListener;

import java.util.Locale;

/**
 * The choice of a time setting ("HH:MM").
 */
public class SettingsTimeFragment extends DialogFragment {
    private OnSettingChangedListener listener;

    public static SettingsTimeFragment newInstance(int fieldIndex) {
        SettingsTimeFragment fragment = new SettingsTimeFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("field-index", fieldIndex);
        fragment.setArguments(arguments);
        return fragment;
    }

    public void setListener(OnSettingChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final FieldConfig field = ((NotificationApplication) requireActivity().getApplication()).getBaseSession()
                .getFields().get(requireArguments().getInt("field-index"));
        // Starts from the current value, or from the checked value when none is set.
        TimeOfDay time = new TimeOfDay(field.hasCurrentValue() ? field.getCurrentValue() : field.getCheckedValue());
        // A 24-hour picker, matching the HH:MM values it stores.
        return new TimePickerDialog(requireContext(), (view, hour, minute) -> {
            // Locale.US keeps ASCII digits, and 9:05 is stored as "09:05".
            field.setCurrentValue(String.format(Locale.US, "%02d:%02d", hour, minute));
            listener.onSettingChanged(field);
        }, time.getHour(), time.getMinute(), true);
    }
}
