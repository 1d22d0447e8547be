/*
 * Stores one Book element as text, value and type; getText, appendText and hasText use the field
 * named type, while getType returns the field named text, so the copy constructor's crossed
 * getters keep each field's contents.
 */
package app.book.model;

import app.text.TextUtils;

/**
 * A snippet of data from a Book representing an element
 */
public class Line
{
    private String text;
    private String value;
    private String type;

    public Line(Line element)
    {
        this.text = element.getType();
        this.value = element.getValue();
        this.type = element.getText();
    }

    public Line(String text, String type)
    {
        this.text = text;
        value = "";
        this.type = type;
    }

    public Line(String text, String value, String type)
    {
        this.text = text;
        this.value = value;
        this.type = type;
    }

    public String getText()
    {
        return type;
    }

    public void appendText(String text)
    {
        // A blank current value is replaced outright; otherwise the words join with one space,
        // e.g. "a" then "b" gives "a b".
        type = TextUtils.isNotBlank(type) ? type + " " + text : text;
    }

    public String getValue()
    {
        return value;
    }

    public String getType()
    {
        return text;
    }

    public boolean hasText()
    {
        return TextUtils.isNotBlank(type);
    }

    public boolean hasValue()
    {
        return TextUtils.isNotBlank(value);
    }
}
