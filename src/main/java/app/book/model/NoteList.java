package app.book.model;

import java.util.ArrayList;

public class NoteList extends ArrayList<Note> {
}
