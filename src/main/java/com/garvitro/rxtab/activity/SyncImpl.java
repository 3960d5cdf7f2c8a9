/*
 * Keeps the device database and the server in step over authenticated HTTP posts. sync() first
 * pushes pending local records in a fixed order: master data, then semi-master data, then
 * transactional data, then file attachments. Each server-assigned remote id is written back onto
 * its local row. It then pulls getMasterData and applies each section of the reply through a
 * static parse method, which maps remote ids to local ids so that rows already stored are updated
 * in place. The instance methods share the application context, one HttpUtils connection and the
 * database service looked up by this object's hash code. Static helpers schedule the next
 * background run through AlarmManager and post status notifications.
 */
package com.garvitro.rxtab.activity;

import static com.garvitro.android.util.CommonUtils.asInt;
import static com.garvitro.android.util.CommonUtils.emptyIfNull;
import static com.garvitro.android.util.CommonUtils.toInt;
import static org.apache.commons.lang.StringUtils.containsIgnoreCase;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.garvitro.android.app.App;
import com.garvitro.android.util.CommonUtils;
import org.apache.commons.lang.StringUtils;
import com.garvitro.rxtab.R;
import com.garvitro.rxtab.app.RxTabApp;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.model.AccountBean;
import com.garvitro.rxtab.model.AccountType;
import com.garvitro.rxtab.model.CodeValue;
import com.garvitro.rxtab.model.CompanyBean;
import com.garvitro.rxtab.model.ContactBean;
import com.garvitro.rxtab.model.Documents;
import com.garvitro.rxtab.model.FeesDetail;
import com.garvitro.rxtab.model.IdValue;
import com.garvitro.rxtab.model.MedicineBean;
import com.garvitro.rxtab.model.MedicineType;
import com.garvitro.rxtab.model.NonAvailabilityBean;
import com.garvitro.rxtab.model.PartySpecializationBean;
import com.garvitro.rxtab.model.PatientAppointmentBean;
import com.garvitro.rxtab.model.PatientBean;
import com.garvitro.rxtab.model.PatientNoteData;
import com.garvitro.rxtab.model.PlanServicesBean;
import com.garvitro.rxtab.model.PrescItem;
import com.garvitro.rxtab.model.PrescItemGroup;
import com.garvitro.rxtab.model.PrescItemType;
import com.garvitro.rxtab.model.PrescMedicine;
import com.garvitro.rxtab.model.PrescriptionBean;
import com.garvitro.rxtab.model.RefBean;
import com.garvitro.rxtab.model.RxFiller;
import com.garvitro.rxtab.model.RxItemTmpl;
import com.garvitro.rxtab.model.RxTemplateBean;
import com.garvitro.rxtab.model.RxTemplateMedcineBean;
import com.garvitro.rxtab.model.ServiceBean;
import com.garvitro.rxtab.model.TreatmentMedicine;
import com.garvitro.rxtab.model.TreatmentNotesBean;
import com.garvitro.rxtab.model.TreatmentPlanBean;
import com.garvitro.rxtab.model.User;
import com.garvitro.rxtab.model.VisitHoursMasterBean;
import com.garvitro.rxtab.util.HttpUtils;
import com.garvitro.rxtab.util.JsonResponse;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance methods need the RxTabApp passed to the constructor. The parse methods are static and
 * receive the database service, and parseDocuments also receives the app, from the caller, so they
 * can be used without an instance.
 */
public class SyncImpl {
	/**
	 * Application object that supplies the session handler, the database service, the content
	 * resolver for the device id, and the app and attachment directories.
	 */
	RxTabApp context;
	/**
	 * Built once from the context in the constructor and reused for every upload and download
	 * request that this instance makes.
	 */
	HttpUtils connection;
	public SyncImpl(RxTabApp context) {
		super();
		this.context = context;
		this.connection = new HttpUtils(context);
	}

	/**
	 * Each call asks the application for the database service keyed by this instance's hashCode,
	 * so every lookup in the instance methods passes the same key. The static parse methods
	 * instead use whatever service the caller hands them.
	 */
	protected PasDbService getDbService() {
		return context.getDbService(hashCode());
	}
	
