/*
 * Lists one folder through JSR-75 as FileEntry objects. "/" gives the file system roots. Any other
 * path starts with a ".." entry and then the folder's names. In directory mode only names ending
 * in '/' are kept, and any failure becomes a NetworkException.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

// folder listings over JSR-75; "/" lists the roots
final class FileSystem {
    private static final FileSystem instance = new FileSystem();

    /**
     * Available exactly when the device reports FileConnection support.
     */
    static boolean isAvailable() {
        return FileTransfer.isSupported();
    }

    static FileSystem getInstance() {
        return instance;
    }

    Vector list(String path, boolean directoryMode) throws NetworkException {
        Vector list = new Vector();
        try {
            Enumeration names;
            if ("/".equals(path)) {
                names = FileSystemRegistry.listRoots();
            } else {
                // The root listing gets no "..", so it can't be left upward.
                list.addElement(new FileEntry(path, ".."));
                FileConnection folder = (FileConnection) Connector.open("file://" + path, Connector.READ);
                names = folder.list();
                folder.close();
            }
            while (names.hasMoreElements()) {
                FileEntry entry = new FileEntry(path, (String) names.nextElement());
                if (!directoryMode || entry.isDirectory()) {
                    list.addElement(entry);
                }
            }
        } catch (Exception e) {
            // Any failure, including an unreadable folder, becomes the same exception, with code
            // 191 and 1.
            throw new NetworkException(191, 1);
        }
        return list;
    }
}
