/*
 * Template kinds whose toString gives a display label; for example, PatientRecord prints "Patient
 * Record".
 */
package com.garvitro.rxtab.model;

public enum RxTmplType {
	Prescription("Prescription"), 
	PatientRecord("Patient Record"), 
	Rx("Rx"), 
	Dictionary("Dictionary"),
	Service("Services"),
	Locations("Locations");

	private final String lbl;

	RxTmplType(String lbl) {
		this.lbl = lbl;
	}

	public String toString() {
		return lbl;
	}
}
