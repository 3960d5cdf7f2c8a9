package com.garvitro.rxtab.model;

/**
 * Stored by name() in item_type, so renaming a constant changes stored values.
 */
public enum PrescItemType {
	H,//History
	P,//Physical
	DE,//Diagnosis
	RX,
	N,//Notes
	FS,
	FU,
	
	REF,
	VH, //VITAL HISTORY
	IMM //IMMU
	
	
	
	
}
