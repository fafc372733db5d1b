/*
 * Plays MIDI tracks from /sound/ resources through one shared static Player, loading them on a
 * background thread. play records the requested name and raises the pending flag; the thread
 * started by startThread checks that flag every 100 ms and calls playTrack. playTrack closes the
 * old player, builds a new one with createPlayer, applies the stored volume and starts it.
 * stopPlayer and setVolume act on the same static player directly from the calling thread.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MusicPlayer implements Runnable{

	private static Player player;
	public static int soundLevel;
	
	private static boolean ready = true;
	public static boolean sfxDisabled = false; 

	private static volatile boolean pending = false;
	private static String currentTrack = null;
	public static String lastTrack = "1";
	public static long trackStartTime = 0;
	
	public static byte[] buffer = new byte[8583];
	
	static InputStream stream;
	
	static byte volumeLevel = 80;

	public static void startThread()
	{
		soundLevel = 100;
		new Thread(new MusicPlayer()).start();
	}

	public void run()
	{
		while(true)
		try{
			while(true)
				if(pending)
				{
					// Cleared before the load, so a request made meanwhile stays pending.
					pending = false;
					playTrack(currentTrack);
					Thread.yield();
				} else
				{
					GameCanvas.sleepMs(100);
				}
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
	}
	
	public static void stopPlayer(){
		if(player == null)
			return;
		
		try
        {
			player.stop();
        } catch(MediaException e)
        {
        	e.printStackTrace();
        }
	}	

	/**
	 * A name that is the same object as currentTrack (compared by reference) restarts the existing
	 * player on the caller's thread without reloading; any other name is handed to the loader
	 * thread.
	 */
	public static void play(String name)
	{
		if(name == currentTrack)
		{
			stopPlayer();
			if(player != null)
				startPlayer();
		} else
		{
			currentTrack = name;
			pending = true;
		}
	}

	private static void startPlayer()
	{
		try
		{
			player.start();
		}
		catch(MediaException e)
		{
			e.printStackTrace();
		}
	}

	public static void playTrack(String track)
	{
		// the defeat jingle is not cut off by another track until it has played for a while
		if(Julta.hidden || MenuScreen.volume <= 0 || (!track.equals("miracle_1") && !track.equals("miracle_2")) && lastTrack.equals("challenge_defeat") && trackStartTime + 1276L > System.currentTimeMillis())
			return;
		
		try {
			stopPlayer();
			if(player != null)
				player.close();
			player = null;
			player = createPlayer(track);
			VolumeControl volume = (VolumeControl)player.getControl("VolumeControl");
			volume.setLevel(volumeLevel);
			if(player != null)
				player.start();
		} 
		catch(Exception e)
		{
		}
		
		// Only reached when the guard passes, so a dropped request leaves lastTrack and
		// trackStartTime as they were, even when building the player failed.
		lastTrack = track;
		trackStartTime = System.currentTimeMillis();
	}
	
	public static Player createPlayer(String name)
	{
		
		Player newPlayer = null;
		
		stream = null;
		System.gc();
		
		String path = "/sound/" + name + ".mid";
		
		try
		{
			stream = GameCanvas.instance.getClass().getResourceAsStream(path);
			newPlayer = Manager.createPlayer(stream, "audio/midi");
			// realize and prefetch take the player's resources up front, so start in playTrack has
			// less to do; any failure returns null.
			newPlayer.realize();
			newPlayer.prefetch();
		}
		catch(Exception exception)
		{
		}
		
		return newPlayer;
	}
	
	public static void setVolume(int level) {
		// Levels are in steps of 20 and clamped to 0-100; the volume is stored for the next track
		// and also applied to the current player, if one exists.
		byte myLevel = (byte) (level * 20);
		if(myLevel >100)
			myLevel = 100;
		else if(myLevel < 0)
			myLevel = 0;
		volumeLevel = myLevel;
		if(player != null){
			VolumeControl volume = (VolumeControl)player.getControl("VolumeControl");
		
			volume.setLevel(myLevel);
		}
		
	}

}
