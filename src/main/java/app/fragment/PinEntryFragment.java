package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.resources.ViewIds;

import org.vellavel.apdasv.n2.n.R;

/**
 * A keypad for the PIN: the digits typed go to the listener at each key; its back key closes it.
 * The action says whether the PIN is required (1) or asked for (2).
 */
public class PinEntryFragment extends Fragment {
    private static final int[] DIGITS = { ViewIds.button0, ViewIds.button1, ViewIds.button2, ViewIds.button3, ViewIds.button4,
        ViewIds.button5, ViewIds.button6, ViewIds.button7, ViewIds.button8, ViewIds.button9 };
    private TextView pin;

    public static PinEntryFragment c(int action) {
        PinEntryFragment fragment = new PinEntryFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("action", action);
        fragment.setArguments(arguments);
        return fragment;
    }

    private Listener getListener() {
        return (Listener) requireActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pin, container, false);
        pin = view.findViewById(ViewIds.pin);
        for (int digit : DIGITS) {
            final TextView button = view.findViewById(digit);
            button.setOnClickListener(v -> {
                pin.append(button.getText());
                getListener().onCodeEntered(pin.getText().toString());
            });
        }
        view.findViewById(ViewIds.buttonClear).setOnClickListener(v -> pin.setText(""));
        view.findViewById(ViewIds.buttonBack).setOnClickListener(v -> getListener().onClosed());
        return view;
    }

    /**
     * Told of the PIN typed so far, and when the keypad is closed.
     */
    public interface Listener {
        void onCodeEntered(String pin);

        void onClosed();
    }
}
