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

    /**
     * Always holds exactly one player. The repeat-count argument is overwritten with 1.
     */
    public SoundPlayer(byte[] paramArrayOfByte, String paramString, int paramInt)
    {
        this.players = new Player[1];
        this.volumeControls = new VolumeControl[1];
        this.repeatCounts = new int[1];

        paramInt = 1;
        this.repeatCounts[0] = paramInt;

        this.players[0] = createPlayer(paramArrayOfByte, paramString);
        

            // Volume is set only when the player was created and offers a VolumeControl; otherwise
            // the sound plays at the device default.
            if (this.volumeControls[0] == null && this.players[0] != null) {
                this.volumeControls[0] = ((VolumeControl)this.players[0].getControl("VolumeControl"));
            }

            if (this.volumeControls[0] != null)
            {
                this.volumeControls[0].setLevel(this.volume);
            }
    }

    /**
     * Realizes and prefetches up front so playback starts without delay. Any failure is swallowed:
     * either null or a partly prepared player is returned.
     */
    private static Player createPlayer(byte[] paramArrayOfByte, String paramString)
    {
        Player localPlayer = null;
        try
        {
            ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(paramArrayOfByte);

            localPlayer = Manager.createPlayer(localByteArrayInputStream, paramString);
            localPlayer.realize();
            localPlayer.prefetch();
        }
        catch (Exception localException)
        {
        }return localPlayer;
    }

    public final void onPlayback(int paramInt1, int paramInt2, boolean paramBoolean)
    {
    }

    /**
     * Stops every non-null player; the first exception ends the loop and is ignored.
     */
    public final void stop2()
    {
        try
        {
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
