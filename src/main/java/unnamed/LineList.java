/*
 * Breaks text into TextLine rows no wider than width, each row a sequence of runs that appendText
 * builds from text and, when enabled, smiley pictures. Every row carries a group number and a
 * terminator that records what ended it: '\n' for a line break, ' ' for a consumed space, '\0' for
 * a break inside a word.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Lays text out in rows of at most width. State 1 is bold; with flags 0 a smiley key becomes its
 * picture while SmileyTable is loaded.
 */
final class LineList {
    Vector rows = new Vector();
    int width;

    TextLine get(int index) {
        return (TextLine) rows.elementAt(index);
    }

    int groupOf(int row) {
        return (row < rows.size()) ? get(row).group : -1;
    }

    void startLine(int group) {
        if (!rows.isEmpty()) {
            get(rows.size() - 1).terminator = '\n';
        }
        TextLine line = new TextLine();
        line.group = group;
        rows.addElement(line);
    }

    private TextLine wrap(int group, char terminator) {
        startLine(group);
        get(rows.size() - 2).terminator = terminator;
        return get(rows.size() - 1);
    }

    private void addRun(TextLine line, Font[] fonts, String text, int start, int end, byte state) {
        if (start < end) {
            Font font = fonts[state & 1];
            // A run is a SmileyItem without a picture, sized from the font chosen by the state's
            // low bit.
            SmileyItem run = new SmileyItem(null, text.substring(start, end), font.substringWidth(text, start, end - start), font.getHeight());
            run.font = state & 1;
            line.add(run, fonts);
        }
    }

    void appendText(Font[] fonts, String text, byte state, int flags) {
        appendText(fonts, text, state, (byte) flags, groupOf(rows.size() - 1));
    }

    void appendText(Font[] fonts, String text, byte state, byte flags, int group) {
        if (rows.isEmpty()) {
            startLine(group);
        }
        TextLine line = get(rows.size() - 1);
        line.group = group;
        Font font = fonts[state & 1];
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int smile = (0 == flags && SmileyTable.isLoaded()) ? SmileyTable.findSmile(text, i) : -1;
            if (0 <= smile) {
                addRun(line, fonts, text, start, i, state);
                SmileyItem item = SmileyTable.getSmile(smile);
                if (line.getWidth() + item.width > width) {
                    line = wrap(group, '\0');
                }
                line.add(item, fonts);
                // Skips the rest of the smiley's key so its characters are not laid out again.
                i += item.text.length() - 1;
                start = i + 1;
            } else if ('\n' == c || line.getWidth() + font.substringWidth(text, start, i + 1 - start) > width) {
                addRun(line, fonts, text, start, i, state);
                boolean taken = ('\n' == c || ' ' == c);
                line = wrap(group, taken ? c : '\0');
                // A newline or space is consumed at the break; any other character begins the next
                // row.
                start = taken ? i + 1 : i;
            }
        }
        addRun(line, fonts, text, start, text.length(), state);
    }
}