	/**
	 * Pulls only account flags into the session and writes no records. It leaves the stored
	 * updateTime to sync(), which applies the records, so the next sync() still fetches them.
	 */
	public boolean syncProfileData() throws Exception {
		String userNAme = context.getSessionHandler().getUserName();
		String token = context.getSessionHandler().getToken();
		// The secure Android id goes to the server as deviceId, so the server can tell which
		// device is asking.
		String androidId = android.provider.Settings.Secure.getString(context.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		
		// When there is no connection the method returns false before it makes any request or
		// changes the session.
		if (!HttpUtils.isOnline(context)) {
			return false;
		} 
		
			// The last sync time is turned into text by string concatenation. deviceType is always
			// the literal android.
			JsonResponse result = connection.postSecure("/ws/sync/getMasterData", new BasicNameValuePair(
					"updateTime", context.getSessionHandler().getLastSyncTime() + ""), new BasicNameValuePair(
					"deviceType", "android"), new BasicNameValuePair("deviceId", androidId));
			PasDbService db = getDbService();

			// getBoolean, getLong and getString throw JSONException when a key is missing, and the
			// exception propagates to the caller after some of the session values may already have
			// been written.
			if (result.isSucess()) {
				JSONObject response = result.getResponseObject();
				context.getSessionHandler().putValue("mcr", response.getBoolean("mcr"));
				context.getSessionHandler().putValue("userId", response.getLong("userId"));
				context.getSessionHandler().putValue("ValidTill", response.getString("validTill"));
				context.getSessionHandler().putValue("Verified", response.getBoolean("verified"));
				// A successful reply clears any error text kept in the session by storing an empty
				// string.
				context.getSessionHandler().putValue("error", "");
				
				Log.i("fpt", "Found Response " + response);

			} else {
				// A reply that is not successful gives false, and the session flags keep their
				// earlier values.
				return false;
			}
		

		return true;
	}

	/**
	 * Returns false when offline or when getMasterData does not succeed. Returns true only after
	 * every section of the reply has been applied and the new updateTime stored. Any exception
	 * from an upload, a parser or a database call propagates, which leaves updateTime unchanged.
	 */
	public boolean sync() throws Exception {
		String userNAme = context.getSessionHandler().getUserName();
		String token = context.getSessionHandler().getToken();
		String androidId = android.provider.Settings.Secure.getString(context.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		
		if (!HttpUtils.isOnline(context)) {
			return false;
		} else {
			// push local changes before pulling the server's master data
			uploadMasterData(userNAme,token);
			// This runs after uploadMasterData because medicine entries send their company's
			// remote id, which the master upload assigns to companies created on the device.
			uploadSemiMasterDataToServer(userNAme, token);
			// Prescriptions, appointments and templates in this batch send the remote ids of
			// patients, medicines, services, contacts and accounts, so they must follow the two
			// master uploads.
			uploadDataToServer(userNAme, token);
			// Each attachment is posted with its patient's remote id, so it comes after patients
			// have been uploaded and given one.
			uploadAttachmentData();
			// The request matches the one in syncProfileData, so the account flags below are
			// refreshed on every full sync as well.
			JsonResponse result = connection.postSecure("/ws/sync/getMasterData", new BasicNameValuePair(
					"updateTime", context.getSessionHandler().getLastSyncTime() + ""), new BasicNameValuePair(
					"deviceType", "android"), new BasicNameValuePair("deviceId", androidId));
			PasDbService db = getDbService();

			if (result.isSucess()) {
				JSONObject response = result.getResponseObject();
				context.getSessionHandler().putValue("mcr", response.getBoolean("mcr"));
				context.getSessionHandler().putValue("userId", response.getLong("userId"));
				context.getSessionHandler().putValue("ValidTill", response.getString("validTill"));
				context.getSessionHandler().putValue("Verified", response.getBoolean("verified"));
				context.getSessionHandler().putValue("error", "");
				
				Log.i("fpt", "Found Response " + response);
				// The version is optional in the reply and is written to deviceVersion only when
				// the key is present and not JSON null.
				if (!response.isNull("version"))
				{
					int version = response.getInt("version");
					context.getSessionHandler().putValue("deviceVersion", version);	
				}
				

				// Patients are applied first because prescriptions, appointments and documents
				// below resolve their patientId through findPatientByRemoteId, which needs the
				// patient stored locally.
				if (!response.isNull("patients")) {
					List<PatientBean> contacts = parsePatient(response, getDbService());
					if (contacts != null) {
						for (int i = 0; i < contacts.size(); i++) {
							getDbService().insertUpdatePatient(contacts.get(i));

						}
					}
				}
				
				// This runs without a key check because parseCodeValue checks its own category,
				// generic and company keys. It deletes and rebuilds the code_value rows for each
				// key present, so the company array is stored here as code values and again below
				// as CompanyBean rows.
				List<CodeValue> contacts = parseCodeValue(response, getDbService());
				if (contacts != null) {
					for (int i = 0; i < contacts.size(); i++) {
						getDbService().insertUpdateCodeValue(contacts.get(i));

					}
				}
				
				if (!response.isNull("rxFiller")) {
					List<RxFiller> rxFiller = parseRxFiller(response, getDbService());
					if (rxFiller != null) {
						for (int i = 0; i < rxFiller.size(); i++) {
							getDbService().insertUpdateRxFiller(rxFiller.get(i));

						}
					}
				}
				
				// Services are applied before treatment plans and prescriptions, which translate
				// remote service ids into local ones through findServiceByRemoteId.
				if (!response.isNull("serviceData")) {
					List<ServiceBean> serviceData = parseServices(response, getDbService());
					if (serviceData != null) {
						for (int i = 0; i < serviceData.size(); i++) {
							getDbService().insertUpdateService(serviceData.get(i));

						}
					}
				}
				
				// Contacts are applied before prescriptions, whose referral block maps refToId and
				// refFromId to local contact ids.
				if (!response.isNull("contacts")) {
					List<ContactBean> contact = parseContacts(response, getDbService());
					if (contact != null) {
						for (int i = 0; i < contact.size(); i++) {
							getDbService().insertUpdateContact(contact.get(i));

						}
					}
				}
				
				// Companies are applied before medicines because parseMedicine resolves
				// companyNameId through findCompanyByRemoteId.
				if (!response.isNull("company")) {
					List<CompanyBean> items = parseCompany(response, getDbService());
					if (items != null) {
						for (int i = 0; i < items.size(); i++) {
							getDbService().insertUpdateCompany(items.get(i));
							System.out.println(items.get(i).getId());
						}
					}
				}
				
				// Medicines are applied before rx templates, treatment plans and prescriptions,
				// all of which look medicines up by remote id.
				if (!response.isNull("medicines")) {
					List<MedicineBean> items = parseMedicine(response, getDbService());
					if (items != null) {
						for (int i = 0; i < items.size(); i++) {
							getDbService().insertUpdateMedicine(items.get(i));
							System.out.println(items.get(i).getId());
						}
					}
				}
				
				if (!response.isNull("rxTemplate")) {
					List<RxTemplateBean> items = parseRxTemplate(response, getDbService());
					if (items != null) {
						for (int i = 0; i < items.size(); i++) {
							getDbService().insertUpdateRxTemplateSync(items.get(i));
							
						}
					}
				}
				
				// Every incoming plan triggers a fresh selTreatementPlan() query for the whole
				// local list, so the cost grows with local plans times incoming plans.
				if (!response.isNull("treatmentPlan")) {
					List<TreatmentPlanBean> items = parseTreatmentPlan(response, getDbService());
					if (items != null) {
						for (int i = 0; i < items.size(); i++) {
							// skip plans whose name already exists locally
							boolean flag = false;
							// StringUtils.equals is null-safe, so two plans with null names count
							// as equal. Because the match uses the name alone, an incoming plan
							// that has the same name as a local plan is skipped even when it
							// carries that plan's own remote id. Only plans with a new name are
							// written.
							for (TreatmentPlanBean bean : getDbService().selTreatementPlan()) {
								if(StringUtils.equals(bean.getName(), items.get(i).getName()))
									flag = true;
							}
							
							if(!flag)
								getDbService().insertUpdateTreatmentPlanSync(items.get(i));
							
						}
					}
				}
				
				if (!response.isNull("noteSetup")) {
					List<PrescItem> items = parsePresItem(response, getDbService());
					if (items != null) {
						for (int i = 0; i < items.size(); i++) {
							getDbService().insertUpdatePrescItem(items.get(i));

						}
					}
				}
				
				// Accounts are applied before prescriptions, whose referral maps accountId through
				// findAccountByRemoteId.
				if (!response.isNull("accounts")) {
					List<AccountBean> items = parseAccount(response, getDbService());
					if (items != null) {
						for (int i = 0; i < items.size(); i++) {
							getDbService().insertUpdateAccount(items.get(i));
							System.out.println(items.get(i).getId());
						}
					}
				}
				
				if (!response.isNull("visitHours")) {
					List<VisitHoursMasterBean> items = parseVisitHours(response, getDbService());
					if (items != null) {
						for (int i = 0; i < items.size(); i++) {
							getDbService().insertUpdateSlot(items.get(i));
							System.out.println("visits "+items.get(i).getId());
						}
					}
				}
				
				if (!response.isNull("nonAvailability")) {
					List<NonAvailabilityBean> items = parseNonAvailability(response, getDbService());
					if (items != null) {
						for (int i = 0; i < items.size(); i++) {
							getDbService().insertUpdateNonAvailability(items.get(i));
							System.out.println("non"+items.get(i).getId());
						}
					}
				}
				
				// Appointments resolve patientId through findPatientByRemoteId and call getId() on
				// the result, so the patients section above must already contain every patient
				// referenced here.
				if (!response.isNull("patientAppointment")) {
					List<PatientAppointmentBean> items = parsePatientAppointment(response, getDbService());
					if (items != null) {
						for (int i = 0; i < items.size(); i++) {
							getDbService().insertUpdatePatientAppointment(items.get(i));
							System.out.println("patient "+items.get(i).getId());
						}
					}
				}
				
				if (!response.isNull("rxItemTemplate")) {
					List<RxItemTmpl> items = parseRxItem(response, getDbService());
					if (items != null) {
						for (int i = 0; i < items.size(); i++) {
							getDbService().insertUpdateRxItem(items.get(i));
							System.out.println(items.get(i).getId());
						}
					}
				}
				
				// Prescriptions come last among the record sections because they reference
				// patients, medicines, contacts, accounts and services that were stored above.
				if (!response.isNull("prescriptions")) {
					List<PrescriptionBean> items = parsePresctiption(response, getDbService());
					if (items != null) {
						for (int i = 0; i < items.size(); i++) {
							getDbService().insertUpdatePrescriptionSync(items.get(i));
							System.out.println(items.get(i).getId());
						}
					}
				}
				
				if (!response.isNull("documents")) {
					// parseDocuments stores each new document and starts its download while it
					// walks the array. The list it returns has no entries, so the loop that
					// follows has nothing to visit.
					List<Documents> items = parseDocuments(response, getDbService(), context);
					if (items != null) {
						for (int i = 0; i < items.size(); i++) {
						}
					}
				}
				
				
				// The server's updateTime is stored only after every section has been applied. An
				// exception anywhere above skips this line, so the stored time stays at its
				// previous value.
				long lastSyncTime = response.getLong("updateTime");
				context.getSessionHandler().putValue("updateTime", lastSyncTime);

			} else {
				return false;
			}
		}

		return true;
	}
	

	/**
	 * Does nothing when the count is zero or negative. Otherwise it plays the default notification
	 * sound if the device has one and posts a notification that opens MainActivity when tapped.
	 */
	private void showSyncNotification(int syncCount) {
		if (syncCount > 0) {
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			Intent intent = new Intent(context, MainActivity.class);
			PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent,
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(context, soundUri);
			if (r != null)
				r.play();
			@SuppressWarnings("deprecation")
			Notification noti = new NotificationCompat.Builder(context)
					.setContentTitle("Syncronization Complete")
					.setSmallIcon(R.drawable.ic_action_send).setContentIntent(pIntent)
					.setContentText("Syncronized " + syncCount + " Contacts").getNotification();
			// FLAG_AUTO_CANCEL removes the notification once the user taps it.
			noti.flags |= Notification.FLAG_AUTO_CANCEL;
			// Both notification methods use id 1, so each new notification replaces the last one
			// posted by either method.
			notificationManager.notify(1, noti);
		}
	}
	
	/**
	 * Unlike the private variant, this one always notifies. The caller supplies the message text
	 * and the PendingIntent to run on tap.
	 */
	public static void showSyncNotification(App context, String result, PendingIntent pIntent) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Ringtone r = RingtoneManager.getRingtone(context, soundUri);

		if (r != null)
			r.play();

		@SuppressWarnings("deprecation")
		Notification noti = new NotificationCompat.Builder(context)
				.setContentTitle("Synchronization Status")
				.setSmallIcon(R.drawable.ic_action_send).setContentIntent(pIntent)
				.setContentText(result).getNotification();
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(1, noti);
	}
	
	/**
	 * Builds one PatientBean per entry of the patients array. The remote-to-local id map is loaded
	 * once before the loop, and a patient whose remote id is already in the map gets that local id
	 * so that insertUpdatePatient updates the existing row. Returns an empty list when the key is
	 * absent or JSON null.
	 */
	public static List<PatientBean> parsePatient(JSONObject jsonObject, PasDbService dbService)
			throws JSONException {

		List<PatientBean> lst = new ArrayList<PatientBean>();

		if (!jsonObject.isNull("patients")) {
			JSONArray array = jsonObject.getJSONArray("patients");
			PatientBean patient;
			Map<Integer, Integer> map = dbService.patientByRemoteId();
			for (int i = 0; i < array.length(); i++) {
				patient = new PatientBean();

				JSONObject ob = array.getJSONObject(i);
				if (!jsonObject.isNull("patients")) {
					// The map lookup uses the remote id. For example, a map entry 120 to 5 makes
					// server patient 120 update local row 5, and a remote id missing from the map
					// leaves the bean without a local id.
					if (map != null && map.containsKey(ob.getInt("id")))
						patient.setId(map.get(ob.getInt("id")));

					patient.setRemoteId(ob.getInt("id"));
					patient.setName(ob.getString("name"));
					patient.setContactNo(emptyIfNull(ob.getString("mobile1")));
					patient.setEmail(emptyIfNull(ob.getString("email1")));
					// The birth parts are read with getInt, which throws JSONException if any of
					// them is JSON null, and that aborts the whole sync.
					patient.setBirthDay(ob.getInt("birthDay"));
					patient.setBirthMonth(ob.getInt("birthMonth"));
					patient.setBirthYear(ob.getInt("birthYear"));
					patient.setAddress(emptyIfNull( ob.getString("address1")));
					patient.setSex( ob.getString("gender"));
					
					// org.json's getString renders a JSON null as the text "null", so the value is
					// compared with that text before it is read as a long millisecond timestamp.
					// For example, 1700000000000 becomes a Date in November 2023 UTC.
					if (ob.getString("followup") != null && !ob.getString("followup").equals("null"))
					{
						Date followUp = new Date(ob.getLong("followup"));
						patient.setFolloup(followUp);
					}
					
					
					// Without a uid the bean's Aadhaar number is left as it was, rather than being
					// set to the text "null".
					if (ob.getString("uid") != null && !ob.getString("uid").equals("null"))
						patient.setAdharNo(ob.getString("uid"));
					patient.setBloodGroup(ob.getString("bgName"));
					
					
					lst.add(patient);
				}
			}
		}

		return lst;
	}
	
	
	/**
	 * Builds one PrescriptionBean per entry with its medicines, notes and optional referral. Every
	 * id that the server sends for a patient, medicine, contact, account or service is translated
	 * to the local id before the bean is stored.
	 */
	public static List<PrescriptionBean> parsePresctiption(JSONObject jsonObject,
			PasDbService dbService) throws JSONException {

		List<PrescriptionBean> lst = new ArrayList<PrescriptionBean>();

		if (!jsonObject.isNull("prescriptions")) {
			JSONArray array = jsonObject.getJSONArray("prescriptions");
			
			PrescriptionBean pre;
			// Loaded once for the whole array. A prescription already held locally gets its local
			// id and status 1.
			Map<Integer, Integer> prescMap = dbService.prescByRemoteId();
			for (int i = 0; i < array.length(); i++) {
				pre = new PrescriptionBean();

				JSONObject ob = array.getJSONObject(i);
				if (!jsonObject.isNull("prescriptions")) {
					
					if (prescMap != null && prescMap.containsKey(ob.getInt("id"))) 
					{
						pre.setId(prescMap.get(ob.getInt("id")));
						pre.setStatus(1);
					}
					
					
					// visitDate arrives as epoch milliseconds.
					Date vDate = new Date(ob.getLong("visitDate"));
					pre.setVisitDate(vDate);
					Date vTime = new Date();
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(ob.getLong("visitTime"));
					// visitTime is stored as the raw JSON value in text form, so a numeric
					// millisecond value is kept as its decimal digits.
					pre.setVisitTime(ob.getString("visitTime"));
					PatientBean pDetail = new PatientBean();
					// The patient must already exist locally, which is why sync() applies patients
					// first. pDetail.getId() is read again for every note below.
					pDetail = dbService.findPatientByRemoteId(ob.getInt("patientId"));
					pre.setPatientDetail(pDetail);
					pre.setRemoteId(ob.getInt("id"));
					
					List<PrescMedicine> details = new ArrayList<>();
					PrescMedicine med;
					JSONArray orderDet = ob.getJSONArray("prescMedicines");
					for(int j=0;j<orderDet.length();j++)
					{
						JSONObject det = orderDet.getJSONObject(j);
						med = new PrescMedicine();
						// prescId is copied as the server sends it, without translation to a local
						// id.
						med.setPrescId(det.getInt("prescId"));
						// The medicine is looked up by its server id, so the medicines section has
						// to be applied before this one.
						MedicineBean medicine = dbService.getMedicineByRemoteId(det.getInt("medicineId"));
						med.setMedicine(medicine);
						med.setDose(det.getString("dose"));
						// When qty is JSON null, setQty is skipped and the bean keeps its default
						// quantity.
						if (!det.getString("qty").equals("null"))
							med.setQty(det.getInt("qty"));
						// The text "null" that getString gives for JSON null is turned into an
						// empty string before it is stored. For example, a null frequency is saved
						// as "" rather than "null".
						med.setFreq(emptyIfNull((det.getString("frequency").equals("null") ? "" :  det.getString("frequency")  )));
						med.setRemark(emptyIfNull((det.getString("remark").equals("null") ? "" :  det.getString("remark")  )));
						// duration uses getInt with no null check, so a JSON null duration throws
						// and aborts the sync.
						med.setDuration(det.getInt("duration"));
						med.setDurationType(emptyIfNull((det.getString("durationType").equals("null") ? "" :  det.getString("durationType") )));
						med.setInstruction(emptyIfNull((det.getString("instruction").equals("null") ? "" :  det.getString("instruction")) ));
						details.add(med);
					}
					pre.setPrescMedicines(details);
					
					List<PatientNoteData> note = new ArrayList<>();
					JSONArray arr = ob.getJSONArray("prescNotes");
					for(int j=0;j<arr.length();j++)
					{
						JSONObject nt = arr.getJSONObject(j);
						PatientNoteData not = new PatientNoteData();
						not.setRemoteId(nt.getInt("id"));
						not.setCodeTypeId(nt.getInt("typeId"));
						// Both the note date and the note time come from this one visitDate
						// timestamp.
						Date vD = new Date(nt.getLong("visitDate"));
						not.setNoteDate(vD);
						not.setNotes(emptyIfNull(nt.getString("note")));
						// Notes are tied to the local id of the prescription's patient, not to the
						// server's patient id.
						not.setPatientId(pDetail.getId());
						not.setNoteTime(vD);
						not.setValue1(emptyIfNull(nt.getString("value1")));
						not.setValue2(emptyIfNull(nt.getString("value2")));
						not.setValue3(emptyIfNull(nt.getString("value3")));
						not.setValue4(emptyIfNull(nt.getString("value4")));
						
						note.add(not);
					}
					
					List<FeesDetail> fees = new ArrayList<>();
					// prescRef is optional. Without it the prescription gets no reference bean.
					if (!ob.isNull("prescRef")) 
					{
						JSONObject nt = ob.getJSONObject("prescRef");
						RefBean not = new RefBean();
						// Zero and negative fees are stored as 0. For example, -50 becomes 0 and
						// 300 stays 300.
						not.setFees(nt.getInt("fees")>0 ? nt.getInt("fees") : 0);
						if (!nt.getString("refToId").equals("null"))
						{
							// The server contact id is mapped to the local contact id. For
							// example, refToId 42, held locally as contact 7, is stored as 7. A
							// non-positive id, or a contact not held locally, gives 0.
							not.setRefToId(nt.getInt("refToId") > 0 ? (dbService.findContactByRemoteId(nt.getInt("refToId")) != null ? dbService.findContactByRemoteId(nt.getInt("refToId")).getId() : 0) : 0);
						}else{
							not.setRefToId(0);
						}
						
						if (!nt.getString("refFromId").equals("null"))
						{
							// Same mapping as refToId, but for the contact who referred the
							// patient.
							not.setRefFromId(nt.getInt("refFromId")>0 ? (dbService.findContactByRemoteId(nt.getInt("refFromId")) != null ? dbService.findContactByRemoteId(nt.getInt("refFromId")).getId() : 0) : 0);
						}else{
							not.setRefFromId(0);
						}
					
						not.setPositive(nt.getBoolean("positive"));
						// Maps the server account id to the local account id. The result is 0 when
						// the id is not positive or the account is not held locally.
						not.setAccountId(nt.getInt("accountId")>0 ? (dbService.findAccountByRemoteId(nt.getInt("accountId")) != null ? dbService.findAccountByRemoteId(nt.getInt("accountId")).getId() :0) : 0);
						// A zero or negative due amount is stored as 0.
						not.setDue(nt.getInt("due") > 0 ? nt.getInt("due") : 0);
						not.setRefName(emptyIfNull(nt.getString("refName")));
						if (!nt.getString("refDate").equals("null"))
						{
							Date vD = new Date(nt.getLong("refDate"));
							not.setRefDate(vD);
						}
						
						not.setRefFrom(emptyIfNull(nt.getString("refFrom")));
						not.setRefTo(emptyIfNull(nt.getString("refTo")));
						not.setReferralDetail(emptyIfNull(nt.getString("referralDetail")));
						
						// Each breakup line's serviceId is mapped to the local service id through
						// findServiceByRemoteId. A non-positive remote id gives 0.
						if (!nt.isNull("breakup")) 
						{
							JSONArray breakupArray = nt.getJSONArray("breakup");
							for (int k = 0; k < breakupArray.length(); k++)
							{
								JSONObject feeJson = breakupArray.getJSONObject(k);
								FeesDetail fd = new FeesDetail();
								fd.setFees(feeJson.getInt("fees") > 0 ? feeJson.getInt("fees") : 0);
								fd.setServiceId(feeJson.getInt("serviceId") > 0 ? dbService.findServiceByRemoteId(feeJson.getInt("serviceId")).intValue() : 0);
								fd.setService(emptyIfNull(feeJson.getString("service")));
								fees.add(fd);
							}
							not.setBreakup(fees);
						}
						
						pre.setReference(not);
					}
					
					pre.setPatientNotes(note);
					lst.add(pre);
				}
			}
		}

		return lst;

	}
	
	
	/**
	 * Builds ServiceBeans from serviceData. findServiceByRemoteId returns a positive local id for
	 * a service already stored, and that id is copied so the row is updated. Every incoming
	 * service is marked active whatever the server says.
	 */
	public static List<ServiceBean> parseServices(JSONObject jsonObject, PasDbService dbService)
			throws JSONException {

		List<ServiceBean> lst = new ArrayList<ServiceBean>();

		if (!jsonObject.isNull("serviceData")) {
			JSONArray array = jsonObject.getJSONArray("serviceData");
			ServiceBean ser;
			for (int i = 0; i < array.length(); i++) {
				ser = new ServiceBean();

				JSONObject ob = array.getJSONObject(i);
				if (dbService.findServiceByRemoteId(ob.getInt("id")) > 0) {
					ser.setId(dbService.findServiceByRemoteId(ob.getInt("id")));
				}
				ser.setRemoteId(ob
						.getInt("id"));
				ser.setName(ob.getString("name"));
				ser.setPrimary(ob.getBoolean("primary"));
				ser.setActive(true);
				lst.add(ser);
			}
		}

		return lst;
	}
	

	/**
	 * Builds ContactBeans from the contacts array. A contact already stored under the same remote
	 * id keeps its local id so insertUpdateContact updates it.
	 */
	public static List<ContactBean> parseContacts(JSONObject jsonObject, PasDbService dbService)
			throws JSONException {

		List<ContactBean> lst = new ArrayList<ContactBean>();

		if (!jsonObject.isNull("contacts")) {
			JSONArray array = jsonObject.getJSONArray("contacts");
			ContactBean contact;
			for (int i = 0; i < array.length(); i++) {
				contact = new ContactBean();

				JSONObject ob = array.getJSONObject(i);
				if (dbService.findContactByRemoteId(ob.getInt("id")) != null) {
					contact.setId(dbService.findContactByRemoteId(ob.getInt("id"))
							.getId());
				}
				contact.setRemoteId(ob
						.getInt("id"));
				contact.setName(ob.getString("name"));
				contact.setAddress(ob.getString("address"));
				contact.setContact(ob.getString("contact"));
			
				lst.add(contact);
			}
		}

		return lst;
	}

	/**
	 * Builds RxFiller entries from rxFiller. findRxRemarkByRemoteId returns a positive local id
	 * for an entry already stored. rxtype is matched to an RxFillerType by name, and a subType of
	 * "null" text becomes an empty string.
	 */
	public static List<RxFiller> parseRxFiller(JSONObject jsonObject, PasDbService dbService)
			throws JSONException {

		List<RxFiller> lst = new ArrayList<RxFiller>();

		if (!jsonObject.isNull("rxFiller")) {
			JSONArray array = jsonObject.getJSONArray("rxFiller");
			RxFiller rxFiller;
			for (int i = 0; i < array.length(); i++) {
				rxFiller = new RxFiller();

				JSONObject ob = array.getJSONObject(i);
				if (dbService.findRxRemarkByRemoteId(ob.getInt("id")) > 0) {
					rxFiller.setId(dbService.findRxRemarkByRemoteId(ob.getInt("id")));
				}
				rxFiller.setRemoteId(ob.getInt("id"));
				rxFiller.setType(RxFiller.RxFillerType.findByName(emptyIfNull(ob.getString("rxtype"))));
				rxFiller.setSubType(emptyIfNull(ob.getString("subType").equals("null") ? "" : ob.getString("subType")));
				rxFiller.setLabel(emptyIfNull(ob.getString("label")));
				rxFiller.setLocalLabel(emptyIfNull(ob.getString("localLabel")));
				// qty is read as a double, so fractional quantities such as 0.5 are kept.
				rxFiller.setQty(ob.getDouble("qty"));
				rxFiller.setBaseDuration(emptyIfNull(ob.getString("baseDuration")));
				rxFiller.setActive(true);
				lst.add(rxFiller);
				
			}
		}

		return lst;
	}
	

	/**
	 * Builds CompanyBeans from the company array, taking the name from the value field. The same
	 * array also feeds parseCodeValue.
	 */
	public static List<CompanyBean> parseCompany(JSONObject jsonObject, PasDbService dbService)
			throws JSONException {

		List<CompanyBean> lst = new ArrayList<CompanyBean>();

		if (!jsonObject.isNull("company")) {
			JSONArray array = jsonObject.getJSONArray("company");
			CompanyBean item;
			for (int i = 0; i < array.length(); i++) {
				item = new CompanyBean();

				JSONObject ob = array.getJSONObject(i);
				if (!jsonObject.isNull("company")) {
					if (dbService.findCompanyByRemoteId(ob.getInt("id")) != null) {
						item.setId(dbService.findCompanyByRemoteId(ob.getInt("id"))
								.getId());
					}
					item.setRemoteId(ob.getInt("id"));
					item.setName(ob.getString("value"));
					
					lst.add(item);
				}
			}
		}

		return lst;
	}

	/**
	 * Builds MedicineBeans from the medicines array and links each to its local company. Fields
	 * the server may send as null fall back to defaults: 0.0 for netRate and 0 for genericId.
	 */
	public static List<MedicineBean> parseMedicine(JSONObject jsonObject, PasDbService dbService)
			throws JSONException {

		List<MedicineBean> lst = new ArrayList<MedicineBean>();

		if (!jsonObject.isNull("medicines")) {
			JSONArray array = jsonObject.getJSONArray("medicines");
			MedicineBean medicine;
			for (int i = 0; i < array.length(); i++) {
				medicine = new MedicineBean();

				JSONObject ob = array.getJSONObject(i);
				if (!jsonObject.isNull("medicines")) {
					if (dbService.findMedicineByRemoteId(ob.getInt("id")) != null) {
						medicine.setId(dbService.findMedicineByRemoteId(ob.getInt("id"))
								.getId());
					}
					medicine.setRemoteId(ob.getInt("id"));
					medicine.setMedicineName(ob.getString("name"));
					medicine.setCompanyName(ob.getString("companyName"));
					if (!ob.isNull("companyNameId")) {
					// The company is looked up only when companyNameId is not null. It becomes 0
					// when the company is not stored locally, which is why companies are applied
					// before medicines.
					medicine.setCompanyId((dbService.findCompanyByRemoteId(ob.getInt("companyNameId")) != null) ? dbService.findCompanyByRemoteId(ob.getInt("companyNameId")).getId().intValue() : 0);
					}
					medicine.setMedicineTypeName(ob.getString("medicineTypeName"));
					medicine.setMedicineType(MedicineType.getByLbl(!ob.isNull("medicineTypeName") ? ob.getString("medicineTypeName") : ""));
					medicine.setPackSize(ob.getInt("packSize"));
					medicine.setAvgRate(!ob.isNull("netRate") ? ob.getDouble("netRate") : 0.0);
					medicine.setGenericId(!ob.isNull("genericId") ? ob.getInt("genericId") : 0);
					medicine.setActive(ob.getBoolean("active"));
					lst.add(medicine);
				}
			}
		}

		return lst;
	}
	

	/**
	 * Builds AccountBeans from the accounts array. The account type comes from AccountType.getById
	 * using accountTypeId.
	 */
	public static List<AccountBean> parseAccount(JSONObject jsonObject, PasDbService dbService)
			throws JSONException {

		List<AccountBean> lst = new ArrayList<AccountBean>();

		if (!jsonObject.isNull("accounts")) {
			JSONArray array = jsonObject.getJSONArray("accounts");
			AccountBean acBean;
			for (int i = 0; i < array.length(); i++) {
				acBean = new AccountBean();

				JSONObject ob = array.getJSONObject(i);
				if (!jsonObject.isNull("accounts")) {
					if (dbService.findAccountByRemoteId(ob.getInt("id"))!= null) {
						acBean.setId(dbService.findAccountByRemoteId(ob.getInt("id"))
								.getId());
					}
					
					acBean.setRemoteId(ob.getInt("id"));
					acBean.setName(ob.getString("name"));
					acBean.setAddress(ob.getString("address"));
					acBean.setType(AccountType.getById(ob.getInt("accountTypeId")));
					lst.add(acBean);
				}
			}
		}

		return lst;
	}
	
	
	/**
	 * Builds visit-hour slots from visitHours. The times and day are kept as strings as sent, and
	 * doctorId and clinicId are copied raw, without translation to local ids.
	 */
	public static List<VisitHoursMasterBean> parseVisitHours(JSONObject jsonObject, PasDbService dbService)
			throws JSONException {

		List<VisitHoursMasterBean> lst = new ArrayList<>();

		if (!jsonObject.isNull("visitHours")) {
			JSONArray array = jsonObject.getJSONArray("visitHours");
			VisitHoursMasterBean acBean;
			for (int i = 0; i < array.length(); i++) {
				acBean = new VisitHoursMasterBean();

				JSONObject ob = array.getJSONObject(i);
				if (!jsonObject.isNull("visitHours")) {
					if (dbService.findVisitHoursByRemoteId(ob.getInt("id"))!= null) {
						acBean.setId(dbService.findVisitHoursByRemoteId(ob.getInt("id"))
								.getId());
					}
					
					acBean.setRemoteId(ob.getInt("id"));
					acBean.setTitle(ob.getString("title"));
					acBean.setFromTime(ob.getString("fromTime"));
					acBean.setToTime(ob.getString("toTime"));
					acBean.setDay(ob.getString("day"));
					acBean.setDuration(ob.getInt("duration"));
					acBean.setActive(ob.getBoolean("active"));
					// doctorId and clinicId are set only when they are not the "null" text.
					// Otherwise the bean keeps its defaults.
					if (!ob.getString("doctorId").equals("null"))
					{
						acBean.setDoctorId(ob.getInt("doctorId"));
					}
					
					if (!ob.getString("clinicId").equals("null"))
					{
						acBean.setClinicId(ob.getInt("clinicId"));
					}
					
					lst.add(acBean);
				}
			}
			
		}

		return lst;
	}
	
	
	/**
	 * Builds appointments from patientAppointment. visitHoursId is copied as the server sends it,
	 * while patientId is translated to the local patient's id.
	 */
	public static List<PatientAppointmentBean> parsePatientAppointment(JSONObject jsonObject, PasDbService dbService)
			throws JSONException {

		List<PatientAppointmentBean> lst = new ArrayList<>();

		if (!jsonObject.isNull("patientAppointment")) {
			JSONArray array = jsonObject.getJSONArray("patientAppointment");
			PatientAppointmentBean pbean;
			for (int i = 0; i < array.length(); i++) {
				pbean = new PatientAppointmentBean();

				JSONObject ob = array.getJSONObject(i);
				if (!jsonObject.isNull("patientAppointment")) {
					if (dbService.findPatientAppointmentByRemoteId(ob.getInt("id"))!= null) {
						pbean.setId(dbService.findPatientAppointmentByRemoteId(ob.getInt("id"))
								.getId());
					}
					
					pbean.setRemoteId(ob.getInt("id"));
					pbean.setVisitHoursId(ob.getInt("visitHoursId"));
					Date d = new Date(ob.getLong("appointmentDate"));
					pbean.setAppointmentDate(d);
					pbean.setFromTime(ob.getString("fromTime"));
					// This needs the patient stored locally. sync() applies the patients section
					// before this one for that reason.
					pbean.setPatientId(dbService.findPatientByRemoteId(ob.getInt("patientId")).getId());
					pbean.setPatientShow(ob.getBoolean("patientShow"));
					pbean.setActive(ob.getBoolean("active"));
					lst.add(pbean);
				}
			}
			
		}

		return lst;
	}
	
	

	/**
	 * Builds doctor absence periods from nonAvailability. fromDate and toDate arrive as epoch
	 * milliseconds, and doctorId is copied raw.
	 */
	public static List<NonAvailabilityBean> parseNonAvailability(JSONObject jsonObject, PasDbService dbService)
			throws JSONException {

		List<NonAvailabilityBean> lst = new ArrayList<>();

		if (!jsonObject.isNull("nonAvailability")) {
			JSONArray array = jsonObject.getJSONArray("nonAvailability");
			NonAvailabilityBean acBean;
			for (int i = 0; i < array.length(); i++) {
				acBean = new NonAvailabilityBean();

				JSONObject ob = array.getJSONObject(i);
				if (!jsonObject.isNull("nonAvailability")) {
					if (dbService.findNonAvailabilityByRemoteId(ob.getInt("id"))!= null) {
						acBean.setId(dbService.findNonAvailabilityByRemoteId(ob.getInt("id"))
								.getId());
					}
					
					acBean.setRemoteId(ob.getInt("id"));
					acBean.setDoctorId(ob.getInt("doctorId"));
					Date fromDate = new Date(ob.getLong("fromDate"));
					Date toDate = new Date(ob.getLong("toDate"));
					acBean.setFromDate(fromDate);
					acBean.setToDate(toDate);
					acBean.setReason(ob.getString("reason"));
					lst.add(acBean);
				}
			}
			
		}

		return lst;
	}
	
	
	/**
	 * Builds the PrescItem note layout from noteSetup, with the order from sequence and the code
	 * type from codeValueId.
	 */
	public static List<PrescItem> parsePresItem(JSONObject jsonObject, PasDbService dbService)
			throws JSONException {

		List<PrescItem> lst = new ArrayList<PrescItem>();

		if (!jsonObject.isNull("noteSetup")) {
			JSONArray array = jsonObject.getJSONArray("noteSetup");
			PrescItem pre;
			for (int i = 0; i < array.length(); i++) {
				pre = new PrescItem();

				JSONObject ob = array.getJSONObject(i);
				if (!jsonObject.isNull("noteSetup")) {
					if (dbService.findPrescItemByRemoteId(ob.getInt("id")) != null) {
						pre.setId(dbService.findPrescItemByRemoteId(ob.getInt("id"))
								.getId());
					}
					pre.setRemoteId(ob.getInt("id"));
					pre.setLbl(ob.getString("name"));
					pre.setOrder(ob.getInt("sequence"));
					pre.setCodeTypeId(ob.getInt("codeValueId"));
					pre.setCodeType(ob.getString("codeValue"));
					pre.setPrintable(ob.getBoolean("printable"));
					// itemGroup is upper-cased before Enum.valueOf, so "vitals" matches VITALS.
					// itemType is matched exactly. An unknown name throws IllegalArgumentException
					// and aborts the sync.
					pre.setGroup(PrescItemGroup.valueOf(ob.getString("itemGroup").toUpperCase()));
					pre.setItemType(PrescItemType.valueOf(ob.getString("itemType")));
					
					
					lst.add(pre);
				}
			}
		}

		return lst;
	}

	/**
	 * Builds RxTemplateBeans with their medicine lines. findRxTemplateByRemoteId returns a
	 * positive local id when the template is already stored.
	 */
	public static List<RxTemplateBean> parseRxTemplate(JSONObject jsonObject, PasDbService dbService)
			throws Exception {

		List<RxTemplateBean> lst = new ArrayList<RxTemplateBean>();

		if (!jsonObject.isNull("rxTemplate")) {
			JSONArray array = jsonObject.getJSONArray("rxTemplate");
			RxTemplateBean pre;
			for (int i = 0; i < array.length(); i++) {
				pre = new RxTemplateBean();

				JSONObject ob = array.getJSONObject(i);
				if (!jsonObject.isNull("rxTemplate")) {
					int id = dbService.findRxTemplateByRemoteId(ob.getInt("id"));
					if (id > 0) {
						pre.setId(id);
					}
					pre.setName(ob.getString("name"));
					// tags arrive as an array and are stored comma separated
					StringBuilder tags = new StringBuilder();
					JSONArray tagArray = ob.getJSONArray("tag");
					// For a tag array of fever and cold, fever is appended, then a comma because j
					// is not the last index, then cold, which gives fever,cold. An empty array
					// gives an empty string.
					for(int j = 0; j< tagArray.length(); j++) {
						tags.append(tagArray.getString(j));
						if (j != tagArray.length()-1)
							tags.append(",");
					}
					pre.setTag(tags.toString());
					
					pre.setRemoteId(ob.getInt("id"));
					
					List<RxTemplateMedcineBean> note = new ArrayList<>();
					JSONArray arr = ob.getJSONArray("medicineTemplate");
					for(int j=0;j<arr.length();j++)
					{
						JSONObject nt = arr.getJSONObject(j);
						RxTemplateMedcineBean not = new RxTemplateMedcineBean();
						// Numeric fields in the medicine lines are read as text and converted by
						// asInt with a fallback of 0.
						not.setTemplateId(asInt(nt.getString("templateId"),0));
						// When the medicine is stored locally its local id is used. Otherwise the
						// server's medicineId is kept as it is.
						if (dbService.getMedicineByRemoteId(asInt(nt.getString("medicineId"),0)) != null) {
						not.setMedicineId(dbService.getMedicineByRemoteId(asInt(nt.getString("medicineId"),0)).getId());
						}else{
							not.setMedicineId(asInt(nt.getString("medicineId"),0));
						}
						not.setMedicineTypeId(asInt(nt.getString("medicineTypeId"), 0));
						not.setMedicineType(nt.getString("medicineType"));
						not.setMedicineName(nt.getString("medicineName"));
						not.setFrequency(nt.getString("frequency"));
						not.setRemark(nt.getString("remark"));
						not.setDuration(nt.getString("duration"));
						not.setDurationType(nt.getString("durationType"));
						not.setOther(nt.getString("other"));
						note.add(not);
					}
					
					pre.setRxTemplateMedicine(note);
					
					
					lst.add(pre);
				}
			}
		}

		return lst;
	}

	
	/**
	 * Builds TreatmentPlanBeans with their services, note texts and medicine lines. The tag
	 * arrives here as one string rather than the array that rx templates use.
	 */
	public static List<TreatmentPlanBean> parseTreatmentPlan(JSONObject jsonObject, PasDbService dbService)
			throws Exception {

		List<TreatmentPlanBean> lst = new ArrayList<TreatmentPlanBean>();

		if (!jsonObject.isNull("treatmentPlan")) {
			JSONArray array = jsonObject.getJSONArray("treatmentPlan");
			TreatmentPlanBean pre;
			for (int i = 0; i < array.length(); i++) {
				pre = new TreatmentPlanBean();
				
				JSONObject ob = array.getJSONObject(i);
				if (!jsonObject.isNull("treatmentPlan")) {
					// A positive result is the local id of a plan already stored under this remote
					// id.
					int id = dbService.findTreatmentByRemoteId(ob.getInt("id"));
					if (id > 0) {
						pre.setId(id);
					}
					pre.setActive(true);
					pre.setName(ob.getString("name"));
					StringBuilder tags = new StringBuilder();
					pre.setTag(ob.getString("tag"));
					
					pre.setRemoteId(ob.getInt("id"));
					pre.setActive(true);
					
					List<PlanServicesBean> note = new ArrayList<>();
					JSONArray arr = ob.getJSONArray("planService");
					for(int j=0;j<arr.length();j++)
					{
						JSONObject nt = arr.getJSONObject(j);
						PlanServicesBean not = new PlanServicesBean();
						// findServiceByRemoteId returns an Integer here. When it is null, the
						// server's serviceId is stored unchanged.
						if (dbService.findServiceByRemoteId(asInt(nt.getString("serviceId"),0)) != null) {
						not.setServiceId(dbService.findServiceByRemoteId(asInt(nt.getString("serviceId"),0)));
						}else{
							not.setServiceId(asInt(nt.getString("serviceId"),0));
						}
						not.setServiceName(nt.getString("serviceName"));
						not.setValue(nt.getInt("value"));
						
						note.add(not);
						
					}
					pre.setPlanServicesBean(note);
					
					List<TreatmentNotesBean> treatmentNotes = new ArrayList<>();
					JSONArray noteArray = ob.getJSONArray("patientNotes");
					for(int j = 0; j < noteArray.length(); j++)
					{
						JSONObject nt = noteArray.getJSONObject(j);
						TreatmentNotesBean treatmentNote = new TreatmentNotesBean();
						treatmentNote.setCodeTypeId(nt.getInt("codeTypeId"));
						treatmentNote.setNotes(nt.getString("notes"));
						treatmentNotes.add(treatmentNote);
					}
					pre.setPatientNotes(treatmentNotes);
					
					List<TreatmentMedicine> treatmentMedicine  = new ArrayList<>();
					JSONArray medArray = ob.getJSONArray("prescribedMedicines");
					for(int j = 0; j<medArray.length(); j++)
					{
						JSONObject nt = medArray.getJSONObject(j);
						TreatmentMedicine not = new TreatmentMedicine();
						not.setDose(nt.getString("dose"));
						not.setDuration(nt.getInt("duration"));
						not.setDurationType(nt.getString("durationType"));
						not.setFreq(nt.getString("freq"));
						not.setRemark(nt.getString("remark"));
						not.setInstruction(nt.getString("instruction"));
						// The medicine bean is attached as looked up by remote id, so it may be
						// whatever that lookup returns for medicines not held locally.
						MedicineBean med = dbService.findMedicineByRemoteId(nt.getInt("medicineId"));
						not.setMedicine(med);
						
						treatmentMedicine.add(not);
					}
					pre.setPrescribedMedicines(treatmentMedicine);
					
					
					lst.add(pre);
				}
			}
		}

		return lst;
	}
	
	/**
	 * Builds note text templates from rxItemTemplate. noteTypeId is stored raw as the item id, and
	 * every template is marked active.
	 */
	public static List<RxItemTmpl> parseRxItem(JSONObject jsonObject, PasDbService dbService)
			throws JSONException {

		List<RxItemTmpl> lst = new ArrayList<RxItemTmpl>();

		if (!jsonObject.isNull("rxItemTemplate")) {
			JSONArray array = jsonObject.getJSONArray("rxItemTemplate");
			RxItemTmpl rxi;
			for (int i = 0; i < array.length(); i++) {
				rxi = new RxItemTmpl();

				JSONObject ob = array.getJSONObject(i);
				if (!jsonObject.isNull("rxItemTemplate")) {
					if (dbService.findRxItemTmplByRemoteId(ob.getInt("id")) != null) {
						rxi.setId(dbService.findRxItemTmplByRemoteId(ob.getInt("id"))
								.getId());
					}
					rxi.setRemoteId(ob.getInt("id"));
					rxi.setItemId(ob.getInt("noteTypeId"));
					rxi.setTemplate(ob.getString("template"));
					rxi.setActive(true);
					
					lst.add(rxi);
					
				}
			}
		}
		

		return lst;
	}
	
	/**
	 * Rebuilds the code_value table one type at a time. For each of category, generic and company
	 * that is present, the existing rows of that type are deleted and the incoming values are
	 * returned for insertion. For example, a reply with three categories and no generic key
	 * replaces the category rows with three new ones and leaves the generic rows untouched.
	 */
	public static List<CodeValue> parseCodeValue(JSONObject jsonObject,PasDbService dbService)
			throws JSONException {
		List<CodeValue> lst = new ArrayList<CodeValue>();
		if (!jsonObject.isNull("category")) {
			JSONArray array = jsonObject.getJSONArray("category");
			// The delete runs here, while the reply is being parsed, before sync() inserts the
			// returned rows.
			dbService.executeSQL("DELETE From code_value Where type = 'category'");
			for (int i = 0; i < array.length(); i++) {
				CodeValue mtp = new CodeValue();
				JSONObject ob = array.getJSONObject(i);
				mtp.setCodeId(ob.getInt("id"));
				mtp.setValue(ob.getString("value"));
				mtp.setType("category");
				lst.add(mtp);
			}
		}
		if (!jsonObject.isNull("generic")) {
			JSONArray array = jsonObject.getJSONArray("generic");
			dbService.executeSQL("DELETE From code_value Where type = 'generic'");
			for (int i = 0; i < array.length(); i++) {
				CodeValue mtp = new CodeValue();
				JSONObject ob = array.getJSONObject(i);
				mtp.setCodeId(ob.getInt("id"));
				mtp.setValue(ob.getString("value"));
				mtp.setType("generic");
				lst.add(mtp);
			}
		}
		if (!jsonObject.isNull("company")) {
			JSONArray array = jsonObject.getJSONArray("company");
			dbService.executeSQL("DELETE From code_value Where type = 'company'");

			for (int i = 0; i < array.length(); i++) {
				CodeValue mtp = new CodeValue();
				JSONObject ob = array.getJSONObject(i);
				mtp.setCodeId(ob.getInt("id"));
				mtp.setValue(ob.getString("value"));
				mtp.setType("company");
				lst.add(mtp);
			}
		}

		return lst;
	}
	
	
	public static List<Documents> parseDocuments(JSONObject jsonObject,
			PasDbService dbService, RxTabApp context) throws JSONException {
		List<Documents> lst = new ArrayList<Documents>();
		if (!jsonObject.isNull("documents")) {
			JSONArray array = jsonObject.getJSONArray("documents");

			for (int i = 0; i < array.length(); i++) {
				Documents doc = null;
				
				JSONObject ob = array.getJSONObject(i);
				if (!jsonObject.isNull("documents")) {
					if (!ob.isNull("id")) 
						doc = dbService.getDocumentByRemoteId(ob.getInt("id"));

					// only documents not yet known locally are stored and downloaded
					if (doc == null || doc.getId() == null ) {
						Documents doc1 = new Documents();
						// The local timestamp is the current time in milliseconds as text, not a
						// time sent by the server.
						doc1.setTimestamp((System.currentTimeMillis()) + "");
						// fileStoragePath serves both as the download URL and as the source of the
						// file name. File.getName keeps the part after the last separator, so
						// /files/12/scan.jpg gives scan.jpg.
						File file = new File(ob.getString("fileStoragePath"));
						String fileName = file.getName();
						String path = emptyIfNull(context.getAppDir() + "/ATTACHMENTS/"
								+ dbService.findPatientByRemoteId(ob.getInt("parentId")).getId() + "/"
								+ fileName);
						String url = ob.getString("fileStoragePath");
						doc1.setPatientId(dbService.findPatientByRemoteId(ob.getInt("parentId")).getId());
						
						if (!ob.isNull("currentDate"))
						{
							Date d = new Date(ob.getLong("currentDate"));
							doc1.setCurrentDate(d);
						}
						doc1.setDocPath(path);
						doc1.setRemoteId(ob
								.getInt("id"));
						// The record is stored before the download starts, so it exists even if
						// the download later fails.
						dbService.insertUpdateDocuments(doc1);
						
						File newFile = new File(RxTabApp.getAttachmentDir(context.getApplicationContext(), 
								dbService.findPatientByRemoteId(ob.getInt("parentId")).getId()), fileName);
						// Failures from creating the file or starting the task are caught and
						// ignored, so the loop moves on to the next document.
						try {
							newFile.createNewFile();
							// AsyncTask.execute returns at once, so parseDocuments and sync()
							// finish before the file arrives. The first argument is the URL and
							// the second the destination path.
							new DownloadFileAsync().execute(url, path);
						} catch (Exception e) {
						}

						
					}

				}
			}
		}
		return lst;
	}
	
	
	
	/**
	 * Downloads one URL to a local path on a background thread. The stream is copied in 1 KB
	 * chunks and the progress percentage is logged.
	 */
	static class DownloadFileAsync extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... aurl) {
			int count;

