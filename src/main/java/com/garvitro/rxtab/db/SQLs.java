/*
 * Holds SQL statements for the app's local database as string constants; nothing here runs them,
 * and the private constructor blocks instances. The statements come in three shapes. Those ending
 * in the always-true where 1=1 let extra " and ..." conditions be appended without checking
 * whether a WHERE already exists. Those with no WHERE need any filter to bring its own WHERE
 * keyword. Those with ? placeholders must have values bound in the order the marks appear,
 * repeating a value where a UNION asks for it twice. The final fields with literal initializers
 * are compile-time constants, copied into any code that reads them, while sel_dues_detail is built
 * from sel_presc_fees once, during class initialization.
 */
package com.garvitro.rxtab.db;

public class SQLs {
	
	/**
	 * Like the id lookups below it, returns the local _id as id and remote_id as value. Appending
	 * a condition such as " and _id=5" narrows it to one row.
	 */
	public static final String sel_patient_id = "select _id as  id,remote_id as value from patient where 1=1";
	
	public static final String sel_prescription_id = "select _id as  id,remote_id as value from prescription where 1=1";
	public static final String sel_presc_item_id = "select _id as  id,remote_id as value from presc_item where 1=1";

	//get med by medicine _id
	public static final String sel_medicine_id = "select _id as  id,remote_id as value from MEDICINE where 1=1";

	public static final String sel_rx_item_tmpl_id = "select _id as  id,remote_id as value from rx_item_tmpl where 1=1";
	public static final String sel_rx_temp_id = "select _id as  id,remote_id as value from rx_template where 1=1";
	public static final String sel_treatment_plan_id = "select _id as  id,remote_id as value from treatment_plan where 1=1";

	
	/**
	 * Appended conditions, for example on type, pick which code groups come back.
	 */
	public static final String sel_code_value = "select _id,value,type,code_value_id from code_value WHERE 1=1";
	
	public static String sel_patient ="Select _id as _id, "
			+" name, sex, contact_no, address, birth_year,birth_month,birth_day,email,blood_group,ppn,remote_id,next_followup,aadhar_no,age "
			+" from patient p Where 1=1";
	/**
	 * Picks only patients whose sync flag is 0. The aliases (RemoteId, PatientName and the rest)
	 * set the column labels the result carries.
	 */
	public static String sync_patient ="Select _id as Id, "
			+"server_id as RemoteId, " 		 
			+"name as PatientName, sex as gendre, " 		 
			+"contact_no as ContactNo, "
			+"address as Address, "
			+"birth_year as BirthYear,birth_month,birth_day,email,blood_group,ppn "
			+" from patient p Where sync = 0 ";
	
	/**
	 * The inner join drops any medicine whose company_id matches no company row. Each remaining
	 * row carries both the medicine's and the company's local and server ids.
	 */
	public static String sync_medicine ="Select m._id as id,m.server_id as server_id,"
		+"c._id as cid,  c.server_id as c_server_id, c.name as cname, "
		+" m.medicine_type as type, "
		+"m.medicine_name as brand, "
		+"m.pack_size,m.avg_rate,m.rating,m.internal,m.dose_kg " 
		+" From medicine m inner join company c ON(m.company_id = c._id) "
				+ "Where m.sync=0";
	
	/**
	 * Prescription and presc_ref share the same _id, so each prescription joins at most one
	 * presc_ref row. A prescription with no presc_ref row is left out even when its sync flag is
	 * 0.
	 */
	public static String sync_presc ="Select p._id as Id,"
			+"location_id as locationId,"+
			"patient_id as PatientId," +
			"doctor_id as DoctorId, "+
			"visit_date as VisitDate,"+
			"visit_time as VisitTime,"+
			"followup_date as FollowUp, "+
			"account_id as AccountId, "+
			"  ref_to_id as RefTo , "+
			"ref_from_id as RefFrom , "+
			"positive as Positive , "+
			" fees as Fees , "+
			"due as Due, "+
			"received_date as ReceivedDate , "+
			"note as Note, "+
			"referral_detail as RefDetail "+
			"     From prescription p " +
					"inner join presc_ref ref ON(p._id=ref._id) "+
			"where p.sync=0 ";
	
	/**
	 * Same select as sync_medicine: unsynced medicines joined to their companies.
	 */
	public static String sync_presc_medicines ="Select m._id as id,m.server_id as server_id,"
			+"c._id as cid,  c.server_id as c_server_id, c.name as cname, "
			+" m.medicine_type as type, "
			+"m.medicine_name as brand, "
			+"m.pack_size,m.avg_rate,m.rating,m.internal,m.dose_kg " 
			+" From medicine m inner join company c ON(m.company_id = c._id) "
					+ "Where m.sync=0";
	
	public static String sync_presc_notes ="Select m._id as id,m.server_id as server_id,"
			+"c._id as cid,  c.server_id as c_server_id, c.name as cname, "
			+" m.medicine_type as type, "
			+"m.medicine_name as brand, "
			+"m.pack_size,m.avg_rate,m.rating,m.internal,m.dose_kg " 
			+" From medicine m inner join company c ON(m.company_id = c._id) "
					+ "Where m.sync=0";
	
