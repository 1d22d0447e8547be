package app.access.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.Test;

public class UserXmlTest
{
    @Test
    public void usersOfTheDayAreWrittenAndReadBack()
    {
        Date today = new Date();
        UserList users = new UserList();
        User user = users.addUser();
        user.setDate(today);
        // The ampersand and quotes check that the writer escapes them and the parser restores
        // them.
        user.setDetail("name", "Ann & \"Bo\"");
        // This user is three days back, so writeUsers for today leaves it out; hence a size of
        // one.
        users.addUser().setDate(new Date(today.getTime() - 3L * 24 * 3600 * 1000));

        String xml = new UserXmlWriter().writeUsers(users, today);

        UserList read = new UserList();
        UserListParserFactory parser = new UserListParserFactory();
        parser.setUsers(read);
        parser.setInput(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        assertTrue(parser.parse());
        assertEquals(1, read.size());
        assertEquals("Ann & \"Bo\"", read.get(0).getDetails().getValue("name"));
        // Compared in whole seconds; milliseconds need not survive the round trip.
        assertEquals(today.getTime() / 1000, read.get(0).getDate().getTime() / 1000);
    }
}
