/*
 * Reads four settings from the MIDlet's application properties (JAD or manifest attributes). Each
 * getter returns the attribute's value, or a fixed default when the attribute is absent or empty.
 */
import javax.microedition.midlet.MIDlet;

public final class AppProperties {
   /**
    * Must be non-null, since every getter calls it without a check.
    */
   private MIDlet midlet;

   public AppProperties(MIDlet midlet) {
      this.midlet = midlet;
   }

   public final String getChannelFirst() {
      String value;
      // A null (undefined) and an empty attribute both count as unset, so a key present with no
      // value still yields the default.
      if ((value = this.midlet.getAppProperty("SINA_CHANNEL_1ST")) != null && !value.equals("")) {
         return value;
      } else {
         // Only the first channel has a non-zero default; the other three getters fall back to
         // "0".
         return "60300";
      }
   }

   public final String getChannelSecond() {
      String value;
      if ((value = this.midlet.getAppProperty("SINA_CHANNEL_2ND")) != null && !value.equals("")) {
         return value;
      } else {
         return "0";
      }
   }

   public final String getChannelInt() {
      String value;
      if ((value = this.midlet.getAppProperty("SINA_CHANNEL_INT")) != null && !value.equals("")) {
         return value;
      } else {
         return "0";
      }
   }

   public final String getReserve() {
      String value;
      if ((value = this.midlet.getAppProperty("SINA_RESERVE")) != null && !value.equals("")) {
         return value;
      } else {
         return "0";
      }
   }
}
