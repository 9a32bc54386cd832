/*
 * Plays the phonics songs one at a time, showing each song's picture, with next and previous
 * buttons and pause, loop and shuffle toggles. onCreate builds the Rhyme list from three parallel
 * static arrays, and the static index current, also set by PlayListActivity, picks the song. Each
 * change of track releases the old MediaPlayer, creates a new one with its completion listener and
 * a new AudioFocusHelper, then starts it only if not paused and focus is granted. Back and home
 * release the player, reset the toggles and drop focus.
 */
package myapps.jollyphonicssongs;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Collections;

public class MainActivity extends Activity implements OnCompletionListener{
	MediaPlayer mediaPlayer; 
	AudioFocusHelper afh;
	PlayListActivity pl;
	ImageButton button,button1; 
	ImageView image;
	/**
	 * rhymes is the play order, possibly shuffled; unshuffled keeps the built order for restoring
	 * it.
	 */
	static ArrayList<Rhyme> rhymes = new ArrayList<Rhyme>(100);
	static ArrayList<Rhyme> unshuffled;
	/**
	 * Set to 1 on leaving through home or the playlist's back, and to 0 when the playlist screen
	 * is created.
	 */
	static int exit=0;
	/**
	 * The picture, audio and title arrays are parallel: index i in each describes the same song,
	 * so they must keep the same length and order.
	 */
	static int rhymeList[]={
								R.drawable.s,
								R.drawable.a,
								R.drawable.t,
								R.drawable.i,
								R.drawable.p,
								R.drawable.n,
								R.drawable.ck,
								R.drawable.e,
								R.drawable.h,
								R.drawable.r,
								R.drawable.m,
								R.drawable.d,
								R.drawable.g,
								R.drawable.o,
								R.drawable.u,
								R.drawable.l,
								R.drawable.f,
								R.drawable.b,
								R.drawable.ai,
								R.drawable.j,
								R.drawable.oa,
								R.drawable.ie,
								R.drawable.eeor,
								R.drawable.z,
								R.drawable.w,
								R.drawable.ng,
								R.drawable.v,
								R.drawable.oo,
								R.drawable.y,
								R.drawable.x,
								R.drawable.ch,
								R.drawable.sh,
								R.drawable.th,
								R.drawable.qu,
								R.drawable.ou,
								R.drawable.oi,
								R.drawable.ue,
								R.drawable.er,
								R.drawable.ar,
	    }; 
	static int rhymeAudio[]={
								R.raw.s,
								R.raw.a,
								R.raw.t,
								R.raw.i,
								R.raw.p,
								R.raw.n,
								R.raw.ck,
								R.raw.e,
								R.raw.h,
								R.raw.r,
								R.raw.m,
								R.raw.d,
								R.raw.g,
								R.raw.o,
								R.raw.u,
								R.raw.l,
								R.raw.f,
								R.raw.b,
								R.raw.ai,
								R.raw.j,
								R.raw.oa,
								R.raw.ie,
								R.raw.eeor,
								R.raw.z,
								R.raw.w,
								R.raw.ng,
								R.raw.v,
								R.raw.oo,
								R.raw.y,
								R.raw.x,
								R.raw.ch,
								R.raw.sh,
								R.raw.th,
								R.raw.qu,
								R.raw.ou,
								R.raw.oi,
								R.raw.ue,
								R.raw.er,
								R.raw.ar,
	    }; 
	/**
	 * Titles must also match the playlist button texts, since PlayListActivity finds songs by
	 * them.
	 */
	static String rhymeTitle[]={
		"S",
		"A",
		"T",
		"I",
		"P",
		"N",
		"CK",
		"E",
		"H",
		"R",
		"M",
		"D",
		"G",
		"O",
		"U",
		"L",
		"F",
		"B",
		"AI",
		"J",
		"OA",
		"IE",
		"EE OR",
		"Z",
		"W",
		"NG",
		"V",
		"OO",
		"Y",
		"X",
		"CH",
		"SH",
		"TH",
		"QU",
		"OU",
		"OI",
		"UE",
		"ER",
		"AR",
    };
	
