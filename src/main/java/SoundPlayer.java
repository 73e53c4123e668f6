/*
 * Builds one MIDP media Player from in-memory sound data, realized and prefetched up front, and
 * sets its volume to 30 through its VolumeControl when one is available. The arrays always hold
 * exactly one slot. stop halts that player and ignores any exception it throws.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

final class SoundPlayer
{
    private static boolean loaded = false;
    private Player[] players = null;
    private VolumeControl[] volumeControls;
    private int volume = 30;
    private int[] repeatCounts;

    public SoundPlayer(byte[] data, String contentType, int repeatCount)
    {
        this.players = new Player[1];
        this.volumeControls = new VolumeControl[1];
        this.repeatCounts = new int[1];

        // The repeat count passed in is replaced, and 1 is always stored.
        repeatCount = 1;
        this.repeatCounts[0] = repeatCount;

        this.players[0] = createPlayer(data, contentType);
        

            // The volume control is only looked up when a player was created, because createPlayer
            // returns null after any exception.
            if (this.volumeControls[0] == null && this.players[0] != null) {
                this.volumeControls[0] = ((VolumeControl)this.players[0].getControl("VolumeControl"));
            }

            if (this.volumeControls[0] != null)
            {
                this.volumeControls[0].setLevel(this.volume);
            }
    }

    private static Player createPlayer(byte[] data, String contentType)
    {
        Player player = null;
        try
        {
            ByteArrayInputStream stream = new ByteArrayInputStream(data);

            player = Manager.createPlayer(stream, contentType);
            // realize followed by prefetch gets the player ready before any later start.
            player.realize();
            player.prefetch();
        }
        catch (Exception localException)
        {
        }return player;
    }

    public final void onPlayback(int paramInt1, int paramInt2, boolean paramBoolean)
    {
    }

    public final void stop()
    {
        try
        {
            // Null slots are skipped, and exceptions from stopping are swallowed.
            for (int i = 0; i < this.players.length; i++)
            {
                if (this.players[i] != null) {
                    this.players[i].stop();
                }
            }
        }
        catch (Exception localException) {
        }
    }
}
