package com.nokia.mid.sound;

/**
 * Stand-in for the phone's Nokia speaker, which no registry serves: a silent sound that keeps
 * its gain and state. State 0 is playing and 1 stopped. A looping play (0) plays until stopped;
 * any other play ends at once, as nothing is heard. Each stop or end is told to the listener as
 * event 1.
 */
public class Sound {

	private int gain = 100;
	private int state = 1;
	private SoundListener listener;

	/**
	 * Ignores data and type, which Nokia's Sound plays.
	 */
	public Sound (byte[] data, int type) {}

	public void play (int loop) {
		state = 0;
		if (loop != 0)
			stop();
	}

	public void stop () {
		state = 1;
		if (listener != null)
			listener.soundStateChanged( this, 1 );
	}

	public int getGain () {
		return gain;
	}

	public void setGain (int gain) {
		this.gain = gain;
	}

	public int getState () {
		return state;
	}

	public void setSoundListener (SoundListener listener) {
		this.listener = listener;
	}
}
