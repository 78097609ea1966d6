/*
 * Holds objects in a Vector; addAll appends another Vector's elements in order, duplicates
 * included.
 */
package unnamed;

import java.util.Vector;

final class ItemList {
    final Vector items = new Vector();

    void addAll(Vector list) {
        for (int i = 0; i < list.size(); i++) {
            items.addElement(list.elementAt(i));
        }
    }

    Object get(int index) {
        return items.elementAt(index);
    }
}
