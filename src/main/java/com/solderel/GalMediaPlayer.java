/*
 * Pairs one MediaPlayer with a track name, an id and a state code that callers set through
 * setState; the player's own callbacks only move it to STATE_COMPLETED.
 */
package com.solderel;

import android.media.MediaPlayer;

class GalMediaPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    
    public static int STATE_NONE        = -1;
	public static int STATE_IDLE		= 0;
	public static int STATE_PLAYING 	= 1;
	public static int STATE_PAUSED  	= 2;
	public static int STATE_STOPPED 	= 3;
	public static int STATE_COMPLETED 	= 4;
	
	private int state = STATE_NONE;
	
	public MediaPlayer player;
	
	public String trackName;
	public int trackId;
	
	 GalMediaPlayer(String name, int id) {
		player  = new MediaPlayer();
		player.setOnErrorListener(this);
		player.setOnCompletionListener (this); 
		trackName = name;
		trackId = id;
	 }
	 
     public final int getState() 
     {
    	 return state;
     }
     
     public final void setState(int state)
     {
    	 this.state = state;
     }
     
     public final MediaPlayer getPlayer() 
     {
         return player;
     }
     
     /**
      * Only clears the field, so getPlayer returns null afterwards.
      */
     public final void releasePlayer() 
     {
         player = null;
     }

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		state = STATE_COMPLETED;
	}
  }