	public static String sync_presc_services ="Select m._id as id,m.server_id as server_id,"
			+"c._id as cid,  c.server_id as c_server_id, c.name as cname, "
			+" m.medicine_type as type, "
			+"m.medicine_name as brand, "
			+"m.pack_size,m.avg_rate,m.rating,m.internal,m.dose_kg " 
			+" From medicine m inner join company c ON(m.company_id = c._id) "
					+ "Where m.sync=0";
	public static String sel_patient_search ="Select _id as _id, " 
			+" name, sex, birth_year,birth_month,birth_day,contact_no, address,next_followup from patient p Where 1=1";


					/**
					 * Ends in the same where 1=1 as sel_patient_search, so an identical appended
					 * condition counts exactly the rows that query would list. It always returns
					 * one row, holding 0 when nothing matches.
					 */
					public static String sel_patient_search_count ="Select count(1) from patient p Where 1=1";
	
	public static String sel_prescription  ="Select _id," 
            +"location_id,"
			+"patient_id,"
			+ "doctor_id,"
			+"visit_date,"
			+"visit_time,"
			+"followup_date,"
			+"remote_id,weight,height,bp_1,bp_2 "
			+"  From prescription p Where 1=1";
	
	/**
	 * Same text as sel_prescription, so it filters and orders only through what is appended to it.
	 */
	public static String sel_last_visit  ="Select _id," 
            +"location_id,"
			+"patient_id,"
			+ "doctor_id,"
			+"visit_date,"
			+"visit_time,"
			+"followup_date,"
			+"remote_id,weight,height,bp_1,bp_2 "
			+"  From prescription p Where 1=1";
	
	/**
	 * Both ? marks take the same patient id. The second column is a literal tag, 'prescription' or
	 * 'image', that tells the caller which table a row's _id belongs to. Document creation dates
	 * are renamed to visit_date so that both sources sort together, newest first.
	 */
	public static String sel_prescription_id_by_patient   = "select * from  (Select _id,'prescription',visit_date as visit_date From prescription p Where p.patient_id=? "
			+"UNION ALL " +
			"Select _id,'image',creation_date as visit_date from txn_documents t where t.patient_id=? )"
			+" order by visit_date desc";
	
	/**
	 * Binds three values: patient id, a visit date to exclude, and patient id again. Only
	 * prescriptions lose the excluded date; documents of that patient are all kept. UNION, unlike
	 * UNION ALL above, also merges rows that are identical.
	 */
	public static String sel_last_prescription_id_by_patient   = "select * from  (Select _id,'prescription',visit_date as visit_date From prescription p Where p.patient_id=? and p.visit_date <> ? "
			+"UNION " +
			"Select _id,'image',creation_date as visit_date from txn_documents t where t.patient_id=? ) a"
			+" order by visit_date desc";
	
	/**
	 * Binds a patient_id and lists that patient's prescription ids, newest visit first.
	 */
	public static String sel_prescription_id_by_remote_id   ="Select _id From prescription p Where patient_id=? order by visit_date desc";

	public static String sel_prescription_ids  ="Select _id,'prescription' From prescription p Where 1=1";
	
	/**
	 * Binds the patient id twice, once for prescriptions tagged 'P' and once for records tagged
	 * 'R'. The left join keeps a prescription with no notes, giving a null note_id, while the
	 * inner join drops records without notes. The limit of 5 applies to the combined result, not
	 * to each half.
	 */
	public static String sel_patient_record_ids = "Select _id,'P',n.item_id as note_id, visit_date,visit_time " +
			" From prescription p left outer join " +
			" presc_notes n ON(p._id = n.presc_id) Where patient_id=?" +
			" UNION ALL " +
				"Select r._id,'R',n.item_id, record_date,record_time  " +
				" From patient_record r " +
				"inner join patient_notes n ON(r._id=n.record_id)  " +
				"Where r.patient_id=? limit 5";
	
	/**
	 * The desc applies only to record_time; record_date sorts ascending. For example, two records
	 * dated the 1st at 09:00 and 10:00 come out 10:00 then 09:00, both ahead of any record on the
	 * 2nd.
	 */
	public static String sel_patient_records_ids = "Select _id  From patient_record r  Where patient_id=? "
			+ "Order by record_date,record_time desc";
	
	/**
	 * Binds the patient id first, then the note item id. One row comes back for each note of that
	 * item on the patient's records.
	 */
	public static String sel_patient_images = "Select r._id,record_date,record_time,n.notes  " + 
			" From patient_record r " +
			"inner join patient_notes n ON(r._id = n.record_id) " + 
			"Where r.patient_id=? And n.item_id=?";
	
