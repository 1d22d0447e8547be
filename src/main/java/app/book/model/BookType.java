package app.book.model;

public enum BookType {
    UNDEFINED,
    AUDIO_ONLY,
    GLOSSARY,
    SONG_BOOK,
    PICTURE_STORY,
    BLOOM_PLAYER
}
