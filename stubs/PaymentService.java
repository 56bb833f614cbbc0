// Stand-in for the SMS billing SDK, which is not rebuilt: it sends no message and answers unpaid
// unless a test's own call to answerPaid has set the answer.
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class PaymentService {
   private static boolean paid;
   public static int requests;
   public static final Hashtable recorded = new Hashtable();

   public static final void answerPaid(boolean answer) {
      paid = answer;
   }

   public static final boolean pay(MIDlet midlet, Display display, String text, String serviceId, String gameId, String itemId, String channel, int fee) {
      ++requests;
      return paid;
   }

   public static final void recordPurchase(String itemId, int count) {
      recorded.put(itemId, new Integer(count));
   }
}
