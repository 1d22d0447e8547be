/*
 * Filters a folder listing so that only subfolders pass.
 */
package app.text;

import java.io.File;
import java.io.FilenameFilter;

final class DirectoryOnlyFilter implements FilenameFilter {
    @Override
    public boolean accept(final File current, final String name) {
        return new File(current, name).isDirectory();
    }
}
