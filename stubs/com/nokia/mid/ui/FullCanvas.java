package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the phone's Nokia UI full-screen canvas, which no registry serves: a plain MIDP
 * Canvas that asks for full-screen mode.
 */
public abstract class FullCanvas extends Canvas {

	protected FullCanvas () {
		setFullScreenMode( true );
	}
}
