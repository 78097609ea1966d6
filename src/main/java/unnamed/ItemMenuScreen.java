/*
 * Drives group and contact menus for a contact list held by a ConnectionListener. The Group
 * constructor builds a menu of group actions. onMenuSelected opens a contact form, deletes the
 * group or shows a name dialog, and commandAction applies that dialog's text as a new group or a
 * rename, choosing by the menu's selected id. The Contact constructor serves showRenameContact and
 * showPicker instead; the picker menu moves the contact to another group. Whether target is set
 * decides which dialog commandAction reads.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import multime.MultiME;

public final class ItemMenuScreen implements MenuListener, CommandListener {

   private InputDialog contactNameDialog;
   private Contact target;
   private InputDialog groupNameDialog;
   private ConnectionListener owner;
   private Group item;
   private ItemHandler pickerMenu;
   public ItemHandler menu;

   static {
      MultiME.classLoaded("nb");
   }

   public ItemMenuScreen(ConnectionListener owner) {
      this(owner, (Group)null);
   }

   /**
    * A null group stands for the list root. Ids 1 and 2 open a contact form, offered for the root
    * or groups with flag 4. Id 3 creates a group, 4 renames one with flag 2, and 5 deletes an
    * empty group with flag 1.
    */
   public ItemMenuScreen(ConnectionListener owner, Group item) {
      this.menu = new ItemHandler();
      if(item == null || item.hasFlag((byte)4)) {
         this.menu.addItem("b", 1);
         this.menu.addItem("i2", 2);
      }

      this.menu.addItem("a", 3);
      if(item != null) {
         if(item.hasFlag((byte)2)) {
            this.menu.addItem("82", 4);
         }

         if(item.contacts.size() == 0 && item.hasFlag((byte)1)) {
            this.menu.addItem("_0", 5);
         }
      }

      this.menu.setListener(this);
      this.owner = owner;
      this.item = item;
   }

   /**
    * Builds no menu. commandAction sends events to contactNameDialog whenever target is set, so
    * this form must go through showRenameContact.
    */
   public ItemMenuScreen(ConnectionListener owner, Contact target) {
      this.owner = owner;
      this.target = target;
   }

   public final void showRenameContact() {
      this.contactNameDialog = new InputDialog("72", 64);
      this.contactNameDialog.setText(this.target.getName());
      this.contactNameDialog.listener = this;
      this.contactNameDialog.show();
   }

   /**
    * Lists every group with flag 4 except the contact's current one. Each item's id is its group
    * id, so onMenuSelected receives the group to move to.
    */
   public final void showPicker() {
      Vector groups = this.owner.groups;
      Group currentGroup = this.target.getGroup();
      this.pickerMenu = new ItemHandler();

      for(int i = 0; i < groups.size(); ++i) {
         Group group;
         if(currentGroup != (group = (Group)groups.elementAt(i)) && group.hasFlag((byte)4)) {
            this.pickerMenu.addIconItem(group.name, null, group.id);
         }
      }

      this.pickerMenu.setListener(this);
      this.pickerMenu.show();
   }

   public final void onMenuSelected(ItemHandler handler, int idx) {
      // The picker is told apart from the main menu by identity, since its group ids could equal
      // action ids.
      if(this.pickerMenu == handler) {
         this.pickerMenu = null;
         this.owner.moveContact(this.target, this.owner.getGroupById(idx));
         ViewManager.showMain();
      } else {
         switch(idx) {
            case 1: {
               ContactForm form;
               (form = new ContactForm(this.owner, (byte)1)).setGroup(this.item);
               form.open();
               return;
            }
            case 2: {
               ContactForm form;
               (form = new ContactForm(this.owner, (byte)0)).setGroup(this.item);
               form.open();
               return;
            }
            case 3:
               this.showInputDialog("a", null);
               return;
            case 4:
               this.showInputDialog("82", this.item.name);
               this.groupNameDialog.show();
               return;
            case 5:
               // The group is removed from the owner's list first, then the main view is updated
               // and the groups are saved.
               this.owner.groups.removeElement(this.item);
               ViewManager.getMainView().updateGroup(this.item, false);
               this.owner.saveGroups();
               ViewManager.showMain();
            default:
         }
      }
   }

   private void showInputDialog(String title, String initialText) {
      this.groupNameDialog = new InputDialog("F0", 16);
      this.groupNameDialog.setTitle(TextUtil.localize(title));
      this.groupNameDialog.setText(initialText);
      this.groupNameDialog.listener = this;
      this.groupNameDialog.show();
   }

   public final void commandAction(Command command, Displayable displayable) {
      if(!MultiME.previewCommandAction(this, command, displayable)) {
         if(this.target != null) {
            if(this.contactNameDialog.isOkCommand(command)) {
               this.owner.renameContact(this.target, this.contactNameDialog.getText());
               ViewManager.showMain();
               this.contactNameDialog.setText(null);
            }

         } else {
            if(!this.groupNameDialog.isOkCommand(command)) {
               return;
            }

            String text = this.groupNameDialog.getText();
            // The name lookup runs before the empty check, but an empty name only closes the
            // dialog.
            boolean exists = null != this.owner.getGroupByName(text);
            if(0 == text.length()) {
               ViewManager.showMain();
               return;
            }

            // The main menu's selected id tells create (3) from rename (4). A name already in use
            // returns without closing the dialog, so the user can edit it.
            switch(this.menu.getSelectedId()) {
               case 3:
                  if(exists) {
                     return;
                  }

                  this.owner.addGroup(this.owner.createGroup(text));
                  ViewManager.showMain();
                  return;
               case 4:
                  // Renaming to the current name closes the dialog without calling renameGroup.
                  if(this.item.name.equals(text)) {
                     ViewManager.showMain();
                     return;
                  }

                  if(exists) {
                     return;
                  }

                  this.owner.renameGroup(this.item, text);
                  ViewManager.showMain();
              default:
            }
         }
      }
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("nb");
   }

   public static void staticSuperCleaningRoutine() {}
}