	/**
	 * Binds a date, then a patient id. The aggregate always yields one row; its value is null when
	 * the patient has no visit before that date.
	 */
	public static String sel_last_prescription = "Select max(visit_date)  From prescription p Where visit_date<? and patient_id=?";
	public static String sel_last_prescription_id = "Select max(_id)  From prescription p Where patient_id=?";
	/**
	 * Returns one row; its value is null when the prescription table is empty.
	 */
	public static String sel_max_presc_id="Select max(_id)  From prescription p"; 
	/**
	 * With prescription ids 3, 7 and 9, passing 7 gives 9 and passing 9 gives null.
	 * sel_prev_presc_id below, given 7, gives 3.
	 */
	public static String sel_next_presc_id="Select min(_id)  From prescription p Where p._id >?"; 
	public static String sel_prev_presc_id="Select max(_id)  From prescription p Where p._id <?"; 
	
	
	/**
	 * Only active medicines. medicine_type is returned under the label lbl.
	 */
	public static String sel_medicine_search  ="Select m._id, m.medicine_name, m.medicine_type as lbl " +
			" From medicine m " +
			"Where active=1 ";
	
public static String sel_medicine_name  ="Select m.medicine_name From medicine m Where active=1";	
	
	
	public static String sel_medicine  ="Select m._id,m.medicine_type, m.medicine_name, m.company_id, m.pack_size,m.avg_rate,m.rating,m.internal,m.dose_kg,m.remote_id,m.active " +
			" From medicine m " +
			"Where 1=1 ";
	/**
	 * Binds an upper-cased name, then a type. Only the stored name is upper-cased in the query, so
	 * for a stored "Paracetamol" the bound value must be "PARACETAMOL" to match. A count above 0
	 * means an active medicine with that name and type already exists.
	 */
	public static String check_dup_medicine  ="Select count(*) from medicine m where m.active=1 and upper(m.medicine_name)=? and m.medicine_type=?";

	/**
	 * A count of 0 means no fee breakup line refers to the bound service id.
	 */
	public static String check_service_usage  ="Select count(*) from fees_breakup  where service_id = ? ";

	/**
	 * Binds a medicine id and returns only its defaulted dosage rows.
	 */
	public static String sel_medicine_default  ="Select _id, medicine_id,dose,freq,instruction,duration,duration_type,remark, defaulted " +
			" From med_default m " +
			" where defaulted=1 and medicine_id = ?";

	/**
	 * Binds a template id. Each template entry points through def_ins_id to a med_default row, and
	 * the medicine and dosage fields come from that row.
	 */
	public static String sel_medicine_by_tmpl  ="Select d.medicine_id,d.dose,d.freq,d.instruction, d.duration,d.duration_type,d.remark "
			+ "From medicine_tmpl_entry t "										
			+ " inner join med_default d ON(t.def_ins_id = d._id) "
			+"Where t.tmpl_id=? ";
	/**
	 * The most recently used templates come first.
	 */
	public static String sel_medicine_tmpls  ="Select _id,template_name " +
			"From medicine_tmpl order by last_used desc";
	
	public static String sel_medicine_tmpl_by_name  ="Select _id,template_name " +
			"From medicine_tmpl " +
			"Where template_name=? ";
	
	/**
	 * Compares the upper-cased template_name, so the bound value must be upper-case to match. The
	 * result is a single medicine_id column.
	 */
	public static String cond_medicine_favorites  =" Select medicine_id from MEDICINE_FAVORITES f " +
			"where upper(template_name) = ? ";
	
	/**
	 * Binds a start date and lists each medicine prescribed on or after it once, however many
	 * prescriptions used it.
	 */
	public static String cond_medicine_recent  =" Select distinct medicine_id from prescription p  inner join  presc_medicines pm ON(p._id=pm.presc_id) where p.visit_date>=? ";
	
	
	public static String sel_presc_notes  ="Select presc_id,item_id,notes " +
			" From presc_notes pn "+
			"Where pn.presc_id = ? ";
	
	/**
	 * Binds patient id, a cut-off date and a note item id. The item_id test in the WHERE drops
	 * prescriptions that have no note for that item. At most the three latest visits before the
	 * cut-off come back.
	 */
	public static String sel_presc_note_chart = "Select p.visit_date,n.notes " +
			" From prescription p " +
			"left outer join  presc_notes n ON(p._id = n.presc_id) " +
			
			"Where patient_id=? And p.visit_date<? " +
					"and n.item_id=? " +
			"order by p.visit_date desc limit 3";
	
	/**
	 * Binds three values: patient id, a cut-off date, then patient id again. Only the prescription
	 * half is limited by the date. Both halves keep just notes whose item has popup=1, and record
	 * dates appear under the visit_date column.
	 */
	public static String sel_notes_popup = "Select p.visit_date,itm.presc_item, pn.notes " +
			"From presc_notes pn " +
			" inner join presc_item itm ON(pn.item_id = itm._id) " +
			"inner join prescription p  on(p._id=pn.presc_id) "+
			
			"Where p.patient_id = ?" +
					" And p.visit_date < ? " +
					" And itm.popup=1 " +
			" UNION ALL " +
			" Select r.record_date,itm.presc_item, pn.notes " +
			"From patient_notes pn " +
			" inner join presc_item itm ON(pn.item_id = itm._id) " +
			"inner join patient_record r  on(r._id=pn.record_id) "+
			
			"Where r.patient_id = ? And itm.popup=1 ";
	
