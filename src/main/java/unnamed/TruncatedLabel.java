/*
 * Keeps label text with a cached one-line short form of at most 23 characters.
 */
package unnamed;

import multime.MultiME;

public final class TruncatedLabel {

   public byte priority;
   public String note;
   public String text;
   public String hint;
   private String shortText;

   static {
      MultiME.classLoaded("na");
   }

   /**
    * Built once, then reused: text over 20 characters keeps its first 20 plus "...", so 25
    * characters give 23, and line breaks become spaces.
    */
   public final String getShortText() {
      if(this.shortText != null) {
         return this.shortText;
      } else {
         this.shortText = this.text;
         if(this.text.length() > 20) {
            this.shortText = (new StringBuffer()).append(this.text.substring(0, 20)).append("...").toString();
         }

         this.shortText = this.shortText.replace('\n', ' ').replace('\r', ' ');
         return this.shortText;
      }
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("na");
   }

   public static void staticSuperCleaningRoutine() {}
}
