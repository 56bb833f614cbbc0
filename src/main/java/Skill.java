/**
 * unlocked only ever turns on, and resetGame gets fresh skills with each new Actor.
 */
public final class Skill {
   public boolean unlocked;

   public final void unlock() {
      this.unlocked = true;
   }
}
