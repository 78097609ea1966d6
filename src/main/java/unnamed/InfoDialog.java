package unnamed;

// what is known of a node, and the bytes sent
final class InfoDialog extends RichTextView {
    InfoDialog(Group node) {
        super(node.getDisplayName());
        appendLine(node.getPath(), 0, false);
        appendLine(String.valueOf(node.getMessage().getText()), 1, false);
        appendLine(String.valueOf(node.items.size()), 2, false);
        appendLine(String.valueOf(TrafficStats.sent), 3, false);
    }

    void reset() {
        ViewManager.showMain();
    }
}
