package app.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.xml.parse.HtmlUtils;

import java.io.File;

import org.junit.Test;

public class TextUtilsTest
{
    @Test
    public void escapesTakeFourHexDigitsAndOthersStayText()
    {
        // An escape takes exactly four hex digits, so the "a" after them stays text.
        assertEquals("\u00e9a", TextUtils.unescapeUnicode("\\u00e9a"));
        // A backslash that starts no valid escape is dropped and the letter after it kept.
        assertEquals("C:users", TextUtils.unescapeJava("C:\\users"));
    }

    @Test
    public void versionsWithAPrefixAreCompared()
    {
        // The "v" prefix is ignored and parts compare as numbers: 2 < 10 gives -1.
        assertEquals(-1, TextUtils.compareVersions("v1.2", "v1.10", null));
    }

    @Test
    public void headingsAreTags()
    {
        assertTrue(HtmlUtils.isTag("<h2>"));
    }

    @Test
    public void aPlainFileNameIsCreatedInTheWorkingFolder()
    {
        // A name with no folder resolves against the working folder; the file is deleted even if
        // an assertion fails.
        File file = new File("plain-name.tmp");
        try {
            assertTrue(BaseFileUtils.canCreateFile(file.getName()));
            assertTrue(BaseFileUtils.createFile(file.getName()));
            assertTrue(file.exists());
        } finally {
            file.delete();
        }
    }
}
