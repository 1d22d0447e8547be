/*
 * Supplies a list with one row: the localized speed label, a colon, and the stored "audio-speed"
 * setting formatted as a multiplier. Each row comes from the sort-order item layout and is styled
 * with the "ui.menu" style. The text is built once, in the constructor, so a later change to the
 * setting appears only in a newly created adapter.
 */
package org.renvaren.app.android.scripture.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.book.model.ReaderSession;
import app.resources.ResourceProvider;
import app.text.Localizer;

import java.util.Locale;

import app.resources.ViewIds;
import org.renvaren.app.android.scripture.R;

public class AudioSpeedAdapter extends ArrayAdapter<String> {
    private Context context;
    private ReaderSession project;

    public AudioSpeedAdapter(Context context, ReaderSession project) {
        // buildSpeedItems is static because it runs inside the super call, before any instance
        // field can be used.
        super(context, R.layout.sort_order_item, buildSpeedItems(project));
        this.context = context;
        this.project = project;
    }

    private ResourceProvider getStyler() {
        return ResourceProvider.INSTANCE;
    }

    private static String formatSpeed(float speed) {
        String speedText;

        // Locale.US keeps the decimal separator a period on any device locale, so the "1.0x" check
        // below still matches. Any speed that rounds to one decimal as 1.0, such as 0.96, shows
        // the localized normal label instead.
        speedText = String.format(Locale.US, "%.1f", speed);
        speedText += "x";
        if (speedText.equals("1.0x")) {
            speedText = localize("Settings_Audio_Speed_Normal");
        }

        return speedText;
    }

    private static String localize(String key) {
        return Localizer.INSTANCE.translate(key);
    }

    private static String[] buildSpeedItems(ReaderSession project) {
        float speed = project.getCatalog().getSettings().getFloat("audio-speed");
        String fmtSpeed = localize("Settings_Audio_Speed") + ": " + formatSpeed(speed);
        return new String[] {fmtSpeed};
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The cast requires the context given to the constructor to be an Activity. A recycled
            // convertView skips inflation and is only restyled and relabeled.
            convertView = ((Activity)this.context).getLayoutInflater().inflate(R.layout.sort_order_item, parent, false);
        }

        TextView txvMenuItem = convertView.findViewById(ViewIds.txvMenuItem);
        Typeface typeface = getStyler().getTypeface(project, "ui.menu", context);
        getStyler().applyStyle(project, txvMenuItem, "ui.menu", typeface);
        txvMenuItem.setText(getItem(position));

        return convertView;
    }
}
