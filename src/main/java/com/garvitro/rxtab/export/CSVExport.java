package com.garvitro.rxtab.export;

import android.database.Cursor;

import java.io.File;

/**
 * Holds an export method taking a cursor and file; its body is empty.
 */
public class CSVExport {
	
	
	public void export(Cursor rs, File file){
	}

}
