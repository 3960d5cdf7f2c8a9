/*
 * Shows a list fragment and a detail fragment in the dual_pan_view layout, and picks between
 * side-by-side panes and one shared container by whether that layout has a details view. doCreate
 * takes its arguments from saved state or intent extras and places the subclass's list fragment.
 * openDetail then shows the subclass's detail fragment in the side pane, reusing one already
 * there, or puts it in place of the list with a back-stack entry. In two-pane mode, Back first
 * hides a visible detail and clears the list selection before it leaves.
 */
package com.garvitro.rxtab.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.fragement.AbstractFragment;
import com.garvitro.rxtab.fragement.BasicListFragment;
import com.garvitro.rxtab.fragement.BasicTitleFragment;

public abstract class TwoPanActivity extends AbstractActivity {

	boolean dualPan = false;

	protected abstract Class<? extends AbstractFragment> getDetailFragmentClass(Bundle args);

	protected abstract Class<? extends BasicListFragment> getTitleFragmentClass(Bundle args);

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dual_pan_view);
		// Only the layout variant that has a details container gives two panes, and this flag is
		// set here and nowhere else.
		dualPan = findViewById(R.id.details) != null;
		getIntent().getExtras();
		// openTitle reads this bundle without a null check, so the activity must be started with
		// extras.
		Bundle args = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
		openTitle(args);
	}

	@Override
	protected boolean enableHome() {
		return false;
	}

	private void openTitle(Bundle args) {
		// The range heading changes only when both keys are present, and then reads "Report
		// Between <df> To <dt>".
		if (args.getString("df") != null && args.getString("dt") != null) {
			TextView title = (TextView) findViewById(R.id.range);
			title.setText("Report Between " + args.getString("df") + " To " + args.getString("dt"));
		}
		Fragment frg = getSupportFragmentManager().findFragmentById(R.id.titles);
		// After recreation the fragment manager restores the fragment in this container, so a new
		// list is made only when none is attached. This avoids stacking a second list.
		if (frg == null) {
			frg = Fragment.instantiate(this, getTitleFragmentClass(args).getName(), args);
			getSupportFragmentManager().beginTransaction().replace(R.id.titles, frg).commit();
		} else {
			getSupportFragmentManager().beginTransaction().show(frg).commit();
		}
	}

	@Override
	public void onBackPressed() {
		if (dualPan()) {
			Fragment frgTitle = getSupportFragmentManager().findFragmentById(R.id.titles);
			Fragment frgDetail = getSupportFragmentManager().findFragmentById(R.id.details);
			// When a detail is visible and the list is a BasicTitleFragment, the first Back only
			// hides the detail and the next Back falls through to the default.
			if (frgDetail != null && frgDetail.isVisible() && (frgTitle instanceof BasicTitleFragment)) {
				getSupportFragmentManager().beginTransaction().hide(frgDetail).commit();
				((BasicTitleFragment) frgTitle).unSelect();
				Toast.makeText(this, "Press Back again to exit", Toast.LENGTH_SHORT).show();
				return;
			}
		}

		super.onBackPressed();
	}

	public void openDetail(Bundle args) {
		hideSoftKeyboard();
		if (dualPan()) {
			AbstractFragment frg = (AbstractFragment) getSupportFragmentManager().findFragmentById(R.id.details);
			if (frg == null) {
				frg = (AbstractFragment) Fragment.instantiate(this, getDetailFragmentClass(args).getName(), args);
				getSupportFragmentManager().beginTransaction().replace(R.id.details, frg).commit();
			} else {
				getSupportFragmentManager().beginTransaction().show(frg).commit();
				frg.onMsg(null, args);
			}
		} else {
			// In single-pane mode the detail takes the list's container, and the back-stack entry
			// lets Back restore the list.
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			AbstractFragment newFrg = (AbstractFragment) Fragment.instantiate(this, getDetailFragmentClass(args).getName(), args);
			ft.replace(R.id.titles, newFrg);
			ft.addToBackStack(null);
			ft.commit();
		}
	}

	public boolean dualPan() {
		return dualPan;
	}

}
