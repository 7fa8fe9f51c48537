package com.nokia.mid.sound;

/**
 * Stand-in for the phone's Nokia sound listener, which no registry serves.
 */
public interface SoundListener {

	void soundStateChanged (Sound sound, int event);
}
