/*
 * One name in a folder listing, with the folder it was listed from. A name ending in '/' is a
 * folder, and ".." stands for the parent.
 */
package unnamed;

// a folder entry; folders end in '/', and ".." is the parent
final class FileEntry {
    final String name;
    private final String folder;

    FileEntry(String folder, String name) {
        this.folder = folder;
        this.name = name;
    }

    boolean isParent() {
        return "..".equals(name);
    }

    boolean isDirectory() {
        return name.endsWith("/");
    }

    String getPath() {
        // Joins without adding a separator, so the folder must end in '/'. For "..", the result is
        // the folder followed by "..".
        return folder + name;
    }
}
