/*
 * Stand-in for WebObjects' NSUndoManager, written from XPC's calls: the stand-in's editing
 * contexts record no undo actions, so these calls have nothing to do. Not the real WebObjects
 * class.
 */
package com.webobjects.foundation;

public class NSUndoManager {

	public void setLevelsOfUndo(int levels) {
	}

	public void disableUndoRegistration() {
	}

	public void removeAllActions() {
	}
}
