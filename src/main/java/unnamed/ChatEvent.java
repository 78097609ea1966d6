/*
 * Holds one chat event: its type, a node path and a text.
 */
package unnamed;

final class ChatEvent {
    final int type;
    final String path;
    final String text;

    ChatEvent(Tree conn, int type, String path, String text) {
        this.type = type;
        this.path = path;
        this.text = text;
    }
}
