/*
 * Pairs a File with the name and drawable shown for it in the picker; both are fixed at
 * construction, so later changes to the file are not reflected.
 */
package widget.filepicker;

import com.garvitro.rxtab.R;

import java.io.File;

public class DirListEntry {
    protected String title;
    protected int icon;
    protected File file;

    protected DirListEntry(File file) {
        this.file = file;
        title = file.getName();
        if (file.isDirectory()) {
            icon = R.drawable.filepicker_grid_folder;
        } else {
            icon = R.drawable.filepicker_grid_file;
        }
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public File getFile() {
        return file;
    }

}
