package app.xml.parse;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Abstract parent class for handling SAX events
 *
 */
public abstract class SaxHandler extends DefaultHandler {

    // Fields
    private StringBuilder textBuffer = new StringBuilder();
    private List<String> elementNames = new ArrayList<>();
    private int depth = -1;

    /**
     * This method is called at the end of an element.  By the time this method is called, the text
     * contents of the element are available
     */
    protected abstract void onElementEnd(String name, String text);

    /**
     * This method is called at the start of an element.
     */
    protected abstract void onElementStart(String tag, Attributes attributes);

    /**
     * Get the element text
     */
    public String getText() {
        return textBuffer.toString();
    }

    /**
     * Clear the element text buffer
     */
    public void clearText() {
        textBuffer.setLength(0);
    }

    /**
     * Get the name of the parent element
     */
    protected String getParentElement() {
        return (depth < 1) ? "" : elementNames.get(depth - 1);
    }

    // Events
    @Override public void characters (char ch[], int start, int length) {
        textBuffer.append(ch, start, length);
    }

    @Override public void endDocument() {
        /* Nothing to do */
    }

    @Override public void endElement (String uri, String localName, String qName) {
        // Call the override before changing parse state
        onElementEnd(elementNames.get(depth), textBuffer.toString());
        textBuffer.setLength(0);
        elementNames.remove(depth);
        --depth;
    }

    @Override public void startDocument() {
        /* Nothing to do */
    }

    @Override public void startElement (String uri, String localName, String qName, Attributes attributes) {
        elementNames.add(qName);
        ++depth;
        onElementStart(qName, attributes);
        textBuffer.setLength(0);
    }
}
