package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.resources.ViewIds;
import app.text.CalculatorUtils;

import org.vellavel.apdasv.n2.n.R;

/**
 * A working calculator that hides the app: "=" hands the typed text to the listener, which opens the app
 * when it is the PIN, and shows the result. Its menu has the admin's actions.
 */
public class CalculatorFragment extends Fragment {
    /**
     * Each of these buttons types its own label, so digits, point and operators share one handler.
     */
    private static final int[] KEYS = { ViewIds.button0, ViewIds.button1, ViewIds.button2, ViewIds.button3, ViewIds.button4,
        ViewIds.button5, ViewIds.button6, ViewIds.button7, ViewIds.button8, ViewIds.button9, ViewIds.button_point,
        ViewIds.button_plus, ViewIds.button_minus, ViewIds.button_multiply, ViewIds.button_divide };
    private Listener listener;
    private TextView display;
    private TextView result;

    public static CalculatorFragment y() {
        return new CalculatorFragment();
    }

    public void a(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_calculator, container, false);
        display = view.findViewById(ViewIds.display);
        result = view.findViewById(ViewIds.text_result);
        for (int key : KEYS) {
            final TextView button = view.findViewById(key);
            button.setOnClickListener(v -> display.append(button.getText()));
        }
        view.findViewById(ViewIds.button_clear).setOnClickListener(v -> {
            display.setText("");
            result.setText("");
        });
        view.findViewById(ViewIds.button_backspace).setOnClickListener(v -> {
            CharSequence text = display.getText();
            // Drops the last character; an empty display stays empty.
            display.setText(text.length() > 0 ? text.subSequence(0, text.length() - 1) : "");
        });
        view.findViewById(ViewIds.button_equals).setOnClickListener(v -> onEquals());
        return view;
    }

    private void onEquals() {
        String expression = display.getText().toString();
        // The listener gets the raw text before it is evaluated, so input that is no valid
        // expression still reaches it.
        listener.onCodeEntered(expression);
        try {
            double value = CalculatorUtils.evaluate(expression);
            // Whole values inside the long range lose their ".0": 6.0 shows as 6, 2.5 as 2.5.
            // Infinity and NaN fall to Double.toString.
            result.setText(value == Math.rint(value) && Math.abs(value) < Long.MAX_VALUE ? Long.toString((long) value) : Double.toString(value));
        } catch (RuntimeException e) {
            result.setText("Error");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Item ids 1 and 2 are what onMenuAction receives.
        menu.add(0, 1, 0, "+");
        menu.add(0, 2, 0, "=");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        listener.onMenuAction(item.getItemId());
        // Every item is handed to the listener and counted as handled here.
        return true;
    }

    /**
     * Told of the text typed before "=", and of the menu's actions.
     */
    public interface Listener {
        void onCodeEntered(String code);

        void onMenuAction(int itemId);
    }
}
