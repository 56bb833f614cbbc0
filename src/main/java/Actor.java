/**
 * Holds one actor's mutable state in public fields. params slots 8 and 9 are the pixel position
 * that GameConstants moves and draws, and itemTimes holds seven tick countdowns. useItem finds the
 * held stack in MenuScreen.loadedItems by the decimal string of the item's packed id. It spends
 * one from values[2] and removes the stack at zero. It then starts a 200-tick timer, which
 * updatePlay lowers by one each frame.
 */
public final class Actor {
   public int[] params = new int[10];
   public short[] stats = new short[]{0, 0, 100, 100, 100, 100};
   public int flags;
   public short action;
   public int energy;
   public Skill[] skills = new Skill[]{new Skill(), new Skill(), new Skill(), new Skill()};
   public int[] itemTimes = new int[7];

   public final void setFlag(int flag) {
      this.flags |= flag;
   }

   public final void clearFlag(int flag) {
      this.flags &= ~flag;
   }

   public final void setAction(short action) {
      this.action = action;
   }

   public final void addEnergy(int amount) {
      this.energy += amount;
      GameConstants.popups.addElement(new ScorePopup(0, amount, 0, 0));
   }

   public final boolean addItem(Item item, boolean toBag) {
      return toBag ? MenuScreen.addItemCount(item, 1) : MenuScreen.cacheItem(item);
   }

   public final void useItem(Item item) {
      String key = String.valueOf(item.getId());
      Item held = (Item)MenuScreen.loadedItems.get(key);
      if (held != null) {
         if (--held.values[2] <= 0) {
            MenuScreen.loadedItems.remove(key);
         }

         this.itemTimes[item.values[1]] = 200;
      }
   }
}
