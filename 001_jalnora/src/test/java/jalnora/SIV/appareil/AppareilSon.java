package jalnora.SIV.appareil;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The device's sound output: a sound started plays for its length in real time. Robolectric's player
 * ends a sound only when the main looper runs, which never happens while the UI thread itself waits
 * for the sound to end (clsUtils.Initialise_Son before the next sound).
 */
@Implements(MediaPlayer.class)
public class AppareilSon extends ShadowMediaPlayer
{
    private long m_lngDebut;

    @Implementation
    @Override
    protected void start()
    {
        m_lngDebut = System.currentTimeMillis();
        super.start();
    }

    @Implementation
    @Override
    protected boolean isPlaying()
    {
        return super.isPlaying() && System.currentTimeMillis() - m_lngDebut < getDurationRaw();
    }
}
