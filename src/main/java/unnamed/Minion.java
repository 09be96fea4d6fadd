/*
 * Scene object with an integer type; taking damage and updating frames both change the frame state
 * it inherits.
 */
package unnamed;

public class Minion extends SceneBase {

   private int type;

   public void setType(int type) {
      this.type = type;
   }

   public int getType() {
      return this.type;
   }

   protected void onHit() {
   }

   protected void takeDamage(int amount) {
      this.setFrame(this.currentIndex, 1);
   }

   public void updateFrames() {
      // Runs the inherited update only when currentId matches group and frameTime is below 60;
      // otherwise nothing happens.
      if (currentId == this.group && frameTime < 60) {
         super.updateFrames();
      }

   }
}
