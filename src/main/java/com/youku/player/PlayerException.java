/*
 * Checked exception subclass that adds no fields or constructors of its own.
 */
package com.youku.player;

public class PlayerException extends Exception {
	
}
