/*
 * Stand-in for WebObjects' EOObjectStore, written from XPC's calls. Not the real WebObjects class.
 */
package com.webobjects.eocontrol;

public abstract class EOObjectStore {
}
