package base.app.core.lib.common.model.books;

/**
 * A book of the app by its code: its name and short name.
 */
public class BookEntry {
    private final String code;
    private final String name;
    private final String shortName;

    public BookEntry(String code, String name, String shortName) {
        this.code = code;
        this.name = name;
        this.shortName = shortName;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }
}