	/**
	 * Binds a patient id and lists the notes on all of that patient's records.
	 */
	public static String sel_patient_notes_by_criteria = "Select pn.record_id,pn.item_id,notes " +
			"From patient_notes pn " +
			" inner join patient_record r on(r._id=pn.record_id) "+
			"Where r.patient_id = ? ";
	
	
public static String sel_patient_record_notes  ="Select record_id,item_id,notes,note_date,note_time " +
			" From patient_notes pn "+
			"Where pn.record_id = ? ";

	
	/**
	 * Has no WHERE, so any filter, for example on presc_id, must add its own WHERE keyword.
	 */
	public static String sel_presc_medicines  ="Select presc_id , medicine_id,dose,duration,duration_type, freq,remark,qty,instruction_str " +
			"From presc_medicines p  " ;
			
	public static String sel_doctor  =" Select " +
			"_id,name, contact_no , email , password , en_key , active , reg_date,model_no," +
			" device_Id ,  serial_no ,  version_no , " +
			"  expiry_date From doctor Where 1=1 ";

	/**
	 * Binds a text_type and lists its labels.
	 */
	public static String sel_free_text ="Select " +
			"_id, text_type, text_lbl from free_text Where  text_type=?";

	public static String sel_company ="Select " +
			" _id, name, remote_id from company where 1=1";
	
	public static String sel_service  ="Select " +
			" _id,remote_id, service,primary_service,active from service Where 1=1 ";
		
	/**
	 * Binds an upper-cased service name. Only active services count, so an inactive service with
	 * the same name gives 0.
	 */
	public static String check_service_exists  ="Select " +
			"count(*) from service  where active=1 and upper(service)=?";

	/**
	 * Counts every service row, active or not; 0 means the table is empty.
	 */
	public static String does_any_service_exists  ="Select " +
			"count(*) from service  ";
	
	
	public static String sel_company_name ="Select " +
			" name from company Where _id = ?";
	
	
	public static String sel_item_tmpl ="Select " +
			"_id, template,item_id,remote_id,is_active From rx_item_tmpl";
	
	/**
	 * Binds the item_id first, then the upper-cased template text. Only active templates are
	 * counted.
	 */
	public static String check_item_tmpl_exists ="Select " +
			"count(*) From rx_item_tmpl Where is_active=1 " +
			"and item_id = ? and upper(template) = ?";
		
	
	
