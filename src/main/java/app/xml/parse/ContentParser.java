package app.xml.parse;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

/**
 * Superclass that implements methods common to parsing XML content
 *
 */
public abstract class ContentParser {

    // Fields
    private InputStream input;
    private String error;

    /**
     * Construct error text from a SAXParseException
     */
    private String describeError (SAXParseException e) {
        String text = "";

        // Construct line and column information, if available
        if (e.getLineNumber() >= 0) {
            text += "Line " + Integer.toString(e.getLineNumber()) + " ";
        }
        if (e.getColumnNumber() >= 0) {
            text += "Column " + Integer.toString(e.getColumnNumber());
        }

        // Add colon and space
        if (text.length() > 0) {
            text += ": ";
        }

        // Add message
        text += e.getMessage();

        return text;
    }

    /**
     * Implementing classes are required to return an appropriate handler object
     */
    protected abstract SaxHandler createHandler ();

    /**
     * Set the input stream
     */
    public void setInput (InputStream input) {
        this.input = input;
    }

    /**
     * Parse the input stream
     */
    public boolean parse() {

        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            SaxHandler handler = createHandler();
            InputStreamReader inputReader = new InputStreamReader (input, "UTF-8");
            InputSource inputSource = new InputSource(inputReader);
            inputSource.setEncoding("UTF-8");

            reader.setEntityResolver(new EmptyEntityResolver());
            reader.setContentHandler (handler);
            reader.parse (inputSource);
            return true;
        }
        catch (SAXParseException e) {
            error = describeError (e);
        }
        catch (Exception e) {
            error = e.getMessage();
        }

        // Return failure
        return false;
    }

    /**
     * An implementation of EntityResolver which resolves every external entity to empty input,
     * so that parse() ignores any external document type definition.
     */
    protected class EmptyEntityResolver implements EntityResolver {

        /**
         * Return an empty InputSource
         */
        @Override public InputSource resolveEntity (String publicId, String systemId) {
            return new InputSource (new StringReader(""));
        }
    }
}
