/*
 * Holds the beat sounds as raw resource ids; a caller loads an entry into its own SoundPool to get
 * a playable id.
 */
package wwb.xuanqu.singleversion.views;

import android.content.Context;
import android.media.SoundPool;

import wwb.xuanqu.singleversion.R;

/**
 * 节拍声音，ticks[0]为节拍器和预备拍的嘀嗒声
 */
public class TicksView {

    public static final Tick[] ticks = {new Tick(R.raw.tick)};

    public static class Tick {
        private final int soundResId;

        private Tick(int soundResId) {
            this.soundResId = soundResId;
        }

        /**
         * Loads the sound into the pool and returns the id that SoundPool.play takes. Loading is
         * asynchronous, so a play right after this may be silent.
         */
        public int getSoundId(Context context, SoundPool soundPool) {
            // Each call loads the sample again and returns a new id, so loading once and keeping
            // the id avoids duplicate samples in the pool.
            return soundPool.load(context, soundResId, 1);
        }
    }
}
