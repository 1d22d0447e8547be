package app.text;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import text.model.LocaleList;

public class LocalizerTest
{
    @After
    public void clearSource()
    {
        Localizer.INSTANCE.setSource(null);
    }

    @Test
    public void translatesWithFallbackToTheDefaultLanguage()
    {
        LocaleList locales = new LocaleList();
        locales.addEntry("en").addTranslation("Button_OK", "OK");
        locales.getOrCreateEntry("en").addTranslation("Button_Cancel", "Cancel");
        // The stored text holds a backslash and "n", and translate turns it into a newline.
        locales.addEntry("fr").addTranslation("Button_OK", "D'accord\\nfin");
        Localizer.INSTANCE.setSource(locales);

        assertEquals("D'accord\nfin", Localizer.INSTANCE.translate("Button_OK", "fr"));
        // A key with no French entry falls back to English, and a key found nowhere comes back as
        // itself. hasTranslation checks only the language asked for.
        assertEquals("Cancel", Localizer.INSTANCE.translate("Button_Cancel", "fr"));
        assertEquals("Menu_Unknown", Localizer.INSTANCE.translate("Menu_Unknown", "fr"));
        assertEquals(false, Localizer.INSTANCE.hasTranslation("Button_Cancel", "fr"));
    }
}
