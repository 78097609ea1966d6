/*
 * Holds a text and a title; build overwrites both on an existing instance, so every holder of that
 * instance, STATUS included, sees the change.
 */
package unnamed;

final class Message {
    static Message STATUS = build(null, TextUtil.get("status"), null);
    private String text;
    private String title;

    // updates the message in place, or makes one when there is none
    static Message build(Message msg, String text, String title) {
        if (null == msg) {
            msg = new Message();
        }
        msg.text = text;
        msg.title = title;
        return msg;
    }

    String getText() {
        return text;
    }

    String getTitle() {
        return title;
    }
}
