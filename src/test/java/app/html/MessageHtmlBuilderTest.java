package app.html;

import static org.junit.Assert.assertTrue;

import app.book.model.ReaderSession;
import app.language.Language;
import app.lib.base.common.core.model.ProgressType;
import app.text.Localizer;
import text.model.DialogButton;
import text.model.LocaleList;

import java.util.Arrays;
import java.util.EnumSet;

import org.junit.After;
import org.junit.Test;

public class MessageHtmlBuilderTest
{
    @After
    public void clearLocalizer()
    {
        // Localizer.INSTANCE is one shared instance, so its strings are cleared after each test to
        // keep them out of other tests.
        Localizer.INSTANCE.setSource(null);
    }

    private String message(ReaderSession session)
    {
        return new MessageHtmlBuilder(session).buildMessage("Title", "Body",
            Arrays.asList("Don't show again"), EnumSet.of(DialogButton.OK, DialogButton.CANCEL), ProgressType.NONE);
    }

    @Test
    public void buttonsFollowTheLanguageDirection()
    {
        LocaleList strings = new LocaleList();
        strings.addEntry("en").addTranslation("Button_OK", "OK");
        strings.getOrCreateEntry("en").addTranslation("Button_Cancel", "Cancel");
        Localizer.INSTANCE.setSource(strings);
        ReaderSession session = new ReaderSession("");

        String page = message(session);
        // In a left-to-right language Cancel comes before OK in the page and the checkbox sits on
        // the left.
        assertTrue(page.indexOf("id=\"cancel\">Cancel</button>") < page.indexOf("id=\"ok\">OK</button>"));
        assertTrue(page.contains("<div class=\"message-checkbox-left\">"));
        assertTrue(page.contains("<div class=\"message-checkbox-caption\">Don't show again</div>"));

        Language arabic = new Language("ar");
        // Arabic is right-to-left, so the same message now has OK before Cancel and the checkbox
        // on the right.
        session.getCatalog().setLanguage(arabic);
        page = message(session);
        assertTrue(page.indexOf("id=\"ok\">OK</button>") < page.indexOf("id=\"cancel\">Cancel</button>"));
        assertTrue(page.contains("<div class=\"message-checkbox-right\">"));
    }
}
