/*
 * Holds two kinds of shared state behind static methods. One instance shows a confirm dialog and
 * forwards its command to the caller's listener, which can test through matchesPending whether its
 * dialog got the OK command. Static fields keep one last message with its title and direction,
 * returned raw or formatted by getText. dispatchKey maps keys to configured command ids and runs
 * the matching contact or global action, and holding the key for action 7 leads to exit.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import jimm.Jimm;

import multime.MultiME;

public final class MessageBox implements CommandListener {

   private CommandHandler dialog;
   /**
    * Id passed to show for the open dialog, or -1 when none is open.
    */
   private int pendingId;
   private CommandListener listener;
   private static MessageBox instance;
   private static String message;
   private static String title;
   private static boolean outgoing;
   /**
    * Press time for action 7, or -1 when no hold is being timed.
    */
   private static long lastKeyTime;

   static {
      MultiME.classLoaded("mz");
      instance = new MessageBox();
      lastKeyTime = -1L;
   }

   private MessageBox() {
      this.pendingId = -1;
   }

   public final void commandAction(Command cmd, Displayable displayable) {
      if(!MultiME.previewCommandAction(this, cmd, displayable)) {
         // The listener runs before pendingId and dialog are cleared, so inside it matchesPending
         // still sees this dialog.
         this.listener.commandAction(cmd, displayable);
         this.dialog.dismiss();
         this.pendingId = -1;
         if(this.dialog.backCommand == cmd) {
            this.dialog.goBack();
         }

         this.dialog = null;
      }

   }

   public static boolean matchesPending(Command cmd, int id) {
      // True only when the id matches the open dialog's id and the command is that dialog's OK
      // command; after a dialog closes pendingId is -1.
      return instance.pendingId != id?false:cmd == instance.dialog.okCommand;
   }

   public static void show(String title, String text, CommandListener listener, int id) {
      MessageBox box = instance;
      box.pendingId = id;
      box.dialog = new CommandHandler(title, "x3", "y1", box);
      box.dialog.setText(text);
      box.listener = listener;
      box.dialog.show();
   }

   // Puts the prefix in front of every line of the source text.
   private static String indentLines(String source, String prefix) {
      // A prefix goes before the first character and after each newline followed by more text.
      // "a\nb\n" with ">> " gives ">> a\n>> b\n", with nothing after the last newline; an empty
      // source gives "".
      StringBuffer buffer = new StringBuffer();
      int length = source.length();
      boolean lineStart = true;

      for(int i = 0; i < length; ++i) {
         char c = source.charAt(i);
         if(lineStart) {
            buffer.append(prefix);
         }

         buffer.append(c);
         lineStart = c == '\n';
      }

      return buffer.toString();
   }

   public static boolean isEmpty() {
      return message == null;
   }

   public static String getText(boolean formatted) {
      if(isEmpty()) {
         return "";
      } else if(!formatted) {
         return message;
      } else {
         // Output is "[title]" on its own line, then each message line prefixed ">> " for outgoing
         // or "<< " for incoming.
         StringBuffer buffer = new StringBuffer();
         if(title != null) {
            buffer.append('[').append(title).append(']').append('\n');
         }

         if(message != null) {
            buffer.append(indentLines(message, outgoing?">> ":"<< "));
         }

         return buffer.toString();
      }
   }

   public static void showMessage(String title, String text) {
      // A stored message always ends with a newline, so the formatted text ends with one too.
      message = (new StringBuffer()).append(text).append('\n').toString();
      MessageBox.title = title;
      outgoing = true;
   }

   public static void setMessageWithTitle(boolean isOutgoing, String number, String name, String text) {
      message = (new StringBuffer()).append(text).append('\n').toString();
      // The title is the name, a space, then the number.
      title = (new StringBuffer()).append(name).append(' ').append(number).toString();
      outgoing = isOutgoing;
   }

   // Key codes '#', '*', '0', '4', '6' and two device keys map to configured actions.
   private static int mapKeyToCommandId(int keyCode) {
      // Each key's command id is read from a Features setting; a result of 0 means unmapped, which
      // is what isKeyMapped tests.
      int commandId = 0;
      switch(keyCode) {
         case Canvas.KEY_POUND:
            commandId = Features.getInt(82);
            break;
         case Canvas.KEY_STAR:
            commandId = Features.getInt(78);
            break;
         case Canvas.KEY_NUM0:
            commandId = Features.getInt(77);
            break;
         case Canvas.KEY_NUM4:
            commandId = Features.getInt(79);
            break;
         case Canvas.KEY_NUM6:
            commandId = Features.getInt(80);
            break;
         case 1048580:
         case 1048581:
            commandId = Features.getInt(81);
            break;
         default:
            break;
      }

      return commandId;
   }

   public static boolean isKeyMapped(int keyCode) {
      return 0 != mapKeyToCommandId(keyCode);
   }

   public static boolean dispatchKey(Contact target, int keyCode, int keyState) {
      int commandId;
      if((commandId = mapKeyToCommandId(keyCode)) != 0) {
         boolean handled;
         done: {
            // States 2 and 3 only run the hold check. With no timed press the key is consumed;
            // otherwise only action 7 held over 900 ms acts, and other keys return false.
            if(2 == keyState || 3 == keyState) {
               if(lastKeyTime == -1L) {
                  return true;
               }

               // Holding the key of action 7 long enough calls Jimm.exit().
               long elapsed = System.currentTimeMillis() - lastKeyTime;
               // The time is cleared so one hold fires Jimm.exit() once; it needs more than 900 ms
               // since the press.
               if(7 == commandId && elapsed > 900L) {
                  lastKeyTime = -1L;
                  Jimm.exit();
                  handled = true;
                  break done;
               }

               handled = false;
               break done;
            }

            // Any other state counts as a press; for action 7 the time is stored so a later state
            // 2 or 3 can measure the hold.
            if(7 == commandId) {
               lastKeyTime = System.currentTimeMillis();
            }

            // Contact actions 2, 3, 8, 10 and 13 need a target. With a null target they reach the
            // global switch, match nothing there and return false.
            if(target != null) {
               switch(commandId) {
                  case 2:
                     target.openInfo();
                     handled = true;
                     break done;
                  case 3:
                     target.openChat(null);
                     handled = true;
                     break done;
                  case 8:
                     target.openHistory();
                     handled = true;
                     break done;
                  case 10:
                     target.openDetails();
                     handled = true;
                     break done;
                  case 13:
                     target.openStatus();
                     handled = true;
                     break done;
               }
            }

            // Ids 4 and 11 flip a stored boolean setting, save it and refresh the main view.
            // Action 7 is never handled on the press itself.
            switch(commandId) {
               case 4:
                  Features.setBoolean(130, !Features.getBoolean(130));
                  Features.save();
                  ViewManager.getMainView().refreshOptions();
                  ViewManager.showMain();
                  handled = true;
                  break;
               case 5:
                  SettingsScreen.open();
                  handled = true;
                  break;
               case 6:
                  ViewManager.openMenu();
                  handled = true;
                  break;
               case 7:
               default:
                  handled = false;
                  break;
               case 9:
                  Jimm.minimize(true);
                  handled = true;
                  break;
               case 11:
                  boolean enabled = !Features.getBoolean(145);
                  Analytics.setEnabled(enabled);
                  Features.setBoolean(145, enabled);
                  Features.save();
                  ViewManager.getMainView().refreshLayout();
                  handled = true;
                  break;
               case 12:
                  Notifier.toggle(true);
                  handled = true;
                  break;
               case 14:
                  StatusMenu.open();
                  handled = true;
                  break;
               case 15:
                  ModeSwitcher.select((byte)10);
                  handled = true;
                  break;
               case 16:
                  QuickActions.run();
                  handled = true;
            }
         }

         if(handled) {
            return true;
         }
      }

      return false;
   }

   /**
    * Repeats the static initializer: a new instance and no timed hold.
    */
   public static void staticClinitSuperClone() {
      MultiME.classLoaded("mz");
      instance = new MessageBox();
      lastKeyTime = -1L;
   }

   /**
    * Drops the instance, so show and matchesPending need staticClinitSuperClone to run again
    * first.
    */
   public static void staticSuperCleaningRoutine() {
      instance = null;
      message = null;
      title = null;
      outgoing = false;
      lastKeyTime = 0L;
   }
}
