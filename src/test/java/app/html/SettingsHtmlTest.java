package app.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.book.model.ReaderSession;
import app.field.FieldConfig;
import app.text.Localizer;
import text.model.LocaleList;
import text.model.PreferenceStore;

import org.junit.After;
import org.junit.Test;

public class SettingsHtmlTest
{
    @After
    public void clearLocalizer()
    {
        // Localizer.INSTANCE is shared across tests, so the strings set here are cleared after
        // each one.
        Localizer.INSTANCE.setSource(null);
    }

    private ReaderSession sessionWithSettings()
    {
        LocaleList strings = new LocaleList();
        strings.addEntry("en").addTranslation("Settings_Verse_Numbers", "Verse numbers");
        strings.getOrCreateEntry("en").addTranslation("Settings_Book_Selection_Grid", "Grid");
        strings.getOrCreateEntry("en").addTranslation("Settings_Book_Selection_List", "List");
        Localizer.INSTANCE.setSource(strings);

        ReaderSession session = new ReaderSession("");
        // With these preferences the session has exactly two fields: verse numbers, shown, and
        // book selection, set to grid.
        PreferenceStore preferences = session.getCatalog().getPreferences();
        preferences.put("settings-verse-numbers", "true");
        preferences.put("has-verse-numbers", "true");
        preferences.put("show-verse-numbers", "true");
        preferences.put("settings-book-selection", "true");
        preferences.put("has-multiple-books", "true");
        preferences.put("book-select", "grid");
        return session;
    }

    @Test
    public void settingsPageListsTheFields()
    {
        ReaderSession session = sessionWithSettings();
        assertEquals(2, session.getFields().size());

        String page = new SettingsHtml(session).buildSettingsPage();
        assertTrue(page.contains("<div class=\"settings-title\">Verse numbers</div>"));
        // Fields are indexed from 0 in order, so C-0 is the verse-numbers checkbox, drawn checked,
        // and S-1 is the book-selection summary showing "Grid".
        assertTrue(page.contains("id=\"C-0\" src=\"ic_checkbox_24_black.png\""));
        assertTrue(page.contains("<div class=\"settings-summary\" id=\"S-1\">Grid</div>"));
        // The page's script navigates to "I-" plus the index of the field that was tapped.
        assertTrue(page.contains("window.location.href = 'I-' + index;"));
    }

    @Test
    public void selectionPageChecksTheCurrentValue()
    {
        ReaderSession session = sessionWithSettings();
        FieldConfig bookSelection = session.getFields().findByHint("book-select");

        String page = new SettingsHtml(session).buildSelectionPage(bookSelection);
        // The current value is "grid", so its radio at index 1 is drawn checked and the list
        // option at index 0 is not.
        assertTrue(page.contains("id=\"R-0\" src=\"ic_radio_button_unchecked_24_black.png\""));
        assertTrue(page.contains("id=\"R-1\" src=\"ic_radio_button_checked_24_black.png\""));
        assertTrue(page.contains("<div class=\"settings-list-entry-name\">List</div>"));
    }
}
