/**
 * values holds kind, id and a count at index 2. matches compares only kind and id, ignoring the
 * count. getId puts kind in the high 16 bits, so kind 2 and id 5 give 131077.
 */
public final class Item {
   public short[] values = new short[3];

   public static final Item create(short kind, short id) {
      Item item = new Item();
      item.values[0] = kind;
      item.values[1] = id;
      return item;
   }

   public static final boolean matches(Item a, Item b) {
      return a.values[0] == b.values[0] && a.values[1] == b.values[1];
   }

   public final int getId() {
      return this.values[0] << 16 | this.values[1];
   }
}
