// Stand-in for the SMS billing SDK's device values: the device's own microedition.* properties.
import javax.microedition.midlet.MIDlet;

public final class DeviceInfo {
   public DeviceInfo(MIDlet midlet) {
   }

   public final int getUnitMode() {
      return 0;
   }

   public final String getFirstValue() {
      return System.getProperty("microedition.platform");
   }

   public final String getSecondValue() {
      return System.getProperty("microedition.configuration");
   }

   public final String getThirdValue() {
      return System.getProperty("microedition.profiles");
   }

   public final String getFourthValue() {
      return System.getProperty("microedition.locale");
   }

   public final String getFifthValue() {
      return System.getProperty("microedition.encoding");
   }
}
