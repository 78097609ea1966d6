/*
 * Opens the file browser for a node. A file picked in it is read whole and sent to the node's path
 * through the account's session. A folder picked in directory mode is stored as option 5 and
 * saved. Either way the main view is shown afterwards.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Sends the file picked in the browser to a node over in-band bytestreams, or keeps the folder
 * picked in directory mode for files that arrive (option 5).
 */
final class FileTransfer implements FileSelectionListener {
    private final Group node;

    private FileTransfer(Group node) {
        this.node = node;
    }

    static boolean isSupported() {
        // JSR-75 devices set this system property.
        return null != System.getProperty("microedition.io.file.FileConnection.version");
    }

    static void browse(Group node, boolean directoryMode) {
        FileBrowser browser = new FileBrowser(directoryMode);
        browser.listener = new FileTransfer(node);
        browser.goHome();
    }

    public void onFileSelected(String path) {
        try {
            FileConnection file = (FileConnection) Connector.open("file://" + path, Connector.READ);
            // The whole file is held in memory, and its size is cast to int.
            byte[] data = new byte[(int) file.fileSize()];
            DataInputStream in = file.openDataInputStream();
            in.readFully(data);
            in.close();
            ((Connection) node.getConnection()).getSession().sendFile(node.getPath(), file.getName(), data);
            file.close();
        } catch (Exception e) {
            // Any read or send failure is reported with code 191 and 3.
            NetworkException.report(new NetworkException(191, 3));
        }
        ViewManager.showMain();
    }

    public void onDirectorySelected(String path) {
        // Saved right away, since Features writes nothing until save.
        Features.setString(5, path);
        Features.save();
        ViewManager.showMain();
    }
}
