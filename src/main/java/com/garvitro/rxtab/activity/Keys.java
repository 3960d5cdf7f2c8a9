/*
 * Shared string keys for intent extras and fragment argument bundles, such as the item and patient
 * ids passed between screens, plus a broadcast action name and a GCM id key.
 */
package com.garvitro.rxtab.activity;

public interface Keys {
	/**
	 * Must stay equal to the literal itemId that HelpContentFrg reads.
	 */
	String ITEM_ID = "itemId";
	String LOCATION_ID = "loc_id";
	String PATIENT_ID = "pId";
	String CURRENT_POS = "current_pos";
	String REF_BY_COUNT = "refByCount";
	String REF_TO_COUNT = "refToCount";

	String MEDICINE_ID = "mId";
	String ACC_ID = "accId";
	String DOC_ID = "doc_id";
	String FORCE_LOAD = "force_load";
	String PRESC_ID = "prescId";
	String COMPANY_ID = "cId";
	String COMPANY_NAME = "cName";
	String REMOTE_ID = "remoteId";
	String TMPL_TYPE="tmplType";
	String TMPL_ID="tmplId";
	String DATE_FROM = "df";
	String DATE_TO = "dt";
	String TMPL_BROAD_CAST_ACTION = "com.garvitro.rxtab.broadcast.tmpl";
	
	/*GCM Related*/
	String gcm_id = "gcm_id";
}
