/*
 * Carries a code and an operation in the message as '#code.op', so (120, 3) reads '#120.3'; report
 * shows that text in an error Alert.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

public class NetworkException extends Exception {
    NetworkException(int code, int op, byte level) {
        super("#" + code + "." + op);
    }

    NetworkException(int code, int op) {
        this(code, op, (byte) 0);
    }

    static void report(NetworkException e) {
        ViewManager.display.setCurrent(new Alert(TextUtil.get("error"), e.getMessage(), null, AlertType.ERROR));
    }
}
