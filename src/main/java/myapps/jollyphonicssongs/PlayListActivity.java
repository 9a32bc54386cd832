/*
 * Shows the song buttons; a tap matches the button text against MainActivity's titles, sets
 * MainActivity.current one below the match and opens the player screen, whose startup click
 * advances to it. Leaving releases any held player and focus and sets exit to 1.
 */
package myapps.jollyphonicssongs;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class PlayListActivity extends Activity {
	MediaPlayer mp;
	AudioFocusHelper afh;
	public PlayListActivity(){
		super();
	}
	
	/**
	 * Holds a player and helper so onBackPressed can release them.
	 */
	public PlayListActivity(MediaPlayer mp, AudioFocusHelper afh){
		this.mp=mp;
		this.afh=afh;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playlist1);
		// Resets exit so regained focus may resume playback again.
		MainActivity.exit=0;
	}
	
    public void playRhyme(View view) {
        // Perform action on click   
    	Button b=(Button)view;
    	String str = b.getText().toString();  
    	// Unmatched text leaves ch at 0, so current becomes -1 and the startup click moves it to
    	// 0, the first song.
    	int ch=0;
		
    	for(int i=0;i<MainActivity.rhymeTitle.length;i++){ 
			if(str.equals(MainActivity.rhymeTitle[i])){
				ch=i; 
				break; 
			}
		} 
		
    	MainActivity.current=ch-1;
		finish();
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
	    startActivityForResult(intent, 100);
    }
    
    @Override 
    public void onBackPressed(){
    	super.onBackPressed();
		if(mp!=null){
			mp.release();
			mp=null;
		}
		finish();
		if(afh!=null){
			afh.mp=null;
			afh.abandonFocus();
		}
		MainActivity.exit=1;
    }
    
    @Override
	public void onUserLeaveHint(){
		super.onUserLeaveHint();
		// Leaving through home is handled the same as back.
		onBackPressed();
	}
	
    
}
