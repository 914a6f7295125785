import javax.microedition.media.Manager;

/**
 * The music channel: one MIDI track from the resources at a time. A phone without sound stays
 * silent; the media exceptions are caught.
 */
public final class AudioControl {
    public javax.microedition.media.Player player;
    public int track;
    public int loops;

    /**
     * Sets up the music channel before anything plays.
     */
    public static final void init(int track) {
        if (DisplayCanvas.music == null) {
            DisplayCanvas.music = new AudioControl();
            DisplayCanvas.music.track = track;
        }
    }

    /**
     * Starts the track /track.mid when sound is on; loops -1 plays it endlessly.
     */
    public final void play(int track, int loops) {
        this.track = track;
        this.loops = loops;
        if (!DisplayCanvas.soundOn) {
            return;
        }
        stop();
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream("/" + track + ".mid"), "audio/midi");
            player.realize();
            player.setLoopCount(loops);
            player.start();
        } catch (Exception e) {
            System.out.println("music off: " + e);
            player = null;
        }
    }

    public final void resume() {
        play(track, loops);
    }

    public static final void stop() {
        AudioControl music = DisplayCanvas.music;
        if (music == null || music.player == null) {
            return;
        }
        try {
            music.player.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        music.player = null;
    }
}
