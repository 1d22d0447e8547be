package app.common;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * Reads the app's text files from its assets, plain or gzip-compressed, and other text files from storage.
 */
public class TextReader {
    private final AssetManager assets;

    public TextReader(AssetManager assets) {
        this.assets = assets;
    }

    /**
     * "gzip" for a compressed file (.gz), else "text".
     */
    public static String detectFormat(String path) {
        // Case does not matter: "Book.GZ" is gzip too.
        return path.toLowerCase().endsWith(".gz") ? "gzip" : "text";
    }

    public String readText(String path) {
        return read(path, "text").toString();
    }

    /**
     * The text of an asset in the format given, or "" when it cannot be read.
     */
    public Object read(String path, String format) {
        // Any format but "gzip" is read as is. A missing asset or a bad gzip header also gives "",
        // the same as an empty file.
        try (InputStream input = assets.open(path)) {
            return readAll(format.equals("gzip") ? new GZIPInputStream(input) : input);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * The lines of a file in storage, or null when it cannot be read.
     */
    public static List<String> readLines(String path) {
        try (InputStream input = new FileInputStream(new File(path))) {
            // Lines split on \n or \r\n, and trailing empty lines are dropped, so "a\r\nb\n" gives
            // [a, b]. The list has a fixed size.
            return Arrays.asList(readAll(input).split("\r?\n"));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The whole stream as UTF-8 text.
     */
    public static String readAll(InputStream input) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        // read gives -1 at the end of the stream; with a non-empty buffer it never gives 0 before
        // then.
        while ((count = input.read(buffer)) > 0) {
            bytes.write(buffer, 0, count);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
