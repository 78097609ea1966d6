/*
 * Plain fields with no behaviour; state starts as the shared Mode.DEFAULT.
 */
package unnamed;

// a conference member, as its presence tells it
final class NodeItem {
    String name;
    String linkedName;
    String alias;
    Message message;
    Mode state = Mode.DEFAULT;
    int mode;
}
