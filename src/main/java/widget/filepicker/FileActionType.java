/*
 * Three named kinds of file picker action: ordinary directory, up directory and search.
 */
package widget.filepicker;

public enum FileActionType {
    ORDINARY_DIR, UP_DIRECTORY, SEARCH
}
