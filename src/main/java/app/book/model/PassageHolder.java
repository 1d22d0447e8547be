/*
 * Adds no members to TranslationList, giving that list type a name in the Book model.
 */
package app.book.model;

import text.model.TranslationList;

public class PassageHolder extends TranslationList
{
}
