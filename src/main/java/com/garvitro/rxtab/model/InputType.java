/*
 * Two input kinds: NUMBER and TEXT.
 */
package com.garvitro.rxtab.model;

public enum InputType {
	NUMBER, TEXT
}
