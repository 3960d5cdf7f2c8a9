/*
 * Groups a list adapter's items under first-letter sections for fast scrolling. buildSections
 * walks the items in their current order. It records each letter the first time it appears,
 * together with that item's position. Sections therefore follow list order, not alphabetical
 * order.
 */
package widget.listview;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter whose sections are the upper-cased first letters of the items' text, in list
 * order; the sections are rebuilt whenever the data changes.
 */
public class IndexAdapter<T> extends ArrayAdapter<T> implements SectionIndexer {

	private final List<String> sections = new ArrayList<String>();
	private final List<Integer> positions = new ArrayList<Integer>();

	public IndexAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
		buildSections();
	}

	@Override
	public void notifyDataSetChanged() {
		// Sections are rebuilt before listeners are told, so a view that queries them then sees
		// the new data.
		buildSections();
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		buildSections();
		super.notifyDataSetInvalidated();
	}

	private void buildSections() {
		sections.clear();
		positions.clear();
		for (int i = 0; i < getCount(); i++) {
			String section = sectionOf(getItem(i));
			// A letter seen again keeps its first position: items B, A, B give sections B at 0 and
			// A at 1.
			if (!sections.contains(section)) {
				sections.add(section);
				positions.add(i);
			}
		}
	}

	private static String sectionOf(Object item) {
		String text = item == null ? "" : item.toString().trim();
		// A null item or blank text falls under "#".
		return text.isEmpty() ? "#" : text.substring(0, 1).toUpperCase();
	}

	@Override
	public Object[] getSections() {
		return sections.toArray(new String[sections.size()]);
	}

	@Override
	public int getPositionForSection(int section) {
		if (positions.isEmpty()) {
			return 0;
		}
		// An out-of-range section index is clamped to the first or last section instead of
		// throwing.
		return positions.get(Math.max(0, Math.min(section, positions.size() - 1)));
	}

	@Override
	public int getSectionForPosition(int position) {
		int section = 0;
		// Positions are stored in rising order, so the loop ends on the last section that starts
		// at or before the position.
		for (int i = 0; i < positions.size() && positions.get(i) <= position; i++) {
			section = i;
		}
		return section;
	}
}
