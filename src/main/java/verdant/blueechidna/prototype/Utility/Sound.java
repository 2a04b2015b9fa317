package verdant.blueechidna.prototype.Utility;

import android.content.Context;
import android.media.MediaPlayer;

public class Sound {

    /**
     * Plays a raw resource once; the player is released when it finishes. Nothing is played when
     * the resource can't be opened.
     */
    public static void play(Context context, int rawResId) {
        MediaPlayer player = MediaPlayer.create(context, rawResId);
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }
}
