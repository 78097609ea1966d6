/*
 * Browses a file system one directory at a time and reports a chosen file or directory to its
 * listener. navigateTo records the target in pendingPath and starts a thread running run(). run()
 * lists that directory, swaps in the new entries and clears pendingPath so the next navigation can
 * start. The list screen pulls the item count, row height and painting from here, and builds its
 * action menu from the selected entry. directoryMode decides both what the listing includes and
 * which entries may be picked.
 */
package unnamed;

import multime.MultiME;

public final class FileBrowser extends ListScreen implements MenuListener, Runnable {

   private final PngSmileSource folderIcon = PngSmileSource.load("/fs.png");
   /**
    * When true, directories are the pickable entries; when false, files are.
    */
   private boolean directoryMode;
   private ItemList entries;
   private String currentPath;
   /**
    * Path of the load in progress, or null when idle; navigateTo ignores requests while it is set.
    */
   private String pendingPath;
   private ItemHandler menu;
   public FileSelectionListener listener;

   static {
      MultiME.classLoaded("nc");
   }

   private ImageFrame[] makeIcons(int type) {
      return new ImageFrame[]{this.folderIcon.getFrame(type)};
   }

   public FileBrowser(boolean directoryMode) {
      super(null);
      this.entries = new ItemList();
      this.pendingPath = null;
      this.menu = new ItemHandler();
      this.setIcons(this.makeIcons(0));
      this.directoryMode = directoryMode;
   }

   public final void goHome() {
      if(FileSystem.isAvailable()) {
         this.navigateTo("/");
         this.show();
      }

   }

   public final void run() {
      String path = this.pendingPath;

      try {
         ItemList loaded = new ItemList();
         loaded.addAll(FileSystem.getInstance().list(path, this.directoryMode));
         this.beginUpdate();
         // Selection returns to the first row before the list is swapped, so the index stays in
         // range for a shorter listing.
         this.setSelectedIndex(0);
         this.entries = loaded;
         this.currentPath = path;
         this.refreshTitle();
         this.endUpdate();
      } catch (NetworkException e) {
         NetworkException.report(e);
      } catch (Exception e) {
         e.printStackTrace();
         NetworkException.report(new NetworkException(191, 2));
      }

      // Cleared after success and after a caught exception alike, so a failed load does not block
      // later navigation.
      this.pendingPath = null;
   }

   // Loads the directory on a background thread unless a load is already running.
   private void navigateTo(String path) {
      if(this.pendingPath == null) {
         this.pendingPath = path;
         (new Thread(this)).start();
      }

   }

   protected final void openSelectedEntry() {
      if(0 != this.entries.items.size()) {
         FileEntry entry;
         if((entry = this.selectedEntry()).isParent()) {
            // currentPath ends with a slash, so the search starts before it: "/a/b/" finds slash 2
            // and gives "/a/", "/a/" finds 0 and gives "/", and "/" finds -1 and keeps "/".
            int slash = this.currentPath.lastIndexOf('/', this.currentPath.length() - 2);
            String parentPath = "/";
            if(slash != -1) {
               parentPath = this.currentPath.substring(0, slash + 1);
            }

            this.navigateTo(parentPath);
         } else if(entry.isDirectory()) {
            this.navigateTo((new StringBuffer()).append(this.currentPath).append(entry.name).toString());
         } else {
            this.listener.onFileSelected((new StringBuffer()).append(this.currentPath).append(entry.name).toString());
         }

      }
   }

   private void refreshTitle() {
      this.setCaption(0 < this.entries.items.size()?this.selectedEntry().name:"");
   }

   /**
    * Rebuilds the shared menu on each call. Action 2 opens a directory, and action 1 picks the
    * entry when its kind matches directoryMode and it is not the parent entry. -10002 is always
    * added.
    */
   protected final ItemHandler buildMenu() {
      this.menu.clear();
      if(0 < this.entries.items.size()) {
         FileEntry entry;
         if((entry = this.selectedEntry()).isDirectory()) {
            this.menu.addAction("F1", 2);
         }

         boolean selectable = this.directoryMode?entry.isDirectory():!entry.isDirectory();
         if(selectable && !entry.isParent()) {
            this.menu.addAction("j2", 1);
         }
      }

      this.menu.addAction("q", -10002);
      this.menu.setListener(this);
      return this.menu;
   }

   private FileEntry selectedEntry() {
      return (FileEntry)this.entries.get(this.getSelectedIndex());
   }

   protected final void onShow() {
      this.refreshTitle();
   }

   protected final void onHide() {
      Analytics.logEvent("g1", "F1", "q");
   }

   public final void onMenuSelected(ItemHandler handler, int idx) {
      switch(idx) {
         case -10002:
            ViewManager.showMain();
            return;
         case 1:
            FileEntry entry;
            if((entry = this.selectedEntry()) == null) {
               return;
            }

            if(entry.isDirectory()) {
               this.listener.onDirectorySelected(entry.getPath());
               return;
            }

            this.listener.onFileSelected(entry.getPath());
            return;
         case 2:
            // Returns to the list first, then opens the entry as activating its row would.
            this.returnToList();
            this.openSelectedEntry();
         default:
      }
   }

   protected final int getItemCount() {
      return this.entries.items.size();
   }

   protected final int getItemHeight(int idx) {
      // A row is as tall as the icon or the font plus one pixel, whichever is larger.
      return Math.max(this.folderIcon.getHeight(), this.getFont().getHeight() + 1);
   }

   protected final void paintItem(Graphics g, int i, int x, int y, int w) {
      g.setStyle((byte)1);
      g.setFont(this.getFont());
      FileEntry entry = (FileEntry)this.entries.get(i);
      boolean useFolderIcon = entry.isDirectory() || entry.isParent();

      g.drawItem(this.makeIcons(useFolderIcon?0:1), entry.name, null, 2, x, y - 2, w - x);
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("nc");
   }

   public static void staticSuperCleaningRoutine() {}
}
