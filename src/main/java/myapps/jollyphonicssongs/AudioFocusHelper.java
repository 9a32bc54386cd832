/*
 * Wraps the system audio manager so one media player can take and give up music focus, and reacts
 * to focus changes by starting, pausing or releasing that player. Owners detach the player by
 * setting mp to null; every branch checks for null first.
 */
package myapps.jollyphonicssongs;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
	AudioManager myAudioManager;
	MediaPlayer mp;
	public AudioFocusHelper(Context context, MediaPlayer mp) {
		myAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		this.mp = mp;
	}
	public boolean requestFocus() {
		// True only when the manager grants lasting focus on the music stream.
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
		myAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
		AudioManager.AUDIOFOCUS_GAIN);
	}
	public boolean abandonFocus() {
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
		myAudioManager.abandonAudioFocus(this);
	}
	@Override
	public void onAudioFocusChange(int focusChange) {
	switch (focusChange) {
	
	case AudioManager.AUDIOFOCUS_GAIN:
		// Regained focus restarts playback only while exit is 0, so leaving the song screen keeps
		// it silent.
		if(mp!=null && MainActivity.exit==0)
			mp.start();
		break;
	case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
		if(mp!=null)
			mp.start();
		break;
	case AudioManager.AUDIOFOCUS_LOSS:
		if(mp!=null){
		if(mp.isPlaying()){	
			mp.pause();
			mp.release();
			}
		}
		if(mp!=null){
			mp.release();
		}
		myAudioManager.abandonAudioFocus(this);
		break;
	case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
		// A short loss only pauses, keeping the player intact for a later gain.
		if(mp!=null && mp.isPlaying())
			mp.pause();
		break;
	}
	}
}
