package app.book.render;
