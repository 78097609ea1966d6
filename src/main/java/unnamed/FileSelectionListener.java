/*
 * Gets the file or folder a user picked in the browser.
 */
package unnamed;

interface FileSelectionListener {
    void onFileSelected(String path);

    void onDirectorySelected(String path);
}
