/*
 * Fixed set of unit constants, each used by its bare name.
 */
package com.garvitro.rxtab.model;

public enum Unit {
	ml, tab, cap, gm, tsp, bottle, sachet, kit, drop, mdi
}
