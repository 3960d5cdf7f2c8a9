/*
 * Builds the sorted, filtered listing of one directory for a file picker, using itself both as the
 * list of entries and as the comparator that orders them.
 */
package widget.filepicker;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class DirList extends ArrayList<DirListEntry> implements Comparator<File> {

    public void openDirectory(File dir, String filetype) {
        clear();
        // listFiles gives null for a non-directory or an I/O error, which leaves the list empty
        // after clear.
        File[] listing = dir.listFiles();
        if (listing != null) {
            Arrays.sort(listing, this);
            for (File entry : listing) {
                // Directories always pass. Files pass when filetype is empty or when their name
                // ends with it, ignoring case, so ".pdf" keeps A.PDF but not a.txt.
                if (entry.isDirectory() || TextUtils.isEmpty(filetype)) {
                    this.add(new DirListEntry(entry));
                } else if (entry.getName().toUpperCase().endsWith(filetype.toUpperCase())) {
                    this.add(new DirListEntry(entry));
                }
            }
        }
    }

    /**
     * Files (priority 0) sort before directories (priority 1), and names within a group compare
     * case-sensitively.
     */
    public int compare(File file1, File file2) {
        Integer priority1 = getPriority(file1);
        Integer priority2 = getPriority(file2);

        if (priority1 != priority2) {
            return priority1.compareTo(priority2);
        }

        return file1.getName().compareTo(file2.getName());
    }

    private int getPriority(File f) {
        if (f.isDirectory()) {
            return 1;
        }
        return 0;
    }
}