	/**
	 * Returns one row per prescribed medicine line, with the patient id and quantity. It ends in
	 * where 1=1 for appended conditions such as dates or company.
	 */
	public static String SEL_MEDICINE_USAGE_REPORT = "Select m.company_id, m._id, m.medicine_name," +
			"m.medicine_type, pr.patient_id as patient_id, m.pack_size,m.avg_rate, pm.qty " +
			"from prescription pr inner join presc_medicines pm on(pr._id=pm.presc_id) " +
			"inner join MEDICINE m ON (m._id=pm.medicine_id) Where 1=1";
/**
 * Binds the start and end dates, both inclusive. Medicines whose company is missing are dropped by
 * the inner join.
 */
public static String SEL_MEDICINE_USAGE = "Select pm.medicine_id,sum(pm.qty),m.company_id, m.medicine_name,m.medicine_type,m.pack_size,m.avg_rate, c.name as cname " +
			"from prescription p  " +
			"inner join presc_medicines pm on(p._id = pm.presc_id)  " +
			"inner join medicine m on(pm.medicine_id = m._id)  " +
			"inner join company c on(m.company_id = c._id)  " +
			"Where p.visit_date>=? and p.visit_date <= ?  ";
	
/**
 * Binds a filler name.
 */
public static String sel_template_filler ="Select " +
		"_id, name,type,min, max,text_values,ref from template_filler where name = ?";

public static String sel_presc_items ="Select " +
		"_id, name,code_value,code_value_id,item_order, default_visible,user_defined,printable,popup,item_group, item_type From presc_item ";

/**
 * Only items of type 'N' whose code_value_id is not 108010. The _for_ge variant below also admits
 * type 'DE'.
 */
public static String sel_presc_notes_items ="Select " +
		"_id, name,code_value,code_value_id,item_order, default_visible,user_defined,printable,popup,item_group, item_type " +
		" From presc_item where 1=1 ANd code_value_id!=108010 AND item_type='N'";


public static String sel_presc_notes_labl ="Select " +
		"_id, name,code_value,code_value_id,item_order, default_visible,user_defined,printable,popup,item_group, item_type " +
		" From presc_item where 1=1";


public static String sel_presc_notes_items_for_ge ="Select " +
		"_id, name,code_value,code_value_id,item_order, default_visible,user_defined,printable,popup,item_group, item_type " +
		" From presc_item where 1=1 AND code_value_id!=108010 AND item_type IN ('N','DE')";

public static String sel_rx_filler ="Select " +
		"_id, item_type,item_subtype,label,qty,dur_base,remote_id,active From Rx_filler ";

/**
 * Binds an item subtype. Frequencies match when their subtype is 'ALL' or equals the bound value.
 * Only active ones are listed, ordered by label.
 */
public static String sel_rx_filler_freq ="Select " +
		"_id, item_type,item_subtype,label,qty,dur_base,remote_id,active From Rx_filler Where (item_type = 'F')"+
		" And (item_subtype is 'ALL' or item_subtype = ? ) and active=1 order by label";

/**
 * Binds a subtype, then a label. Unlike sel_rx_filler_freq, a null subtype matches here, and
 * active rows are not required.
 */
public static String sel_rx_filler_freq_by_lbl ="Select " +
		"_id, item_type,item_subtype,label,qty,dur_base,remote_id,active From Rx_filler Where item_type = 'F' "
		+ "And (item_subtype is null or item_subtype = ? ) And label = ? ";

/**
 * Binds a LIKE pattern, so any % wildcard must be in the bound value itself. Codes sort
 * descending.
 */
public static String sel_rx_dictionary ="Select _id,text_value from rx_dictionary Where (code like ? ) "
		+ "order by code desc";

public static String sel_rx_full_dictionary ="Select _id,code,text_value from rx_dictionary";


public static String sel_patient_record ="Select _id , patient_id, record_date,record_time  From patient_record r where patient_id=? ";
public static String sel_account_name ="Select name From account a where _id = ? ";
public static String sel_contact_name ="Select name From contact a where _id = ? ";



/**
 * Has no WHERE; filters must add their own. sel_account_selector below returns the same columns
 * without remote_id.
 */
public static String sel_account ="Select _id,remote_id, name, contact_no, address,is_external,account_type From account a ";
public static String sel_account_selector ="Select _id, name, contact_no, address,is_external,account_type From account a ";

public static String sel_contact = "Select _id, name, contact_no, address,remote_id From contact";
public static String sel_location = "Select _id,name,address,contact_no,visit_timing from location";

/**
 * Binds a location id and lists its fee options with their is_default flags.
 */
public static String sel_fees = "Select _id,location_id,fees,is_default from fees where location_id=?";

/**
 * The left join to presc_item adds no selected columns. Each patient_notes row still appears once
 * for each presc_item row whose code_value_id matches its code_type_id.
 */
public static String sel_patient_note_data = "Select pn._id, pn.patient_id ,pn.code_type_id,pn.notes,pn.note_date,pn.note_time,pn.value1,pn.value2,pn.value3,pn.value4,pn.remote_id from patient_notes pn "
														+"left outer join presc_item pi on (pn.code_type_id=pi.code_value_id) "
														+"where 1=1";

/**
 * Binds an account id and lists its transactions.
 */
public static String sel_trx="Select _id," +
		"trx_date,account_id,amnt,acc_balance,epoch,note from trx where account_id=?";

/**
 * The epoch=0 test sits in the join condition, not in the WHERE. An internal account with no
 * epoch-0 transaction therefore still appears, with a null balance.
 */
public static String sel_acc_summary="Select acc._id, acc.name, t.acc_balance  From Account acc " +
		"left outer join Trx t ON(t.account_id=acc._id And t.epoch=0) " +
		"Where acc.is_external=0 " +
		" group by acc._id,acc.name";

/**
 * Same as sel_acc_summary for one account: bind the account id.
 */
public static String sel_acc_summary_by_acc_id="Select acc._id, acc.name, t.acc_balance  From Account acc " +
		"left outer join Trx t ON(t.account_id=acc._id And t.epoch=0) " +
		"Where acc.is_external=0 "
		+ "and  acc._id=?";

/**
 * Binds a ref_id and returns its referral and payment fields.
 */
public static String sel_presc_ref ="Select  _id , ref_name , account_id, ref_to_id , ref_from_id , positive , fees , due, received_date , note, referral_detail,ref_id " +
		" From presc_ref where ref_id=?  ";

/**
 * Binds a ref_id. Each breakup line comes back with its service name; lines whose service is
 * missing are dropped.
 */
public static String sel_fees_breakup ="Select  b.ref_id,b.service_id ,b.fees, s.service  From fees_breakup b " +
		"inner join  service s on (b.service_id=s._id) where b.ref_id=?  ";



/**
 * Binds four values: contact id twice (as referred-to and as referred-from), then the start and
 * end dates, both inclusive.
 */
public static String sel_contact_ref ="Select p._id, p.visit_date," +
		"ref.ref_name, ref.ref_from_id, ref.ref_to_id," +
		"ref.positive,ref.referral_detail From prescription p " +
		"inner join presc_ref ref ON (p._id = ref._id) " +
		"where (ref.ref_to_id = ? or  ref.ref_from_id =?) "+
		"and p.visit_date>=? and p.visit_date <= ?";
/**
 * Binds the from-contact id, then the date range. sel_ref_to below does the same for the
 * to-contact.
 */
public static String sel_ref_by ="Select p._id, p.visit_date," +
		"ref.ref_name, ref.positive,ref.referral_detail From prescription p " +
		"inner join presc_ref ref ON (p._id = ref._id) " +
		"where ref.ref_from_id =? "+
		"and p.visit_date>=? and p.visit_date <= ?";
public static String sel_ref_to ="Select p._id, p.visit_date," +
		"ref.ref_name, ref.positive,ref.referral_detail From prescription p " +
		"inner join presc_ref ref ON (p._id = ref._id) " +
		"where ref.ref_to_id = ? "+
		"and p.visit_date>=? and p.visit_date <= ?";

/**
 * Has no WHERE, so sel_dues_detail and any caller must add one with the keyword.
 */
public static String sel_presc_fees ="Select p._id as _id,ref.account_id, p.visit_date," +
		"ref.ref_name, ref.received_date, ref.fees, ref.due,ref.note From Prescription p "+
" inner join  presc_ref ref ON(p._id=ref._id)";


public static String sel_visit_summary ="Select p._id as _id,p.visit_date,ref.ref_name, ref.fees, ref.due "+
 " From Prescription p "+
 " inner join  presc_ref ref ON(p._id=ref._id) " +
		" Where 1=1 ";


/**
 * The left join keeps visits that have no account, with null account fields.
 */
public static String sql_report_visit_summary ="Select acc._id as acc_id, p.patient_id as patient_id, p.visit_date,ref.ref_name, acc.name,  acc.contact_no, ref.fees, ref.due "+
 " From Prescription p "+
 " inner join  presc_ref ref ON(p._id=ref._id) " +
 " left outer join account acc ON(ref.account_id=acc._id) " +
		" Where 1=1 ";

/**
 * The concatenation runs once during class initialization, so any later change to sel_presc_fees
 * does not reach this field. It has to stay declared after sel_presc_fees, or the forward
 * reference fails to compile.
 */
public static String sel_dues_detail =sel_presc_fees+ " Where ref.due >0  ";

/**
 * Only referral rows with an outstanding due are summed.
 */
public static String sel_dues ="Select ref.account_id, sum(ref.fees), sum(ref.due) ,ref.ref_name From  presc_ref ref Where due >0 ";

public static String check_location_delete ="Select count(*) From prescription p where p.location_id=?";

/**
 * Binds four dates: from and to for the referred-from half, then from and to for the referred-to
 * half. Rows are grouped by contact. The literal 'F' or 'T' marks the direction, and the from half
 * reports 0 positives.
 */
public static String sel_ref_summary="Select ref.ref_from_id, count(1),0,'F',d.name  From prescription p " +
		"inner join presc_ref ref ON (p._id = ref._id) " +
		"inner join contact d ON(d._id=ref.ref_from_id)" +
		"Where p.visit_date>= ? and p.visit_date <=? "+
		" and ref.ref_from_id is not null group by ref.ref_from_id UNION ALL " +
		" Select ref.ref_to_id, count(1),sum(ref.positive),'T',c.name  From prescription p " +
		" inner join presc_ref ref ON (p._id = ref._id) " +
		" inner join contact c ON(c._id=ref.ref_to_id) " +
		"Where p.visit_date>= ? and p.visit_date <=? "+
		
