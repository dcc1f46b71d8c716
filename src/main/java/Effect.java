/**
 * Holds one effect's owner, level, damage and target with a countdown: tickLifetime lowers a
 * positive lifetime by one per call and sets phase 2 at zero, kill sets it at once, and a negative
 * lifetime never expires by itself.
 */
public class Effect {
   //info
   GameScreen game;
   int ownerId;
   int level;
   int damage;
   ActorUtil target;
   
   //timer params
   int lifetime = -1;
   int maxLifetime = -1;
   
   //phase: 2 = expired
   int phase = 0;
   
   Effect(GameScreen game, int ownerId, int level, int damage, ActorUtil target, int lifetime, int maxLifetime) {
      this.game = game;
      this.ownerId = ownerId;
      this.level = level;
      this.damage = damage;
      this.target = target;
      this.lifetime = lifetime;
      this.maxLifetime = maxLifetime;

      this.phase = 0;
   }
   
   //count down the lifetime and expire at zero
   void tickLifetime() {
      if (phase == 2) {
         return;
      }
      
      if (lifetime > 0) {
         lifetime--;
      }
      
      if (lifetime == 0) {
         phase = 2;
      }
   }
   
   void kill() {
      phase = 2;
   }
   
}
