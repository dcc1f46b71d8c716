/*
 * Plays looping MIDI tracks from the application's resources through one MMAPI Player held in
 * player: tracks 0 and 2 map to mainmenu.mid and 1 to fight.mid. play resumes the loaded track
 * when it is asked for again or for -1, and otherwise stops and closes the old player before
 * loading the new one; preload loads without starting. Media errors are swallowed, and only play
 * checks GameScreen.soundEnabled.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class MusicPlayer {
   static MusicPlayer instance = null;
   GameCanvas canvas; //game canvas
   Player player = null; //media player
   /**
    * Stays -1 until play first loads a track; preload does not set it.
    */
   int currentTrack = -1; //active track number to play

   /** Retrieve the singleton. */
   public static MusicPlayer getInstance(GameCanvas canvasSet) {
      if (instance != null) {
         return instance;
      }

      instance = new MusicPlayer(canvasSet);
      return instance;
   }

   public void preload(int track) {
      String filename = "";
      switch (track) {
         case 0:
            filename = "/mainmenu.mid";
            break;
         case 1:
            filename = "/fight.mid";
            break;
         case 2:
            filename = "/mainmenu.mid";
            break;
      }

      // With a player already held, createPlayer returns it, so preload then only reapplies
      // looping and prefetch to that track.
      player = createPlayer(filename);

      if (player != null) {
         // A loop count of -1 makes the track repeat until stopped.
         player.setLoopCount( -1);
         try {
            player.realize();
            player.prefetch();
         }
         catch (MediaException e) {}
      }
   }

   /**
    * Builds a player only when none is held, closing the resource stream on both paths; a creation
    * failure returns null.
    */
   Player createPlayer(String filename) {
      Player pl = null;

      if (player == null) {
         InputStream stream = canvas.midlet.getClass().getResourceAsStream(filename);
         try {
            pl = Manager.createPlayer(stream, "audio/midi");
            stream.close();
         }
         catch (Exception e) {
            try {
               stream.close();
            }
            catch (Exception closeError) {}
            return pl;
         }
         return pl;
      }

      return player;
   }

   /**
    * Constructor.
    */
   public MusicPlayer(GameCanvas canvasSet) {
      canvas = canvasSet;
   }

   public void start() {
      if (player == null) {
         return;
      }

      try {
         player.start();
      }
      catch (MediaException e) {}
   }

   public void stop() {
      if (player == null) {
         return;
      }
      
      try {
         player.stop();
      }
      catch (MediaException e) {}
   }

   public void play(int track) {
      if (!GameScreen.soundEnabled) {
         return;
      }

      try {
         // play(1) while track 1 is loaded just restarts it; play(-1) before any track defaults to
         // track 1; play(0) then replaces it.
         if ((track == -1 || track == currentTrack) && currentTrack != -1) {
            player.start();
         } else {
            // The old player is stopped and closed before the replacement is created, and is
            // dropped, so a failed replacement leaves no closed player behind.
            if (player != null) {
               player.stop();
               player.close();
               player = null;
            }
            
            if (track != -1) {
               currentTrack = track;
            }
            else {
               currentTrack = 1;
               track = currentTrack;
            }

            String filename = "";
            switch (track) {
               case 0:
                  filename = "/mainmenu.mid";
                  break;
               case 1:
                  filename = "/fight.mid";
                  break;
               case 2:
                  filename = "/mainmenu.mid";
                  break;
            }

            // The old player is dropped above, so createPlayer loads the new track and closes its
            // stream, also when loading fails.
            player = createPlayer(filename);
            if (player != null) {
               player.setLoopCount(-1);
               player.realize();
               player.prefetch();
            }
            // If loading failed, player is null here, and the resulting exception ends play in the
            // catch below with currentTrack already changed.
            player.start();
         }
      } catch (Exception e) {}
   }
}
