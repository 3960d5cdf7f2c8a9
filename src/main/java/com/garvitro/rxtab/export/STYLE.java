/*
 * Font styles that ReportBuilder.print maps to Helvetica variants.
 */
package com.garvitro.rxtab.export;

public enum STYLE {
	BOLD,NORMAL,ITALIC,BOLD_ITALIC
}