		"and  ref.ref_to_id is not null group by ref.ref_to_id";

/**
 * Binds six values: from date, to date, contact id, then the same three again. UNION merges the
 * two halves if they produce identical rows.
 */
public static String sel_ref_summary_by_contact_id="Select ref.ref_from_id, count(1),0,'F',d.name  From prescription p "
		+ "inner join presc_ref ref ON (p._id = ref._id) "
		+ "inner join contact d ON(d._id=ref.ref_from_id) "
		+ "Where p.visit_date>= ? and p.visit_date <=? "
		+ " and ref.ref_from_id = ? group by ref.ref_from_id UNION " 
		+ " Select ref.ref_to_id, count(1),sum(ref.positive),'T',c.name  From prescription p " 
		+ " inner join presc_ref ref ON (p._id = ref._id) "
		+ " inner join contact c ON(c._id=ref.ref_to_id) " 
		+ "Where p.visit_date>= ? and p.visit_date <=? "+
		"and ref.ref_to_id = ? group by ref.ref_to_id";

/**
 * Binds the start and end dates. The comma join with p._id = ref._id matches each prescription to
 * its referral row.
 */
public static String sel_location_rep ="Select p.location_id,sum(ref.fees),sum(ref.due),  count(1) " +
		" From prescription p, presc_ref ref " +
		"where p._id = ref._id And p.visit_date>= ? and p.visit_date <=?  ";

/**
 * Binds a location id and sums only positive dues. The sum is null when there are none.
 */
public static String sel_location_rep_dues = "Select sum(due) " +
		"FROM prescription p inner join presc_ref ref on (p._id = ref._id)  " +
		"Where ref.due >0 And p.location_id=? ";


/**
 * Binds five values: location id, visit from and to, then received from and to. A visit outside
 * the range still appears if its payment was received within it; for example, a visit on the 1st
 * paid on the 10th appears for the range 5th–15th.
 */
public static String sel_location_summary_by_location_id = "Select p._id, p.visit_date, " +
		" ref.ref_name, ref.fees,ref.due, ref.note  " +
		"From prescription p " +
		"INNER JOIN presc_ref ref ON(p._id = ref._id) "+
		" Where location_id = ? AND ((p.visit_date>= ? and p.visit_date <=?) OR (ref.received_date>=? And ref.received_date<=?) )" +
		" Order by p._id desc";

/**
 * Binds the start and end dates. Only visits with positive fees and breakup lines for primary
 * services appear, one row per such line, ordered by prescription id.
 */
public static String sel_c3_report_data = "Select p._id, p.visit_date,ref.ref_name, ref.received_date, s.service, b.fees  " +
		"From prescription p " +
		"INNER JOIN presc_ref ref ON(p._id = ref._id) " +
		"inner join fees_breakup b ON(b.ref_id=p._id) " +
		"inner join Service s ON (b.service_id=s._id) "+
		" Where p.visit_date>= ? and p.visit_date <=? "+
		" And ref.fees>0 And s.primary_service=1 " +
		" Order by p._id ";

/**
 * Like the other fts lookups, it binds a LIKE pattern whose wildcards the caller supplies.
 */
public static String sel_fts_patient="Select _id , name as value from patient Where name like ?";
public static String sel_fts_medicine="Select _id, medicine_name as value from medicine Where medicine_name like ?";
/**
 * Leaves out templates whose item is of type 'DE'. Grouping by template turns repeated template
 * texts into one row.
 */
public static String sel_fts_notes="Select _id,template as value From rx_item_tmpl Where item_id not in(Select _id from presc_item where item_type='DE') And "
+ "template like ? group by template";

public static String sel_note_usage_count="Select count(*) from presc_notes Where item_id = ?";
  
public static String sql_export_patient = "Select _id as id,  name as PatientName, sex as Sex, "
		+ "birth_year as BirthYear, birth_month as BirthMonth,birth_day as BirthDay, blood_group as BloodGroup, "
		+ "contact_no as ContactNo,address as Address, email as Email From patient ";

public static String sql_export_medicine="Select c.name as CompanyName,  m.medicine_name as MedicineName,"
		+ "m.medicine_type as MedicineType, m.pack_size as pack_size,m.avg_rate as AvgRate,"
		+ "m.internal as Internal From medicine m inner join company c ON(m.company_id=c._id)";

public static String sql_export_template="Select p.presc_item as tmpl_type, template as template "
		+ "From rx_item_tmpl t inner join presc_item p ON(t.item_id=p._id)";

public static String sel_template_count = "Select count(*) From rx_item_tmpl t  where t.item_id=?";

/**
 * TrxType is always null here. Transactions whose account is missing are dropped by the inner
 * join.
 */
public static String sql_export_trx="Select trx_date as TrxDate,acc.name as AccountName, "
		+ "amnt as Amount,null as TrxType, note as remark, acc_balance as Balance "
		+ "from trx t inner join account acc ON(t.account_id=acc._id) ";

/**
 * Merges patients, tagged 'P', with external accounts, tagged 'A', into one name-ordered list.
 * Accounts fill the sex and birth columns with null so that both halves have eight columns.
 */
public static String sel_patient_group="Select * from (Select _id as _id,'P'as type,  name as name,contact_no, sex, birth_year,birth_month,birth_day from patient p "
		         +" union all "
		 + "Select _id as _id,'A' as type, name as name,contact_no, null, null,null,null from account acc Where acc.is_external =1)"
		 + " order by name ";

/**
 * Binds two LIKE patterns: one for patient names, then one for external account names.
 */
public static String sel_patient_group_filter="Select * from ( "
		+ "Select _id as _id,'P'as type,  name as name,contact_no, sex, birth_year,birth_month,birth_day from patient p Where name like ? "
		         +" union all "
		 + "Select _id as _id,'A' as type, name as name,contact_no, null, null,null,null from account acc Where acc.is_external =1 And acc.name like ?)"
		 + " order by name ";



public static String sel_receipt="Select _id,ref_id,patient_id,amount,receipt_date,service From receipt t  ";

public static String sel_immu_chart ="Select _id, vaccine,comment,min_age,max_age,age_type,optional From vaccine_chart";

public static String sel_patient_immu_chart ="Select _id, vaccine_id,date_given,remark From patient_vaccine where patient_id = ? ";

public static String sel_documents ="Select _id ,patient_id, remote_id, image_path,creation_date,creation_time,timestamp from txn_documents ";

/**
 * Grouping by object_id gives one row per object, however many sync rows it has. The next query
 * does the same for every type except 'image'.
 */
public static final String sel_attach_data_to_sync = "select object_id,type,timestamp,status from sync s where s.type='image'  group by s.object_id ";
public static final String sel_data_to_sync = "select object_id,type,timestamp,status from sync s  where type <> 'image' group by s.object_id";
/**
 * Groups by object id and type, so one object id listed as both Medicine and Accounts gives two
 * rows.
 */
public static final String sel_semi_master_data_to_sync = "select s.object_id as objectId,type as type,timestamp,status from sync s where s.type='Medicine' or s.type='Accounts' group by objectId,type";

/**
 * The first half takes Patient sync rows whose patient has no remote_id. The left join means a
 * sync row with no matching patient also qualifies. UNION then merges these rows with the listed
 * master types.
 */
public static final String sel_master_data_to_sync = "select s.object_id as objectId,type as type,timestamp,status from sync s " +
																" left outer join patient p ON(p._id=s.object_id) where s.type='Patient' and p.remote_id is null"
																+" union "
											+"select c.object_id as objectId,c.type as type,c.timestamp as timestamp,status " +
																" from sync c where 1=1 "
											+"and (c.type='patient' or c.type='Company' or c.type='Service'  or c.type='Contact' or c.type='Profile' or c.type='Specialization') " 
															+" group by objectId,type";

public static String sel_visit_hours = "Select _id ,title, day, from_time,to_time,duration,doctor_id,clinic_id,remote_id,active from visit_hours_master where 1=1";
/**
 * The inner join drops appointments whose visit_hours_id matches no visit_hours_master row. Each
 * row carries that slot's title.
 */
public static String sel_pat_appointment = "Select pa._id as _id ,pa.visit_hours_id, pa.from_time, pa.appointment_date,pa.patient_id,pa.patient_show,pa.remote_id,v.title,pa.active  from patient_appointment pa inner JOIN visit_hours_master v ON(pa.visit_hours_id = v._id) where 1=1";
public static String sel_token = "Select _id ,prescription_id, token_no, record_date from token";
public static String sel_non_availability = "Select _id ,doctor_id, from_date,reason,to_date,remote_id from non_availability where 1=1";

/**
 * The left joins keep plans that have no services. Each plan–service pair is one row, and the
 * plan's columns repeat on each.
 */
public static final String sel_treatment_plan = "SELECT rt._id as id,rt.remote_id as remote_id, rt.name as name,rt.tag as tag,rt.active as active, "+
		"rtm.company_id as companyId,rtm.remote_id as remoteId,rtm.service_id as serviceId, p.service as serviceName ,rtm.value as value "+
		"FROM treatment_plan as rt "+
		"left outer JOIN plan_service rtm ON(rtm.plan_id = rt._id) "+
		"left outer JOIN service p ON(p._id = rtm.service_id)"+
		" WHERE 1=1";

/**
 * The inner join to medicine drops templates that have no medicine rows, despite the left join
 * before it. The result has one row per template medicine.
 */
public static final String sel_rx_template_medicine = "SELECT rt._id as id,rt.remote_id as remote_id, rt.name as name,rt.tag as tag, rtm.medicine_type_id as medicineTypeId, rtm.medicine_type_name as medicineTypeName, rtm.medicine_id as medicineId, p.medicine_name as medicineName ,rtm.dose as dose, rtm.frequency as frequency, rtm.remark as remark, rtm.duration as duration, rtm.other as other,rtm.duration_type as duration_type "+
		"FROM rx_template as rt "+
		"left outer JOIN rx_template_medicine rtm ON(rtm.template_id = rt._id) "+
		"inner JOIN medicine p ON(p._id = rtm.medicine_id)"+
		" WHERE 1=1";

public static final String sel_rx_template = "select _id,remote_id,company_id,name ,tag from rx_template where 1=1";
/**
 * Ends with "type = " and has no placeholder. The caller must append the type value itself, with
 * any quoting a text value needs.
 */
public static final String del_code_value = "DELETE From code_value Where type = ";
public static String sel_treatment_medicines = "Select treatment_id , medicine_id,dose,duration,duration_type, freq,remark,qty,instruction_str From treatment_medicines p  ";
public static String sel_treatment__note_data = "Select tn._id, treatment_id ,code_type_id,notes,note_date,note_time,value1,value2,value3,value4,tn.remote_id from treatment_notes tn  left outer join presc_item pi on (tn.code_type_id=pi.item_order)where 1=1";
/**
 * Column names come from the prescription half. In appointment rows, visit_hours_id appears under
 * location_id, from_time under patient_id, appointment_date under doctor_id and active under
 * visit_date. The trailing 1=1 applies only to the appointment half.
 */
public static String sel_prescription_appointment  ="Select p._id,p.location_id,p.patient_id,p.doctor_id,p.visit_date,p.visit_time,p.followup_date,p.remote_id,p.weight,p.height,p.bp_1,p.bp_2   from prescription p "+
" UNION Select pa._id ,pa.visit_hours_id, pa.from_time, pa.appointment_date,pa.active,null,null,null,null,null,null,null  from patient_appointment pa  Where 1=1";	

public static String sel_specialization  ="select _id,remote_id,description from specialization where 1=1 ";	
public static String sel_party_specialization  ="select _id,remote_id,party_id,specialization_id,description from party_specialization where 1=1 ";	
public static final String del_service_bean = "DELETE from service";
public static final String sel_user = "select _id, remote_id, user_name,mobile,gender,city,company_name,name,email_id,authority,country from user_login";
public static final String sel_chemist = "select _id, remote_id, chemist_name,mobile,gender,city,company_name,name,email_id,authority from chemist";

	/**
	 * Every member is static, so the class never needs an instance.
	 */
	private SQLs() {}
}
