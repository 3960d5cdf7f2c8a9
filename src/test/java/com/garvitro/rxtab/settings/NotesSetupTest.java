/*
 * Exercises the Notes Setup screens through AppHost. For fees, dosages, frequency remarks, remarks
 * and complaints, a row is added, renamed and deleted; a record-entry template is built and
 * renamed; a section label is edited and checked in the database; and an empty fee is refused. The
 * tall-screen qualifier keeps every home row on screen for taps by text. shows matches whole rows
 * of the host's text dump, and reveal brings the still-open dialog forward after a nested dialog
 * closes.
 */
package com.garvitro.rxtab.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.garvitro.rxtab.AppHost;
import com.garvitro.rxtab.app.RxTabApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Notes setup (sections, fillers, fees and templates), from the home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class NotesSetupTest {

	private final AppHost host = new AppHost();

	private boolean shows(String row) {
		// Wrapping row in newlines, with one newline prepended to the dump, matches a whole line
		// only: with the row "PULSE RATE" present, shows("PULSE") is false, and the rename check
		// relies on this.
		return ("\n" + host.texts()).contains("\n" + row + "\n");
	}

	/** The host reads the latest dialog only: once a dialog over another closes, the one below is shown again. */
	private void reveal() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Walks from the newest dialog down and re-shows the first one still showing, so that the
		// host reads that dialog.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				shown.get(i).show();
				return;
			}
		}
	}

	/** Adds a row of the kind, renames it, deletes it; the list shows each step. */
	private void addEditDelete(String kind, String field, String value, String edited, String suffix) {
		host.tap(kind);
		host.menu("Add");
		host.type(field, value);
		// The frequency remark form also takes a quantity, which is filled in only for that kind.
		if (kind.equals("Rx Frequency Remark")) {
			host.type("Qty", "2");
		}
		host.tap("OK");
		// suffix is the text the list appends to each row; for example, a dosage "1.5" shows as
		// "1.5 - ALL".
		assertTrue(kind + host.texts(), shows(value + suffix));
		host.tap(value + suffix);
		// The edit field is found by its current value, which it holds when the row is opened.
		host.type(value, edited);
		host.tap("OK");
		assertTrue(kind + host.texts(), shows(edited + suffix) && !shows(value + suffix));
		// Delete is reached from a long tap's menu and then confirmed with Yes.
		host.longTap(edited + suffix);
		host.tap("Delete");
		host.tap("Yes");
		assertFalse(kind + host.texts(), shows(edited + suffix));
		// Going back returns to the Notes Setup list so the next kind can be tapped.
		host.back();
	}

	@Test
	public void feesFillersAndNoteTemplatesAreAddedEditedAndDeleted() {
		host.signIn();
		host.tap("Notes Setup");
		addEditDelete("Fees", "Service", "Consultation", "Cleaning", "");
		addEditDelete("Rx Dosage", "Dose", "1.5", "2.5", " - ALL");
		addEditDelete("Rx Frequency Remark", "Frequency", "1-1-0", "0-1-1", " - ALL");
		addEditDelete("Rx Remark", "Remark", "With milk", "With water", " - ALL");
		addEditDelete("Complaints", "Note", "Fever", "High fever", "");
	}

	@Test
	public void recordEntryTemplateAndSectionAreEdited() {
		host.signIn();
		host.tap("Notes Setup");
		host.tap("Vitals");
		host.menu("Add");
		host.type("Template name", "PULSE");
		// Add Input opens a nested dialog for a 3-wide number input with the postfix bpm; after
		// its OK, reveal puts the template dialog in front again before that dialog's own OK.
		host.tap("Add Input");
		host.tap("Number");
		host.type("Size", "3");
		host.type("Postfix", "bpm");
		host.tap("OK");
		reveal();
		host.tap("OK");
		assertTrue(host.texts(), shows("PULSE"));
		host.tap("PULSE");
		host.type("PULSE", "PULSE RATE");
		host.tap("OK");
		assertTrue(host.texts(), shows("PULSE RATE") && !shows("PULSE"));
		host.back();

		host.longTap("Complaints");
		host.tap("Edit");
		host.type("Complaints", "Chief Complaints");
		host.tap("OK");
		assertTrue(host.texts(), shows("Chief Complaints"));
		// The edited label is checked in the database under item 108001 as well as on screen.
		assertEquals("Chief Complaints", ((RxTabApp) host.app()).getDbService(1).findPrescItemById(108001).getLbl());
	}

	@Test
	public void emptyFeeServiceIsRefused() {
		host.signIn();
		host.tap("Notes Setup");
		host.tap("Fees");
		host.menu("Add");
		host.tap("OK");
		assertTrue(host.texts(), host.texts().contains("Empty Value"));
		// The refusal leaves no service saved.
		assertTrue(((RxTabApp) host.app()).getDbService(1).getAllService().isEmpty());
	}
}