			try {

				URL url = new URL(aurl[0]);
				URLConnection conexion = url.openConnection();
				conexion.connect();
				
				File file = new File(aurl[0]);
				
				// getContentLength returns the header value, or -1 when the server does not send
				// one.
				int lenghtOfFile = conexion.getContentLength();
				Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

				InputStream input = new BufferedInputStream(url.openStream());
				OutputStream output = new FileOutputStream(aurl[1]);

				byte data[] = new byte[1024];

				long total = 0;

				while ((count = input.read(data)) != -1) {
					total += count;

					// The percentage is total * 100 / length. For example, 512 bytes of a
					// 2048-byte file logs 25.
					publishProgress("" + (int) ((total * 100) / lenghtOfFile));

					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();
			} catch (Exception e) {
				// Any failure is only logged, and the task still returns null.
				Log.e("file", e.getMessage());
			}
			return null;

		}

		@Override
		protected void onProgressUpdate(String... progress) {
			Log.d("ANDRO_ASYNC", progress[0]);
		}

		@Override
		protected void onPostExecute(String unused) {

		}

	}
	
	/**
	 * Schedules the next background sync ten minutes from now.
	 */
	public void registerNextAlarm() {

		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MINUTE, 10);
		
		registerNext(context, cal);
	}

	/**
	 * The PendingIntent for SyncService uses request code 1 and FLAG_UPDATE_CURRENT, so every call
	 * targets the same PendingIntent. AlarmManager.set with an equal PendingIntent replaces any
	 * alarm that is already pending, which means only the latest scheduled time stays active.
	 */
	public static void registerNext(RxTabApp context, Calendar cal) {
		Intent i = new Intent(context, SyncService.class);
		
		i.setAction("Prx Service");
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = PendingIntent.getService(context, 1, i, PendingIntent.FLAG_UPDATE_CURRENT);

		context.log("Registering Alarm " + cal.getTime());

		// An RTC alarm does not wake a sleeping device. It is delivered the next time the device
		// is awake.
		am.set(AlarmManager.RTC, cal.getTimeInMillis(), pi);
	}
	
	/**
	 * Schedules a run five seconds from now through the same single alarm slot.
	 */
	public void forceSyncInBackgroundImmidate(RxTabApp app) {

		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.SECOND, 5);
		
		registerNext(app, cal);
	}


	/**
	 * The static variant schedules a run two seconds from now, for callers that have no SyncImpl
	 * instance.
	 */
	public static void forceSyncInBackground(RxTabApp app) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.SECOND, 2);
		registerNext(app, cal);
	}
	
	
	
	
	/**
	 * Takes the same pending master list as uploadMasterData but sends only the Profile entry. If
	 * the server accepts it, the session user name becomes the profile's email. Afterwards every
	 * entry in the list is cleaned, including the types this method did not send.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private int uploadProfileData(String userNAme, String token) throws Exception {
		List<IdValue> syncList = getDbService().getMasterObjectToSync();
		
		for (IdValue idv : syncList) {
			getDbService().markMAsterReadyToSync(idv);
		}
		
		Set<String> handled = new HashSet<>();
		JSONArray lstJson = new JSONArray();
		if (syncList.size() > 0) {
			for (IdValue idv : syncList) {
				// The key joins type and id, so a duplicate entry such as Patient-5 listed twice
				// is sent once.
				if (handled.add(idv.getValue() + "-" + idv.getId())) {
						if (idv.getValue().equalsIgnoreCase("Profile")) {
							User d = getDbService().getUser();
							JSONObject o = new JSONObject();
							if (d != null) {
								o.put("localId", d.getId());
								o.put("partyId", d.getRemoteId() != null ? d.getRemoteId() : 0);
								o.put("partyName", d.getName());
								o.put("mobile", emptyIfNull(d.getMobile()));
								o.put("city", emptyIfNull(d.getCity()));
							    o.put("emailId", emptyIfNull(d.getEmailId()));
								o.put("type", "Profile");
								lstJson.put(o);
							}
							
						}
					
				}
			}
		}

		JSONObject ob = new JSONObject();
		ob.put("syncList", lstJson);
		ob.put("timeStamp", System.currentTimeMillis() + "");

		String androidId = android.provider.Settings.Secure.getString(context.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		String url = "/ws/sync/saveMasterData";

		JSONArray response = connection.postSecure(url, new BasicNameValuePair("data",
				ob.toString()), new BasicNameValuePair("deviceId", androidId))
				.getResponseListObject();
		for (int i = 0; i < response.length(); i++) {
			JSONObject c = response.getJSONObject(i);
			String type = c.getString("type");
			
			if (type.equalsIgnoreCase("Profile")) {
				long localId = c.getLong("localId");
				if (c.getBoolean("success")) {
					User d = getDbService().getUser();
					context.getSessionHandler().setUserName(d.getEmailId());
				}

			}
		}
		
		for (IdValue idv : syncList) {
			getDbService().cleanMasterSync(idv);
		}

		return 1;
	}
	
	/**
	 * Pushes pending master records (specialization, profile, patients, companies, services and
	 * contacts) to saveMasterData in one request. It then copies each remoteId that the server
	 * returns onto the matching local row. The pending entries are cleaned only after the reply
	 * has been handled.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private int uploadMasterData(String userNAme, String token) throws Exception {
		// Entries are marked before the JSON is built, so the marking covers exactly the list that
		// is sent.
		List<IdValue> syncList = getDbService().getMasterObjectToSync();
		
		for (IdValue idv : syncList) {
			getDbService().markMAsterReadyToSync(idv);
		}
		
		Set<String> handled = new HashSet<>();
		JSONArray lstJson = new JSONArray();
		if (syncList.size() > 0) {
			for (IdValue idv : syncList) {
				if (handled.add(idv.getValue() + "-" + idv.getId())) {
					// Entries queued as Specialization are sent with type PartySpecialization, and
					// the reply is matched under that name further down.
					if (idv.getValue().equalsIgnoreCase("Specialization")) {
						PartySpecializationBean sp = getDbService().getPartySpecializationById(idv.getId());
						JSONObject o = new JSONObject();
						if (sp != null) {
							o.put("localId", sp.getId());
							// A record that has not been uploaded yet sends id 0, and its localId
							// lets the reply be matched back to the row.
							o.put("id", sp.getRemoteId() != null ? sp.getRemoteId() : 0);
							o.put("partyId", sp.getPartyId() != null ? sp.getPartyId() : 0);
							o.put("specializationId", sp.getSpecializationId());
							o.put("specialization", emptyIfNull(sp.getDescription()));
							o.put("type", "PartySpecialization");
						
							lstJson.put(o);
						}
					}
						if (idv.getValue().equalsIgnoreCase("Profile")) {
							User d = getDbService().getUser();
							JSONObject o = new JSONObject();
							if (d != null) {
								o.put("localId", d.getId());
								o.put("partyId", d.getRemoteId() != null ? d.getRemoteId() : 0);
								o.put("partyName", d.getName());
								o.put("mobile", emptyIfNull(d.getMobile()));
								o.put("city", emptyIfNull(d.getCity()));
							    o.put("emailId", emptyIfNull(d.getEmailId()));
							    o.put("country", emptyIfNull(d.getCountry()));
								o.put("type", "Profile");
								lstJson.put(o);
							}
							
						}
						
						if (idv.getValue().equalsIgnoreCase("Patient")) {
							PatientBean d = getDbService().findPatientById(idv.getId());
							JSONObject o = new JSONObject();
							if (d != null) {
								o.put("localId", d.getId());
								o.put("PPN", d.getPPN());
								o.put("id", d.getRemoteId() != null ? d.getRemoteId() : 0);
								o.put("name", d.getName());
								o.put("mobile1", emptyIfNull(d.getContactNo()));
								o.put("gender", emptyIfNull(d.getSex()));
								o.put("address1", emptyIfNull(d.getAddress()));
							    o.put("email1", emptyIfNull(d.getEmail()));
								o.put("bgName", d.getBloodGroup());
								o.put("birthYear", d.getBirthYear());
								o.put("birthMonth", d.getBirthMonth());
								o.put("birthDay", d.getBirthDay());
								// The follow-up date is sent as yyyy-MM-dd text, while downloads
								// deliver it as epoch milliseconds.
								o.put("followup", CommonUtils.formatDateForDisplay(d.getFolloup(),
										"yyyy-MM-dd"));
								o.put("uid", emptyIfNull(d.getAdharNo()));
								o.put("lastVisit", d.getLastVisit());
								
									
								o.put("type", "Patient");
								lstJson.put(o);
							}
							
						}
						if (idv.getValue().equalsIgnoreCase("Company")) {
							CompanyBean c = getDbService().getCompanyById(idv.getId());
							JSONObject rxf = new JSONObject();
						
							rxf.put("localId", c.getId());
							rxf.put("id",
									c.getRemoteId() != null ? c.getRemoteId() : 0);
							rxf.put("name", c.getName());
						

							rxf.put("type", "Company");
							lstJson.put(rxf);
						}
						
						
						if (idv.getValue().equalsIgnoreCase("Service")) {
							ServiceBean serv = getDbService().findServiceById(idv.getId());
							JSONObject acObj = new JSONObject();
							if (serv != null) {
								acObj.put("localId", serv.getId());
								acObj.put("id", serv.getRemoteId() != null ? serv.getRemoteId() : 0);
								acObj.put("name", serv.getName());
								acObj.put("primary", serv.isPrimary());
								acObj.put("active", serv.isActive());
								
								acObj.put("type", "Service");
								lstJson.put(acObj);
							}
						}
						
						if (idv.getValue().equalsIgnoreCase("Contact")) {
							ContactBean contacts = getDbService().findContactById(idv.getId());
							if (contacts != null) {
								JSONObject rxf = new JSONObject();
								rxf.put("localId", contacts.getId());
								rxf.put("id", contacts.getRemoteId() != null ? contacts.getRemoteId() : 0);
								rxf.put("name", contacts.getName());
								rxf.put("contact", contacts.getContact());
								rxf.put("address", contacts.getAddress());
								
								rxf.put("type", "Contact");
								lstJson.put(rxf);
								
							}
							
						}
						
				}
				
			}
		}

		JSONObject ob = new JSONObject();
		ob.put("syncList", lstJson);
		ob.put("timeStamp", System.currentTimeMillis() + "");

		String androidId = android.provider.Settings.Secure.getString(context.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		String url = "/ws/sync/saveMasterData";

		JSONArray response = connection.postSecure(url, new BasicNameValuePair("data",
				ob.toString()), new BasicNameValuePair("deviceId", androidId))
				.getResponseListObject();
		for (int i = 0; i < response.length(); i++) {
			JSONObject c = response.getJSONObject(i);
			String type = c.getString("type");
			// Reply types are compared without regard to case, so a patient entry matches the
			// Patient type sent above.
			if (type.equalsIgnoreCase("patient")) {
				long localId = c.getLong("localId");
				if (c.getBoolean("success")) {
					// The long localId is converted to the int id via its decimal text.
					PatientBean d = getDbService().findPatientById(
							toInt(localId + ""));
					d.setRemoteId(c.getInt("remoteId"));
					getDbService().insertUpdatePatient(d);
				}

			} else if (type.equalsIgnoreCase("Company")) {
				long localId = c.getLong("localId");
				if (c.getBoolean("success")) {
					CompanyBean d = getDbService().getCompanyById(
							toInt(localId + ""));
					d.setRemoteId(c.getInt("remoteId"));
					getDbService().insertUpdateCompany(d);
				}
			} else if (type.equalsIgnoreCase("Service")) {

				long localId = c.getLong("localId");
				if (c.getBoolean("success")) {
					ServiceBean d = getDbService().findServiceById((int) localId);
					d.setRemoteId(c.getInt("remoteId"));
					getDbService().insertUpdateService(d);
				}
			} 
				else if (type.equalsIgnoreCase("Contact")) {

					long localId = c.getLong("localId");
					if (c.getBoolean("success")) {
						ContactBean d = getDbService().findContactById((int) localId);
						d.setRemoteId(c.getInt("remoteId"));
						getDbService().insertUpdateContact(d);
					}
			}else if (type.equalsIgnoreCase("Profile")) {
				long localId = c.getLong("localId");
				if (c.getBoolean("success")) {
					User d = getDbService().getUser();
					// A successful profile upload only refreshes the session user name from the
					// stored email. No remote id is written back.
					context.getSessionHandler().setUserName(d.getEmailId());
				}

			}else if (type.equalsIgnoreCase("PartySpecialization")) {
				long localId = c.getLong("localId");
				if (c.getBoolean("success")) {
					PartySpecializationBean d = getDbService().getPartySpecializationById((int)localId);
					d.setRemoteId(c.getInt("remoteId"));
					getDbService().insertUpdatePartySpecialization(d);
				}
			}
		}
		
		// This runs only after the reply loop completes, so an exception earlier in the method
		// leaves the entries uncleaned.
		for (IdValue idv : syncList) {
			getDbService().cleanMasterSync(idv);
		}

		return 1;
	}
	
	
	/**
	 * Pushes pending medicines and accounts to /ws/sync/save and writes the returned remote ids
	 * back. It runs after uploadMasterData so that each medicine can send its company's remote id.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private int uploadSemiMasterDataToServer(String userNAme, String token) throws Exception {
		List<IdValue> syncList = getDbService().getSemiMasterObjectToSync();
		PasDbService db = getDbService();
		// markReadyToSync is called with no arguments, on the service as a whole, in addition to
		// the per-entry marking below.
		db.markReadyToSync();
		JSONArray lstJson = new JSONArray();
		for (IdValue idv : syncList) {
			getDbService().markMAsterReadyToSync(idv);
		}
		if (syncList.size() > 0) {
			Set<String> handled = new HashSet<>();
			db = getDbService();
			for (IdValue idv : syncList) {
				if (handled.add(idv.getValue() + "-" + idv.getId())) {
						
					if (idv.getValue().equalsIgnoreCase("Medicine")) {
						MedicineBean c = getDbService().getMedicineById(idv.getId());
						JSONObject rxf = new JSONObject();
						rxf.put("localId", c.getId());
						rxf.put("id",
								c.getRemoteId() != null ? c.getRemoteId() : 0);
						rxf.put("name", c.getMedicineName());
						rxf.put("netRate", c.getAvgRate());
						// The company must already have a remote id, because this sends the
						// company's server id rather than the local companyId.
						rxf.put("companyNameId", getDbService().getCompanyById(c.getCompanyId()).getRemoteId());
						// The medicine type is sent through its toString form.
						rxf.put("medicineTypeName", c.getMedicineType().toString());
						rxf.put("packSize", c.getPackSize());
						rxf.put("active", c.isActive());
						
						

						rxf.put("type", "Medicine");
						lstJson.put(rxf);
						
					}
					
					
					if (idv.getValue().equalsIgnoreCase("Accounts")) {
						AccountBean ac = getDbService().findAccountById(idv.getId());
						JSONObject acObj = new JSONObject();
						if (ac != null) {
							acObj.put("localId", ac.getId());
							acObj.put("id", ac.getRemoteId() != null ? ac.getRemoteId() : 0);
							acObj.put("name", ac.getName());
							acObj.put("address1", ac.getAddress());
							acObj.put("type", "Accounts");
							lstJson.put(acObj);
						}
					}
					
						
						
						
				}
				
			}
		}

		syncList.clear();
		JSONObject ob = new JSONObject();
		ob.put("syncList", lstJson);
		ob.put("timeStamp", System.currentTimeMillis() + "");

		String androidId = android.provider.Settings.Secure.getString(context.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		String url = "/ws/sync/save";

		JSONArray response = connection.postSecure(url, new BasicNameValuePair("data",
				ob.toString()), new BasicNameValuePair("deviceId", androidId))
				.getResponseListObject();
		for (int i = 0; i < response.length(); i++) {
			JSONObject c = response.getJSONObject(i);
			String type = c.getString("type");
			
			if (type.equalsIgnoreCase("medicine")) {
				long localId = c.getLong("localId");
				if (c.getBoolean("success")) {
					MedicineBean d = getDbService().getMedicineById(
							toInt(localId + ""));
					d.setRemoteId(c.getInt("remoteId"));
					getDbService().insertUpdateMedicine(d);
				}

			}
			if (type.equalsIgnoreCase("Accounts")) {

				long localId = c.getLong("localId");
				if (c.getBoolean("success")) {
					AccountBean d = getDbService().findAccountById((int) localId);
					d.setRemoteId(c.getInt("remoteId"));
					getDbService().insertUpdateAccount(d);
				}
			} 
				
		}
		
		for (IdValue idv : syncList) {
			getDbService().cleanMasterSync(idv);
		}

		return 1;
	}
	
	
	/**
	 * Pushes pending transactional records to /ws/sync/save in one request. Each record is sent
	 * with its localId and the remote ids of the records it references. The remote ids returned
	 * are then stored on the local rows, and cleanSync() runs at the end.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private int uploadDataToServer(String userNAme, String token) throws Exception {
		List<IdValue> syncList = getDbService().getObjectToSync();
		PasDbService db = getDbService();
		// markReadyToSync runs before the pending records are read and serialized.
		db.markReadyToSync();

		JSONArray lstJson = new JSONArray();
		if (syncList.size() > 0) {
			Set<String> handled = new HashSet<>();
			db = getDbService();
			for (IdValue idv : syncList) {
				if (handled.add(idv.getValue() + "-" + idv.getId())) {
					
					if (idv.getValue().equalsIgnoreCase("Patient")) {
						PatientBean d = getDbService().findPatientById(idv.getId());
						JSONObject o = new JSONObject();
						if (d != null) {
							o.put("localId", d.getId());
							o.put("PPN", d.getPPN());
							o.put("id", d.getRemoteId() != null ? d.getRemoteId() : 0);
							o.put("name", d.getName());
							// Unlike the master upload, these patient fields are sent without
							// emptyIfNull, and dob is sent as a yyyy-MM-dd date.
							o.put("mobile1", d.getContactNo());
							o.put("gender", d.getSex());
							o.put("address1", d.getAddress());
						    o.put("email1", d.getEmail());
							o.put("bgName", d.getBloodGroup());
							o.put("dob", CommonUtils.formatDateForDisplay(d.getDob(),
									"yyyy-MM-dd"));
							o.put("followup", CommonUtils.formatDateForDisplay(d.getFolloup(),
									"yyyy-MM-dd"));
							o.put("uid", emptyIfNull(d.getAdharNo()));
							o.put("lastVisit", d.getLastVisit());
							
								
							o.put("type", "Patient");
							lstJson.put(o);
						}
						
					}
					if (idv.getValue().equalsIgnoreCase("Medicine")) {
						MedicineBean c = getDbService().getMedicineById(idv.getId());
						JSONObject rxf = new JSONObject();
						rxf.put("localId", c.getId());
						rxf.put("id",
								c.getRemoteId() != null ? c.getRemoteId() : 0);
						rxf.put("name", c.getMedicineName());
						rxf.put("netRate", c.getAvgRate());
						rxf.put("companyNameId", getDbService().getCompanyById(c.getCompanyId()).getRemoteId());
						rxf.put("medicineTypeName", c.getMedicineType().toString());
						rxf.put("packSize", c.getPackSize());
						rxf.put("active", c.isActive());

						rxf.put("type", "Medicine");
						lstJson.put(rxf);
						
					}
		     
					if (idv.getValue().equalsIgnoreCase("RxFiller")) {
						RxFiller r = getDbService().findRxRemarkById(idv.getId());
						JSONObject rxf = new JSONObject();
						if (r != null) {
							rxf.put("localId", r.getId());
							rxf.put("id", r.getRemoteId() != null ? r.getRemoteId() : 0);
							rxf.put("rxtype", r.getType());
							rxf.put("subType", emptyIfNull(r.getSubType()));
							rxf.put("label", emptyIfNull(r.getLabel()));
							rxf.put("localLabel", emptyIfNull(r.getLocalLabel()));
							rxf.put("qty", r.getQty());
							rxf.put("baseDuration", emptyIfNull(r.getBaseDuration()));
							rxf.put("active", r.isActive());

							rxf.put("type", "RxFiller");
							lstJson.put(rxf);
						}
						
					}
					
					if (idv.getValue().equalsIgnoreCase("NoteTemplate")) {
						RxItemTmpl r = getDbService().selTemplateById(idv.getId());
						JSONObject rxt = new JSONObject();
						rxt.put("localId", r.getId());
						rxt.put("id", r.getRemoteId() != null ? r.getRemoteId() : 0);
						rxt.put("template", r.getTemplate());
						rxt.put("noteTypeId", r.getItemId());
						rxt.put("active", r.isActive());
						
					
							rxt.put("type", "NoteTemplate");
							lstJson.put(rxt);
						
						
					}
					
					
					if (idv.getValue().equalsIgnoreCase("RxTemplate")) {
						RxTemplateBean t = getDbService().findRxTemplateById(idv.getId());
						if(t!=null){
						JSONObject rxf = new JSONObject();
							rxf.put("localId", t.getId());
						// Here remote ids are compared with > 0 rather than null-checked, so any
						// value that is not positive is sent as 0.
						rxf.put("id", t.getRemoteId()>0 ? t.getRemoteId() : 0);
						rxf.put("name", t.getName());
						// Tags go up as one comma separated string under tagStr, while downloads
						// read them as an array under tag.
						rxf.put("tagStr", t.getTag());
					
				
						rxf.put("type", "RxTemplate");
						List<RxTemplateMedcineBean> rxTemplateMedicine = t.getRxTemplateMedicine();
						if (rxTemplateMedicine != null)
						{
						JSONArray rxMed = new JSONArray();
						JSONObject rxM;
						for (RxTemplateMedcineBean mt : rxTemplateMedicine)
						{
							rxM = new JSONObject();
							// The template line holds the local medicine id, and the server's id
							// for that medicine is sent instead.
							rxM.put("medicineId", getDbService().getMedicineById(mt.getMedicineId()).getRemoteId());
							rxM.put("medicineTypeName", getDbService().getMedicineById(mt.getMedicineId()).getMedicineType().getLbl());
							rxM.put("dose", mt.getDose());
							rxM.put("frequency", mt.getFrequency());
							rxM.put("duration", mt.getDuration());
							rxM.put("other", mt.getOther());
							rxM.put("remark", mt.getRemark());
							rxM.put("durationType", mt.getDurationType());
							rxMed.put(rxM);
						}
						rxf.put("medicineTemplate", rxMed);
						}
						lstJson.put(rxf);
						}
					}
					
					if (idv.getValue().equalsIgnoreCase("TreatmentPlan")) {
						TreatmentPlanBean t = getDbService().findTreatementPlanById(idv.getId());
						if(t!=null){
						JSONObject rxf = new JSONObject();
							rxf.put("localId", t.getId());
						rxf.put("id", t.getRemoteId()>0 ? t.getRemoteId() : 0);
						rxf.put("name", t.getName());
						rxf.put("tag", t.getTag());
					
				
						rxf.put("type", "TreatmentPlan");
						rxf.put("active", t.isActive());
						List<PlanServicesBean> planServicesBean = t.getPlanServicesBean();
						JSONArray rxMed;
						// The planService array is added only when the plan has at least one
						// service. The medicines and notes arrays below are added whenever their
						// lists are not null, even if empty.
						if (planServicesBean != null && planServicesBean.size() > 0)
						{
						rxMed = new JSONArray();
						JSONObject rxM;
						for (PlanServicesBean mt : planServicesBean)
						{
							rxM = new JSONObject();
							rxM.put("serviceName", mt.getServiceName());
							// The local service id is turned into the server's id for that
							// service.
							rxM.put("serviceId", getDbService().findServiceById(mt.getServiceId()).getRemoteId());
							rxM.put("planId", mt.getPlanId());
							rxM.put("value", mt.getValue());
			
							rxMed.put(rxM);
						}
						rxf.put("planService", rxMed);
						}
						
						List<TreatmentMedicine> treatmentMedicineBean = t.getPrescribedMedicines();
						if (treatmentMedicineBean != null)
						{
						rxMed = new JSONArray();
						JSONObject rxM;
						for (TreatmentMedicine mt : treatmentMedicineBean)
						{
							rxM = new JSONObject();
							rxM.put("dose", mt.getDose());
							rxM.put("duration", mt.getDuration());
							rxM.put("durationType", mt.getDurationType());
							rxM.put("freq", mt.getFreq());
							rxM.put("instruction", mt.getInstruction());
							rxM.put("medicineId", mt.getMedicine().getRemoteId());
							rxM.put("qty", mt.getQty());
							rxM.put("remark", mt.getRemark());
						
							rxMed.put(rxM);
						}
						rxf.put("prescribedMedicines", rxMed);
						}
						
						List<TreatmentNotesBean> treatmentNotesBean = t.getPatientNotes();
						if (treatmentNotesBean != null)
						{
						JSONArray rxNotes = new JSONArray();
						JSONObject rxM;
						for (TreatmentNotesBean mt : treatmentNotesBean)
						{
							rxM = new JSONObject();
							rxM.put("codeTypeId", mt.getCodeTypeId());
							rxM.put("notes", mt.getNotes());
							rxNotes.put(rxM);
						}
						rxf.put("patientNotes", rxNotes);
						}
						
						lstJson.put(rxf);
						}
					}
					
					
				
					
					if (idv.getValue().equalsIgnoreCase("Prescription")) {
						PrescriptionBean pb = getDbService().findPrescriptionById(idv
								.getId());
						JSONObject ob = new JSONObject();
						JSONObject Jmed;
						JSONArray med = new JSONArray();
						for (PrescMedicine p : pb.getPrescMedicines()) {
							Jmed = new JSONObject();
							Jmed.put("prescId", p.getPrescId() + "");
							Jmed.put("medicineId", getDbService().getMedicineById(p.getMedicine().getId()).getRemoteId());
							Jmed.put("dose", emptyIfNull(p.getDose()) + "");
							// A null quantity is sent as 1.
							Jmed.put("qty", p.getQty()!= null ? p.getQty() : 1);
							Jmed.put("durationType", emptyIfNull(p.getDurationType()));
							Jmed.put("instruction", emptyIfNull(p.getInstruction()));
							Jmed.put("frequency", emptyIfNull(p.getFreq()) + "");
							Jmed.put("remark", emptyIfNull(p.getRemark()) + "");
							Jmed.put("duration", p.getDuration() + "");
							med.put(Jmed);
						}
						JSONObject Jref = new JSONObject();
						RefBean rf = pb.getReference();
						Jref.put("fees", rf.getFees()!= null ? rf.getFees() : 0 );
						// The local contact id is replaced by that contact's remote id. For
						// example, local contact 7 with remote id 42 is sent as 42. A null or
						// non-positive id sends 0.
						Jref.put("refToId", rf.getRefToId() != null && rf.getRefToId() > 0 ? getDbService().findContactById(rf.getRefToId()).getRemoteId() : 0);
						Jref.put("refFromId", rf.getRefFromId()!= null && rf.getRefFromId()>0 ? getDbService().findContactById(rf.getRefFromId()).getRemoteId() : 0);
						Jref.put("positive", rf.isPositive());
						if (rf.getAccountId() != null)
						{
							// A positive local account id is sent as that account's remote id. A
							// null or non-positive id sends 0.
							Jref.put("accountId", rf.getAccountId()>0 ? getDbService().findAccountById(rf.getAccountId()).getRemoteId() : 0);
						}else{
							Jref.put("accountId", 0);
						}
						Jref.put("note", emptyIfNull(rf.getNote()));
						Jref.put("due", rf.getDue() != null ? rf.getDue() : 0);
						Jref.put("refName", emptyIfNull(rf.getRefName()) );
						
						
						JSONObject Jfee;
						JSONArray fees = new JSONArray();
						if (rf.getBreakup() != null)
						{
							for (FeesDetail p : rf.getBreakup()) {
								Jfee = new JSONObject();
								Jfee.put("fees", p.getFees() != null ? p.getFees() : 0);
								// A null serviceId sends 0. Otherwise the local service's remote
								// id is sent.
								Jfee.put("serviceId", p.getServiceId() != null ? getDbService().findServiceById(p.getServiceId()).getRemoteId() : 0);
								Jfee.put("refId", p.getRefId() != null ? p.getRefId() : 0);
								Jfee.put("service", emptyIfNull(rf.getServices()));
								fees.put(Jfee);
							}
							Jref.put("breakup", fees);
						}
						
						Jref.put("refDate", CommonUtils.formatDateForDisplay(rf.getRefDate(),
								"yyyy-MM-dd"));
						Jref.put("refFrom", emptyIfNull(rf.getRefFrom()));
						Jref.put("refTo", emptyIfNull(rf.getRefTo()));
						Jref.put("accountName", emptyIfNull(rf.getAccountName()));
						Jref.put("referralDetail", emptyIfNull(rf.getReferralDetail()));
						
						
						
						JSONObject pN;
						List<PatientNoteData> p1 = pb.getPatientNotes();
						// The prescNotes key is left out when the prescription has no notes.
						if(p1.size()>0)
						{
							JSONArray pNB = new JSONArray();
							for (PatientNoteData pnd : p1)
							{
								pN = new JSONObject();
								pN.put("typeId", pnd.getCodeTypeId());
								pN.put("type", getDbService().loadPrescNoteItemsBycode(pnd.getCodeTypeId()));
								pN.put("note", pnd.getNotes());
								pN.put("visitDate", CommonUtils.formatDateForDisplay(pnd.getNoteDate(),
										"yyyy-MM-dd"));
								// The note time is sent as HHmm text. For example, 14:05 becomes
								// 1405.
								pN.put("visitTime", CommonUtils.formatTime(pnd.getNoteTime(), "HHmm"));
								pN.put("patientId", getDbService().findPatientById(pnd.getPatientId()).getRemoteId());
								pN.put("prescriptionId", pb.getRemoteId());
								// Any value containing null in any letter case, such as NULL, is
								// sent as an empty string.
								pN.put("value1", emptyIfNull(containsIgnoreCase(pnd.getValue1(), "null") ? null : pnd.getValue1()));
								pN.put("value2", emptyIfNull(containsIgnoreCase(pnd.getValue2(), "null") ? null : pnd.getValue2()));
								pN.put("value3", emptyIfNull(containsIgnoreCase(pnd.getValue3(), "null") ? null : pnd.getValue3()));
								pN.put("value4", emptyIfNull(containsIgnoreCase(pnd.getValue4(), "null") ? null : pnd.getValue4()));
								
								pNB.put(pN);
							}
							ob.put("prescNotes", pNB);
						}
						
						

						ob.put("localId", pb.getId());
						ob.put("id", pb.getRemoteId() != null ? pb.getRemoteId() : 0 );
						ob.put("visitDate", CommonUtils.formatDateForDisplay(pb.getVisitDate(),
								"yyyy-MM-dd"));
						ob.put("visitTime", pb.getVisitTime());
						// The patient is looked up again by local id so that the server's patient
						// id is sent.
						ob.put("patientId", getDbService().findPatientById(pb.getPatientDetail().getId()).getRemoteId());
						ob.put("prescMedicines", med);
						// The chemist user name is included only when a chemist is stored.
						if (getDbService().getChemist() != null)
						{
							ob.put("chemistUserName", getDbService().getChemist().getUserName());
						}
						ob.put("prescRef", Jref);
						ob.put("type", "Prescription");
						lstJson.put(ob);
					}
				
		
					
					if (idv.getValue().equalsIgnoreCase("Accounts")) {
						AccountBean ac = getDbService().findAccountById(idv.getId());
						JSONObject acObj = new JSONObject();
						if (ac != null) {
							acObj.put("localId", ac.getId());
							acObj.put("id", ac.getRemoteId() != null ? ac.getRemoteId() : 0);
							acObj.put("name", ac.getName());
							acObj.put("address1", ac.getAddress());
							acObj.put("type", "Accounts");
							lstJson.put(acObj);
						}
					}
					
					
					if (idv.getValue().equalsIgnoreCase("VisitHoursMaster")) {
						VisitHoursMasterBean c = getDbService().getVisitHoursById(idv.getId());
						JSONObject rxf = new JSONObject();
						rxf.put("localId", c.getId());
						rxf.put("id",
								c.getRemoteId() != null ? c.getRemoteId() : 0);
						rxf.put("title", c.getTitle());
						rxf.put("day",c.getDay());
						rxf.put("fromTime",c.getFromTime());
						rxf.put("toTime",c.getToTime());
						rxf.put("duration", c.getDuration());
						// doctorId and clinicId are sent as stored, with no translation to remote
						// ids.
						rxf.put("doctorId",c.getDoctorId());
						rxf.put("clinicId",c.getClinicId());
						rxf.put("active", c.isActive());

						rxf.put("type", "VisitHoursMaster");
						lstJson.put(rxf);
						
					}
					
					if (idv.getValue().equalsIgnoreCase("PatientAppointment")) {
						PatientAppointmentBean c = getDbService().getPatientAppointmentById(idv.getId());
						JSONObject rxf = new JSONObject();
						
						rxf.put("localId", c.getId());
						rxf.put("id",
								c.getRemoteId() != null ? c.getRemoteId() : 0);
						rxf.put("visitHoursId", c.getVisitHoursId());
						rxf.put("fromTime",c.getFromTime());
						rxf.put("appointmentDate", CommonUtils.formatDateForDisplay(c.getAppointmentDate(),
								"yyyy-MM-dd"));
						// The appointment's local patient id is sent as that patient's remote id.
						rxf.put("patientId", getDbService().findPatientById(c.getPatientId()).getRemoteId());
						rxf.put("patientShow",c.isPatientShow());
					
						rxf.put("active", c.isActive());

						rxf.put("type", "PatientAppointment");
						lstJson.put(rxf);
						
					}
					
					if (idv.getValue().equalsIgnoreCase("NonAvailability")) {
						NonAvailabilityBean c = getDbService().getDoctorNonAvaById(idv.getId());
						JSONObject rxf = new JSONObject();
						
						rxf.put("localId", c.getId());
						rxf.put("id",
								c.getRemoteId() != null ? c.getRemoteId() : 0);
						rxf.put("doctorId", c.getDoctorId());
						rxf.put("reason", c.getReason());
						rxf.put("fromDate", CommonUtils.formatDateForDisplay(c.getFromDate(),
								"yyyy-MM-dd"));
						rxf.put("toDate", CommonUtils.formatDateForDisplay(c.getToDate(),
								"yyyy-MM-dd"));
					

						rxf.put("type", "NonAvailability");
						lstJson.put(rxf);
						
					}
				
				}
			}
		}

		syncList.clear();
		JSONObject ob = new JSONObject();
		ob.put("syncList", lstJson);
		ob.put("timeStamp", System.currentTimeMillis() + "");

		String androidId = android.provider.Settings.Secure.getString(context
				.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		String url = "/ws/sync/save";

		JSONArray response = connection.postSecure(url, new BasicNameValuePair(
				"data", ob.toString()), new BasicNameValuePair("deviceId",
				androidId)).getResponseListObject();
		// store the remote ids the server assigned to the uploaded records
		for (int i = 0; i < response.length(); i++) {
			JSONObject c = response.getJSONObject(i);
				String type = c.getString("type");
				if (type.equalsIgnoreCase("patient")) {
					long localId = c.getLong("localId");
					if (c.getBoolean("success")) {
						PatientBean d = getDbService().findPatientById(toInt(localId + ""));
						d.setRemoteId(c.getInt("remoteId"));
						getDbService().insertUpdatePatient(d);
					}

				}  else if (type.equalsIgnoreCase("medicine")) {
					long localId = c.getLong("localId");
					if (c.getBoolean("success")) {
						MedicineBean d = getDbService().getMedicineById(toInt(localId + ""));
						d.setRemoteId(c.getInt("remoteId"));
						getDbService().insertUpdateMedicine(d);
					}

				}
				
				// Entries sent as NoteTemplate are matched here in lower case, and their remote id
				// is saved on the RxItemTmpl row.
				if (type.equalsIgnoreCase("notetemplate")) {
					long localId = c.getLong("localId");
					if (c.getBoolean("success")) {
						RxItemTmpl d = getDbService().selTemplateById(toInt(localId + ""));
						d.setRemoteId(c.getInt("remoteId"));
						getDbService().insertUpdateRxItem(d);
					}

				}
				
				if (type.equalsIgnoreCase("Prescription")) {

					long localId = c.getLong("localId");
					if (c.getBoolean("success")) {
						PrescriptionBean d = getDbService().findPrescriptionById((int) localId);
						d.setRemoteId(c.getInt("remoteId"));
						getDbService().insertUpdatePrescriptionNew(d);
					}
				}
				
				if (type.equalsIgnoreCase("RxTemplate")) {

					long localId = c.getLong("localId");
					if (c.getBoolean("success")) {
						RxTemplateBean d = getDbService().findRxTemplateById((int) localId);
						d.setRemoteId(c.getInt("remoteId"));
						getDbService().insertUpdateRxTemplateSync(d);
					}
				}
				

				if (type.equalsIgnoreCase("TreatmentPlan")) {

					long localId = c.getLong("localId");
					if (c.getBoolean("success")) {
						TreatmentPlanBean d = getDbService().findTreatementPlanById((int) localId);
						d.setRemoteId(c.getInt("remoteId"));
						getDbService().insertUpdateTreatmentPlanSync(d);
					}
				}
				
				// The reply loop also accepts Documents results, although attachments are normally
				// reported back through uploadAttachmentData.
				if (type.equalsIgnoreCase("Documents")) {

					long localId = c.getLong("localId");
					if (c.getBoolean("success")) {
						Documents d = getDbService().getDocumentById((int) localId);
						d.setRemoteId(c.getInt("remoteId"));
						getDbService().insertUpdateDocuments(d);
					}
				}
				
				
				if (type.equalsIgnoreCase("Accounts")) {

					long localId = c.getLong("localId");
					if (c.getBoolean("success")) {
						AccountBean d = getDbService().findAccountById((int) localId);
						d.setRemoteId(c.getInt("remoteId"));
						getDbService().insertUpdateAccount(d);
					}
				}
				
				if (type.equalsIgnoreCase("VisitHoursMaster")) {

					long localId = c.getLong("localId");
					if (c.getBoolean("success")) {
						VisitHoursMasterBean d = getDbService().getVisitHoursById((int) localId);
						d.setRemoteId(c.getInt("remoteId"));
						getDbService().insertUpdateSlot(d);
					}
				}
				
				if (type.equalsIgnoreCase("PatientAppointment")) {

					long localId = c.getLong("localId");
					if (c.getBoolean("success")) {
						PatientAppointmentBean d = getDbService().getPatientAppointmentById((int) localId);
						d.setRemoteId(c.getInt("remoteId"));
						getDbService().insertUpdatePatientAppointment(d);
					}
				}
				
				
				if (type.equalsIgnoreCase("NonAvailability")) {

					long localId = c.getLong("localId");
					if (c.getBoolean("success")) {
						NonAvailabilityBean d = getDbService().getDoctorNonAvaById((int) localId);
						d.setRemoteId(c.getInt("remoteId"));
						getDbService().insertUpdateNonAvailability(d);
					}
				}
				
				if (type.equalsIgnoreCase("RxFiller")) {

					long localId = c.getLong("localId");
					if (c.getBoolean("success")) {
						RxFiller d = getDbService().findRxRemarkById((int) localId);
						d.setRemoteId(c.getInt("remoteId"));
						getDbService().insertUpdateRxFiller(d);
					}
				}
				

			}
		// cleanSync() runs once after all results are stored and takes no argument for individual
		// entries.
		getDbService().cleanSync();

		return 1;
	}
	
	
	/**
	 * Uploads each pending attachment in its own request, with a one-entry syncList plus the file
	 * contents. The server's remote id is then stored on the document row, and cleanSync() runs
	 * once at the end when there was anything to send.
	 */
	public void uploadAttachmentData() throws Exception {
		List<IdValue> syncList = getDbService().getAttachmentObjectToSync();
		JSONObject json = new JSONObject();
		JSONArray lstJson = new JSONArray();
		if (syncList.size() > 0) {
			PasDbService db = getDbService();
			// The attachment entries are marked ready before any file is sent.
			db.markAttachDataReadyToSync();
			db = getDbService();
			for (IdValue idv : syncList) {
				Documents doc = getDbService().getDocumentById(idv.getId());
				PatientBean p = getDbService().findPatientById(doc.getPatientId());
					JSONObject ob = new JSONObject();
					// The patient's remote id is sent, so the patient must have been uploaded
					// first, as sync() arranges.
					ob.put("patientId", p.getRemoteId());
					ob.put("fileStoragePath", doc.getDocPath());
					ob.put("type", "Documents");
					// Only the name of this File is used, which is the last segment of docPath.
					File f = new File(context.getFilesDir(),doc.getDocPath());
					ob.put("timestamp", emptyIfNull(doc.getTimestamp()));
					ob.put("fileName", emptyIfNull(f.getName()));
					ob.put("localId", doc.getId());
					
					// A new array is made for every document, so each request carries only that
					// document's entry.
					lstJson = new JSONArray().put(ob);
					json.put("syncList", lstJson);
					json.put("timeStamp", System.currentTimeMillis() + "");
					// The file is opened from docPath as an absolute path and streamed by postFile
					// together with the JSON data.
					FileInputStream f1 = new FileInputStream(new File(doc.getDocPath()));
					JSONObject result = connection.postFile("/ws/sync/save/attachmentData", f1, doc, p.getRemoteId(),new BasicNameValuePair("data", json.toString()));
					
					// A reply without responseListObject leaves the document's remote id
					// unchanged.
					if (!result.isNull("responseListObject")) {

						JSONArray res = result.getJSONArray("responseListObject");
						if (res.length() > 0) {
							for (int k = 0; k < res.length(); k++) {
								JSONObject c = res.getJSONObject(k);
								
								String type = c.getString("type");

								if (type.equalsIgnoreCase("Documents")) {

									long localId = c.getLong("localId");
									if (c.getBoolean("success")) {
										Documents docu = getDbService().getDocumentById(toInt(localId
												+ ""));
										docu.setRemoteId(c.getInt("remoteId"));
										getDbService().insertUpdateDocuments(docu);
									}

								}
							}
						}
					
					
				}
			
			}

			// cleanSync() is reached only when the list had entries and every upload in the loop
			// finished without an exception.
			getDbService().cleanSync();
		}

		return;
	}
	
	
	
}
