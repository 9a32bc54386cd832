/*
 * Bundles one song's picture id, audio id and title.
 */
package myapps.jollyphonicssongs;

public class Rhyme {
	
	int rhymePic;
	int rhymeAudio;
	String rhymeTitle;
	
	public Rhyme(int rhymePic,int rhymeAudio, String rhymeTitle){
		this.rhymePic=rhymePic;
		this.rhymeAudio=rhymeAudio;
		this.rhymeTitle=rhymeTitle;
	}
}
