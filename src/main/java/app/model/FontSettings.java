package app.model;

/**
 * Font settings of a language.
 */
public class FontSettings {
}