	/**
	 * Index into rhymes; callers set it one below the wanted song, because the next click
	 * increments before playing.
	 */
	static int current=0;
	static boolean loop=false,shuffle=false,pause=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nursery_rhymes);
		// Clearing first keeps a repeated onCreate from appending the songs twice.
		rhymes.clear();
		for(int i=0;i<rhymeList.length;i++){
			rhymes.add(new Rhyme(rhymeList[i],rhymeAudio[i],rhymeTitle[i]));
		}
		unshuffled=new ArrayList<Rhyme>(rhymes);
		mediaPlayer = MediaPlayer.create(getBaseContext(), rhymes.get((current+1)%rhymeList.length).rhymeAudio); 
		mediaPlayer.setOnCompletionListener(this);
		addListenerOnButton();
		ImageButton button = (ImageButton) findViewById(R.id.btnNext);
 		// The simulated click releases the player made above and plays the chosen song: picking
 		// "P" (index 4) sets current to 3, and this click moves it to 4.
 		button.performClick();
 		pl=new PlayListActivity(mediaPlayer, afh);
	}

	public void addListenerOnButton() {
		image = (ImageView) findViewById(R.id.image1);
		button = (ImageButton) findViewById(R.id.btnNext);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Wraps past the end: with 39 songs, 38 becomes 0.
				current++;
				current=current%rhymeList.length;
				image.setImageResource(rhymes.get(current).rhymePic);
				try{
					if (mediaPlayer != null && mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
					}
					if (mediaPlayer != null) {
						mediaPlayer.release();
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
				// Detaches the released player from the old helper so a late focus callback cannot
				// touch it.
				if(afh!=null)
					afh.mp=null;
				mediaPlayer = MediaPlayer.create(getBaseContext(), rhymes.get(current).rhymeAudio); 
				mediaPlayer.setLooping(loop);
				// On completion the song repeats if looping, else the next click is simulated, so
				// play runs on through the list.
				mediaPlayer.setOnCompletionListener(new OnCompletionListener(){
					@Override
					public void onCompletion(MediaPlayer player) {			
					if(loop){
							player.start();
					}
					else{
						button = (ImageButton) findViewById(R.id.btnNext);
						button.performClick();	
					}
                	
				}});
				// A new helper per player, because each helper holds the player it controls.
				afh=new AudioFocusHelper(getBaseContext(), mediaPlayer);
				pl=new PlayListActivity(mediaPlayer, afh);
				// While paused, the new song is loaded and shown but waits until the pause toggle
				// is cleared.
				if(!pause){
					if (afh.requestFocus()) {
					// start audio playback
					mediaPlayer.start();
					}
				}
			}
		});
		button = (ImageButton) findViewById(R.id.btnPrevious);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(current==0){
					// Wraps backwards: from 0 to the last index, 38.
					current=rhymeList.length-1;
				}
				else{
					current--;
				}
				// Any failure in these steps is printed and the remaining steps are skipped.
				try{
					if (mediaPlayer != null && mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
					}
					if (mediaPlayer != null) {
						mediaPlayer.release();
					}
					if(afh!=null)
						afh.mp=null;
					image.setImageResource(rhymes.get(current).rhymePic);
					mediaPlayer = MediaPlayer.create(getBaseContext(), rhymes.get(current).rhymeAudio); 
					mediaPlayer.setLooping(loop);
					mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer player) {			
						if(loop){
							player.start();
						}
						else{
							button = (ImageButton) findViewById(R.id.btnNext);
							button.performClick();	
						}
                	
					}});
					afh=new AudioFocusHelper(getBaseContext(), mediaPlayer);
					pl=new PlayListActivity(mediaPlayer, afh);
					if(!pause){
						if (afh.requestFocus()) {
							// start audio playback
							mediaPlayer.start();
						}
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Same repeat-or-advance rule as the per-song listeners.
	 */
	@Override
	public void onCompletion(MediaPlayer player) {			
		if(loop){
			player.start();
		}
		else{
			button = (ImageButton) findViewById(R.id.btnNext);
			button.performClick();	
		}
	} 
	
	/**
	 * Checked means paused; unchecking starts the current player, including a song loaded while
	 * paused.
	 */
	public void onToggleClicked(View view) {
	    // Is the toggle on?
	    pause = ((ToggleButton) view).isChecked();
	    if(pause){
            try{
    			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
    				mediaPlayer.pause();
    			}
    		}
    		catch(Exception e){
    			e.printStackTrace();
    		}
	    }
	    else{
	    	try{
				mediaPlayer.start();
			}
	    	catch(Exception e){
				e.printStackTrace();
			}
	    	
	    }
	}
	
	public void onLoopClicked(View view) {
	    // Is the toggle on?
	    loop = ((ToggleButton) view).isChecked();
	    try{
	    	// Changes the current player at once; players made later read loop when created.
	    	mediaPlayer.setLooping(loop);
	    }
	    catch(Exception e){
	    	e.printStackTrace();
	    }
	}
	
	public void onShuffleClicked(View view) {
	    // Is the toggle on?
	    shuffle = ((ToggleButton) view).isChecked();
	    // Shuffling reorders rhymes in place while current keeps its index, so the next song comes
	    // from the new order; unchecking restores a copy of the built order.
	    if(shuffle)
	    	Collections.shuffle(rhymes);
	    else
	    	rhymes=new ArrayList<Rhyme>(unshuffled);
	}
	
	public void onHomeClicked(View view){
		onBackPressed();
	}

	@Override
	public void onBackPressed(){
		super.onBackPressed();
		try{
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		// Clears the toggles and the player reference before the playlist screen opens.
		resetAll();
		if(afh!=null)
			afh.abandonFocus();
		finish();
        Intent i = new Intent(getApplicationContext(), PlayListActivity.class);
        startActivityForResult(i, 100);
	}
	
	@Override
	public void onUserLeaveHint(){
		super.onUserLeaveHint();
		try{
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				mediaPlayer.stop();
			}
			if(mediaPlayer!=null){
				mediaPlayer.release();
				mediaPlayer=null;
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		resetAll();
		finish();
		// Marks the exit so a later focus gain does not restart playback.
		exit=1;
		if(afh!=null)
			afh.abandonFocus();
	}
	
	public void resetAll(){
		// Restores the built order and turns pause, loop and shuffle off, so the next visit starts
		// from defaults.
		rhymes=unshuffled;
		loop=false;
		pause=false;
		shuffle=false;
		if(afh!=null)
			afh.mp=null;
		mediaPlayer=null;
	}
	
}
