/*
 * Edits the name of a fee service bean and saves it through the database service, then requests a
 * sync of that service row. The primary flag is forced on and its checkbox hidden, so every save
 * stores the service as primary. An empty name or a name that the database reports as a duplicate
 * shows an error and reports failure.
 */
package com.garvitro.rxtab.dialog;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.model.ServiceBean;
import com.garvitro.rxtab.util.general.CommonUtils;

public class ServiceDialog extends AbstractDialog{

	private ServiceBean bean;

	public static ServiceDialog newInstance(ServiceBean s,OnDataChange dataChangeListner){
		ServiceDialog dlg  = new ServiceDialog();
		dlg.setDataChangeListner(dataChangeListner);
		dlg.bean = s;
		return dlg;
	}

	@Override
	public void onStart() {
		super.onStart();
		setTitle("Add Fee Type");
		TextView txt = (TextView) getDialog().findViewById(R.id.txtService);
		CheckBox prService = (CheckBox) getDialog().findViewById(R.id.chkService);
		// The bean's own flag is overwritten at once by the forced check below, so only true ever
		// reaches the model.
		prService.setChecked(bean.isPrimary());
		prService.setChecked(true);
		prService.setVisibility(View.GONE);
		txt.setText(CommonUtils.emptyIfNull(bean.getName()));
	}

	@Override
	protected int getResourceId() {
		return R.layout.service_dlg;
	}

	@Override
	protected boolean onOk() {
		return createUpdate();
	}

	private boolean createUpdate() {
		boolean validated = false;
		TextView txt = (TextView) getDialog().findViewById(R.id.txtService);
		CheckBox prService = (CheckBox) getDialog().findViewById(R.id.chkService);
		String lbl = CommonUtils.getString(txt);
		PasDbService dbService;
		if (CommonUtils.isEmpty(lbl)) {
			showError(getActivity(), "Missing value", "Empty Value");
		}else{
			dbService = getDbService();
			bean.setName(lbl);
			bean.setPrimary(prService.isChecked());
			// The name and primary flag are set on the bean before this check, so a rejected
			// duplicate still leaves them changed.
			if (dbService.checkServiceExists(bean)) {
				showError(getActivity(), "Error", "Duplicate Service Name");
			} else {
				// Only a new, non-duplicate name reaches this branch, where the bean is marked
				// active, saved and queued for sync.
				bean.setActive(true);
				dbService.insertUpdateService(bean);
				dbService.sync("Service", bean.getId());
				validated = true;
			}


		}
		return validated;
	}

}
