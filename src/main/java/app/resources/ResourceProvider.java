package app.resources;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import app.ui.util.TextLayout;
import app.ui.util.UiUtils;

import app.lib.base.common.core.model.fonts.FontFace;
import app.lib.reader.common.base.BaseSession;
import app.lib.reader.common.base.SettingsProvider;
import app.style.StyleRule;
import app.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The typefaces of the app's fonts, looked up by the style rule that names them.
 */
public enum ResourceProvider {
    INSTANCE;

    private final Map<String, Typeface> typefaces = new HashMap<>();

    /**
     * Makes complex scripts available; the system's text engine draws them on this host.
     */
    public boolean a(Context context, BaseSession session) {
        return true;
    }

    /**
     * Styles a text view as the style rule of the key says: its colour, size and typeface.
     */
    public void applyStyle(BaseSession session, TextView view, String styleKey, Typeface typeface) {
        SettingsProvider settings = session.getSettingsProvider();
        String color = settings.getStyleValue(styleKey, "color");
        if (color != null) {
            String resolved = settings.getColorScheme().getColor(color, settings.getThemeName());
            view.setTextColor(UiUtils.parseColorSafe(resolved != null ? resolved : color, view.getCurrentTextColor()));
        }
        int size = TextUtils.parseLeadingInt(String.valueOf(settings.getStyleValue(styleKey, "font-size")));
        if (size > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
        if (typeface != null) {
            view.setTypeface(typeface);
        }
    }

    public void applyStyle(BaseSession session, TextView view, String styleKey, Context context) {
        applyStyle(session, view, styleKey, getTypeface(session, styleKey, context));
    }

    /**
     * The typeface of the style rule of the key.
     */
    public Typeface getTypeface(BaseSession session, String styleKey, Context context) {
        return resolveTypeface(context, session, session.getSettingsProvider().getStyleRules().findRule(styleKey));
    }

    /**
     * The typeface of the books' text (the "body" style rule, else the default) in the weight ("bold" or
     * "normal") and the style ("italic" or "normal") asked for.
     */
    public Typeface getTypeface(Context context, BaseSession session, String bookCode, String weight, String style) {
        int flags = ("bold".equals(weight) ? Typeface.BOLD : 0) | ("italic".equals(style) ? Typeface.ITALIC : 0);
        return Typeface.create(getTypeface(session, "body", context), flags);
    }

    /**
     * The typeface of the font family that the style rule names, or null when it names none of the app's
     * fonts.
     */
    public Typeface resolveTypeface(Context context, BaseSession session, StyleRule rule) {
        SettingsProvider settings = session.getSettingsProvider();
        String family = rule != null ? rule.getProperty("font-family") : null;
        if (TextUtils.isBlank(family)) {
            return null;
        }
        for (FontFace font : settings.getFontConfig()) {
            if (font.getFamily().equals(family.replace("'", "").trim())) {
                Typeface typeface = typefaces.get(font.getPath());
                if (typeface == null) {
                    typeface = Typeface.createFromAsset(context.getAssets(), font.getPath());
                    typefaces.put(font.getPath(), typeface);
                }
                return typeface;
            }
        }
        return null;
    }

    /**
     * The layout of a text drawn in the named font of the app (the default typeface when the app has no
     * such font), at the size of the body style.
     */
    public TextLayout createLayout(Context context, BaseSession session, String fontName) {
        Typeface typeface = Typeface.DEFAULT;
        for (FontFace font : session.getSettingsProvider().getFontConfig()) {
            if (font.getName().equals(fontName) || font.getFamily().equals(fontName)) {
                typeface = Typeface.createFromAsset(context.getAssets(), font.getPath());
            }
        }
        int size = TextUtils.parseLeadingInt(String.valueOf(session.getSettingsProvider().getStyleValue("body", "font-size")));
        return new TextLayout(typeface, UiUtils.dpToPx(context, size > 0 ? size : 18));
    }
}
