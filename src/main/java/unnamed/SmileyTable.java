/*
 * Loads the smiley set from the /smiles.txt resource, whose first line is a decimal count and
 * whose rest is text decoded by TextCodec. Images come from a TextSmileSource on /smiles, or else
 * from a PngSmileSource on /smiles.png. parseSmiles turns each line into one entry per pictograph
 * and one entry per key, and load copies these into parallel static arrays. findSmile and getSmile
 * read those arrays, so load must have succeeded first; isLoaded only reports whether an image
 * source is set.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import multime.MultiME;

public final class SmileyTable {
    private static PngSmileSource imageSource;
    /**
     * Per entry: the pictograph index, which is the zero-based line counter, not the number
     * written in the file.
     */
    private static int[] smileLineNumbers;
    private static String[] smileTexts; // text used for smiley
    private static String[] smileNames; // pictograph description
    private static int[] smileIndices;  // pictograph index
    
    private static String[] smileKeys;
    /**
     * The i-th char is the first char of smileKeys[i], so indexOf on it finds candidate keys.
     */
    private static String keyChars;
    private static SmileyRenderer renderer;
    
    public static SmileyTable instance;

    static {
        MultiME.classLoaded("lo");
        instance = new SmileyTable();
    }

    private SmileyTable() { }
    
    // each line: an optional number, a description (plain or in quotes),
    // then the comma-separated smiley keys
    private static void parseSmiles(String source, Vector keysEnd, Vector rawSmileList) {
        String smileyText = "";
        Integer smileyPictographIndex = new Integer(0);

        int parseState = 0;
        int textStart = 0;

        int smileyLen = source.length();
        for (int i = 0; i < smileyLen; i++) {
            char c = source.charAt(i);
            switch (parseState) {
            // start of line
            case 0:
                if (c == '"') {
                    parseState = 4;
                    textStart = i + 1;
                    continue;
                }
                if (c != ' ') {
                    parseState = 1;
                    textStart = i;
                }
                continue;
            // first token: a number, otherwise it is the description
            case 1: 
                // A first token that does not parse as an integer is taken as the description, and
                // the keys come next.
                if (c == ' ') {
                    smileyText = source.substring(textStart, i).trim();
                    parseState = 2;
                    textStart = i + 1;
                    try {
                        Integer.parseInt(smileyText);
                    } catch (Exception ex) {
                        parseState = 5;
                    }
                }
                continue;
            // after the number: plain or quoted description
            case 2: 
                if (c == '"') {
                    parseState = 4;
                    textStart = i + 1;
                    continue;
                }
                if (c != ' ') {
                    parseState = 3;
                    textStart = i;
                }
                continue;
            // plain description
            case 3: 
                if (c == ' ') {
                    smileyText = source.substring(textStart, i).trim();
                    parseState = 5;
                    textStart = i + 1;
                }
                continue;
            // quoted description
            case 4: 
                if (c == '"') {
                    smileyText = source.substring(textStart, i).trim();
                    parseState = 5;
                    textStart = i + 1;
                }
                continue;
            // first key of the line
            case 5: 
                switch (c) {
                // comma
                case ',':
                    String smiley = source.substring(textStart, i).trim();
                    // Empty keys, such as those between ",,", are dropped; the state stays at 5,
                    // so the next non-empty key becomes the line's first key.
                    if (smiley.length() != 0) {
                        parseState = 6;
                        rawSmileList.addElement(new Object[] { smileyPictographIndex, smiley, smileyText });
                        keysEnd.addElement(new Object[] { smiley, smileyPictographIndex });
                        if (smileyText.length() == 0) smileyText = smiley;
                    }

                    textStart = i + 1;
                    break;
                // Line end
                case '\n':
                    parseState = 0;
                    smiley = source.substring(textStart, i).trim();
                    if (smiley.length() != 0) {
                        rawSmileList.addElement(new Object[] { smileyPictographIndex, smiley, smileyText });
                        keysEnd.addElement(new Object[] { smiley, smileyPictographIndex });
                    if ( smileyText.length( ) == 0 )  smileyText = smiley;
                    }

                    smileyPictographIndex = new Integer(smileyPictographIndex.intValue() + 1);
                    break;
                }
                continue;
            // further keys of the line
            case 6:
                switch (c) {
                // comma
                case ',':
                    String smiley = source.substring(textStart, i).trim();
                    if (smiley.length() != 0) {
                        keysEnd.addElement(new Object[] { smiley, smileyPictographIndex });
                    }

                    textStart = i + 1;
                    break;
                // line end
                case '\n':
                    parseState = 0;
                    smiley = source.substring(textStart, i).trim();
                    if (smiley.length() != 0) {
                        keysEnd.addElement(new Object[] { smiley, smileyPictographIndex });
                    }

                    smileyPictographIndex = new Integer(smileyPictographIndex.intValue() + 1);
                    break;
                }
                continue;
            default:
                continue;
            }
        }

    }

    public final void load() {
        Vector keyEnds = new Vector();
        Vector rawSmileList = new Vector();

        // A missing resource returns quietly and leaves the state as it was.
        InputStream smileTableStream = MultiME.getResourceAsStream(getClass(), "/smiles.txt", "lo");
        if (smileTableStream == null) return;
        try {
            // load the smileytable, first loading the number of smileys
            DataInputStream smileTableInput = new DataInputStream(smileTableStream);
            int smileCount = readCount(smileTableInput);
            
            // load a smile table
            imageSource = new TextSmileSource();
            imageSource.open("/smiles", smileCount, smileCount);
            if (imageSource.count() == 0) {
                // fallback to the smiles.png image.
                imageSource = new PngSmileSource();
                imageSource.open("/smiles.png", smileCount, smileCount);
            }
            // If both image sources are empty, the exception sends control to the catch, which
            // sets imageSource to null so isLoaded reports false.
            if (imageSource.count() == 0) throw new Exception();
         
            // read all data into buffer
            ByteArrayOutputStream smileTableBuffer = new ByteArrayOutputStream();
            for (int b = smileTableInput.read(); -1 != b; b = smileTableInput.read()) {
                smileTableBuffer.write(b);
            }
            byte[] smileTableData = smileTableBuffer.toByteArray();

            // parse the raw smiles data from the buffer
            parseSmiles(TextCodec.unwrap(TextCodec.fromBytes(smileTableData).trim() + '\n'), keyEnds, rawSmileList);

            smileTableInput.close();

        // disable smileys on an exception
        } catch (Exception e) {
            imageSource = null;
            try {smileTableStream.close(); } catch (Exception ex) {}
            return;
        }
        try {smileTableStream.close(); } catch (Exception ex) {}
        
        // build the smiley array
        int n = rawSmileList.size();
        smileLineNumbers = new int[n];
        smileTexts = new String[n];
        smileNames = new String[n];
        for (int i = 0; i < n; i++) {
            Object[] nums = ((Object[]) rawSmileList.elementAt(i));
            smileLineNumbers[i] = ((Integer) nums[0]).intValue();
            smileTexts[i] = (String) nums[1];
            smileNames[i] = (String) nums[2];
        }

        // build the smiley key list 
        n = keyEnds.size();
        smileKeys = new String[n];
        smileIndices = new int[n];
        StringBuffer startBuffer = new StringBuffer();
        for (int i = 0; i < n; i++) {
            Object[] keyData = (Object[]) keyEnds.elementAt(i);
            smileKeys[i] = (String) keyData[0];
            smileIndices[i] = ((Integer) keyData[1]).intValue();
            // The parser stores only non-empty keys, so charAt(0) always has a char.
            startBuffer.append(smileKeys[i].charAt(0));
        }
        keyChars = startBuffer.toString();

        // clear memory
        System.gc();
    }

    public static final boolean isLoaded() {
        return imageSource != null;
    }
    
    /**
     * Reads leading ASCII digits, so "42\r\n" gives 42 and a non-digit first byte gives 0, then
     * skips to the end of the line. End of stream before a newline throws EOFException, which load
     * catches.
     */
    private static int readCount(DataInputStream stream) throws IOException {
        // read decimal value for smiley count
        int n = 0;
        byte b = stream.readByte();
        while (b >= '0' && b <= '9') {
            n *= 10;
            n += b - '0';
            b = stream.readByte();
        }

        // skip to the end of the line
        while (b != '\n') {
            b = stream.readByte();
        }
        
        return n;
    }
    
    /**
     * Keys are tried in file order and the first one that matches wins. With keys ":)" and ":-)",
     * the text "a:-)" at offset 1 fails on index 0 and returns 1. Returns a key index for
     * getSmile, or -1.
     */
    public static int findSmile(String text, int offset) {
        for (int sp = keyChars.indexOf(text.charAt(offset)); sp != -1; sp = keyChars.indexOf(text.charAt(offset), sp + 1)) {
            if (text.startsWith(smileKeys[sp], offset)) {
                return sp;
            }
        }
        return -1;
    }
    
    public static SmileyItem getSmile(int index) {
        // Maps the key index to its pictograph index for the frame; the item keeps the key text.
        ImageFrame frame = imageSource.getFrame(smileIndices[index]);
        return new SmileyItem(frame, smileKeys[index], frame.width, frame.height);
    }
    
    public static void render(RenderCallback caller) {
        if (!isLoaded()) return;
        
        // The renderer is made once and reused; each call replaces its callback and starts it
        // again.
        if (renderer == null) {
            renderer = new SmileyRenderer(imageSource, smileNames, smileTexts);
        }
        renderer.callback = caller;
        renderer.start();
    }

    public static void staticClinitSuperClone() {
        // Repeats the work of the static initializer, replacing instance.
        MultiME.classLoaded("lo");
        instance = new SmileyTable();
    }

    public static void staticSuperCleaningRoutine() {
        // Clears all static state, so isLoaded is false until load runs again.
        imageSource = null;
        smileLineNumbers = null;
        smileTexts = null;
        smileNames = null;
        smileIndices = null;
        smileKeys = null;
        keyChars = null;
        renderer = null;
    }
    
}
