package com.garvitro.rxtab.model;

/**
 * Stored by name() in item_group, so renaming a constant changes stored values.
 */
public enum  PrescItemGroup {
	P,//Patient 
	R,// Record 
	PR;//Patient & Record
}
