/*
 * Holds one shared MIDI player per track, indexed like midFiles. The constructor builds each
 * player from the resource under /mid/ with the MIME type at the same index of midTypes, then
 * realizes it, prefetches it and sets it to loop without end. The static methods act on those
 * players by index, and playTrack stops every track before it starts one, but only while enabled
 * is set. Until an instance is created the slots are null, and the stop calls fail silently inside
 * their catch.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer {

	static String[] midFiles =
	{
		"miniGame.mid",
		"mainGame1.mid",
		"mainGame2.mid",
		"mainMenu.mid",

	};

	static String[] midTypes=
	{
		"audio/midi",
		"audio/midi",
		"audio/midi",
		"audio/midi", 
	};

	private static Player[] players;
	static{
		// The array is sized from midFiles, so midFiles and midTypes must keep the same length for
		// the constructor's indices to line up.
		players = new Player[midFiles.length];
	}

	static boolean enabled = false;
	static boolean unmuted=true;
	static VolumeControl volumeControl;
	static int volume = 100;

	
	public MidiPlayer() {
		
		for(int i=0;i<players.length;i++){
			InputStream is=CombatCanvas.openResource(this.getClass(),"/mid/"+midFiles[i]);
				try{
					players[i] = Manager.createPlayer(is,midTypes[i]);
					players[i].realize();
					players[i].prefetch();
					if(i==2){
						players[i].setLoopCount(-1);
					}else{
						players[i].setLoopCount(-1);
						}
				}catch(Exception e){
					e.printStackTrace();
				}
		}
		
	}
	
	public static void playTrack(int trackIndex) {
		 if (enabled) {
		 stopAll();
			try {
				players[trackIndex].start();
			} catch (Exception e) {

			}
		}
	}



	public final static void stopTrack(int trackIndex) {

		try {
			
			players[trackIndex].stop();
		} catch (Exception e) {
		}
	}
	public final static void stopOthers(int trackIndex) {
		for(int i=0;i<players.length;i++){
				if(i!=trackIndex)
				stopTrack(i);
			}
		}
		public final static void stopAll() {
			for(int i=0;i<players.length;i++){
				stopTrack(i);
			}
		}
		public final static void closeAll(){
			for(int i=0;i<players.length;i++){
				players[i].close();
			}
		}



}
