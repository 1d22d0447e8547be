package app.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class JsonParserTest
{
    @Test
    public void parsesBloomPlayerMessage()
    {
        // This covers a nested object, array strings that hold commas, spaces after commas and
        // escaped quotes inside a string.
        JsonObject message = new JsonParser().parse(
            "{\"messageType\":\"reportBookProperties\",\"params\":{\"canRotate\":true,\"landscape\":false},"
            + "\"pages\":[\"a, b\",\"c\"],\"sizes\":[1, 2,3],\"text\":\"say \\\"hi\\\"\"}");

        assertEquals("reportBookProperties", message.getString("messageType"));
        assertTrue(message.getObject("params").parseBoolean("canRotate"));
        assertEquals(false, message.getObject("params").isTrue("landscape"));
        assertEquals(Arrays.asList("a, b", "c"), message.get("pages"));
        // Numbers in an array come back as strings.
        assertEquals(Arrays.asList("1", "2", "3"), message.get("sizes"));
        assertEquals("say \"hi\"", message.getString("text"));
    }

    @Test
    public void stringsKeepBracketsAndEscapedBackslashesAndANullIsAValue()
    {
        // Brackets and braces inside a string stay text, and "\\\\" is one backslash that must not
        // escape the closing quote. The null value must not stop the "page" key after it from
        // being read.
        JsonObject message = new JsonParser().parse(
            "{\"text\":\"a [b] {c}\",\"folder\":\"C:\\\\\",\"video\":null,\"page\":\"2\"}");

        assertEquals("a [b] {c}", message.getString("text"));
        assertEquals("C:\\", message.getString("folder"));
        assertEquals("2", message.getString("page"));
    }

    @Test
    public void eachParseStartsANewRoot()
    {
        JsonParser parser = new JsonParser();
        parser.parse("{\"first\":\"1\"}");
        JsonObject second = parser.parse("{\"second\":\"2\"}");
        // A parser can be reused; the second result holds none of the first one's keys.
        assertNull(second.get("first"));
        assertEquals("2", second.getString("second"));
    }
}
