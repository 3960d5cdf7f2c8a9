/*
 * Holds static text patterns with numbered {n} placeholders, tabs and newlines for patient details
 * and note lines.
 */
package com.garvitro.rxtab.template;

public class PrescTemplates {

    public static String PATIENT_DETAIL = "{1}\t\t Patient:{2}\t\t{3}Yr /{4} \n Address {5}\t\t\t\t{6}";

    //Notes template
    public static String NOTES_TEMPL_NAME = "\n{1}";
    public static String NOTES_TEMPL_VALUE_NLINE = "\n{1}";
    public static String NOTES_TEMPL_VALUE = "{1}\t";
}
