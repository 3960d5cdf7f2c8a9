/*
 * Builds nested JSON objects out of a flat, joined result set. Rows that share the integer in the
 * first column merge into one top-level object, and plain columns become string fields on it. A
 * column named prefix_field goes into a child object stored under the key prefix. A leading
 * underscore, as in _prefix_field, collects those children into an array under prefix instead. One
 * map holds the top-level objects, the children and the arrays under composite string keys, so
 * repeated rows reuse them, and a JSONException is rethrown as a RuntimeException.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncMapper extends DbMapper<JSONObject> {

    @Override
    protected List<JSONObject> doMap(Cursor rs) {
        List<JSONObject> lst = new ArrayList<JSONObject>();

        String[] columns = null;

        Map<String, Object> map = new HashMap<String, Object>();

        try {
            while (rs.moveToNext()) {
                // Column names are read once, on the first row; on an empty cursor they are never
                // read and an empty list is returned.
                if (columns == null) {
                    columns = new String[rs.getColumnCount()];
                    for (int i = 0; i < columns.length; i++) {
                        columns[i] = rs.getColumnName(i);
                    }
                }
                int id = rs.getInt(0);
                // Parents are keyed by the id as a string, so a row with id 7 finds the object
                // stored under "7" by any earlier row.
                JSONObject ob = (JSONObject) map.get(id + "");
                if (ob == null) {
                    ob = new JSONObject();
                    ob.put(columns[0], id);
                    map.put(id + "", ob);
                    lst.add(ob);
                }

                String childName = null;
                JSONObject child = null;

                for (int i = 1; i < columns.length; i++) {
                    String column = columns[i];
                    String value = rs.getString(i);

                    if (column.indexOf("_") >= 0) {
                        boolean isArray = false;
                        if (column.startsWith("_")) {
                            column = column.substring(1);
                            isArray = true;
                        }

                        // The name is split at its first underscore once any leading underscore is
                        // gone, so "_item_unit_name" gives the prefix "item" and the field
                        // "unit_name".
                        int index = column.indexOf("_");
                        String p = column.substring(0, index);
                        column = column.substring(index + 1, column.length());

                        // A child is looked up only when the prefix differs from the previous
                        // column's, so one child's columns must be adjacent; its key uses the
                        // value of that first column, so item_id 3 under parent 7 gives
                        // "7-item-3".
                        if (childName == null
                                || !childName.equalsIgnoreCase(p)) {
                            childName = p;

                            Integer childId = rs.getInt(i);

                            child = (JSONObject) map.get(id + "-" + p + "-"
                                    + childId);

                            if (child == null) {
                                child = new JSONObject();

                                map.put(id + "-" + p + "-" + childId, child);

                                if (isArray) {
                                    // There is one array per parent and prefix, stored under a key
                                    // such as "item.7", so children from later rows join the same
                                    // array.
                                    JSONArray array = (JSONArray) map.get(p
                                            + "." + id);

                                    if (array == null) {
                                        array = new JSONArray();
                                        map.put(p + "." + id, array);
                                        ob.put(childName, array);
                                    }

                                    array.put(child);
                                } else {
                                    ob.put(p, child);
                                }
                            }

                        }
                        // Values from every column after the first are stored as strings,
                        // including the child's own id column under its field name.
                        child.put(column, value);
                    } else {
                        ob.put(column, value);
                    }

                }
            }
        } catch (JSONException ex) {
            throw new RuntimeException("Error converting to json", ex);
        }
        return lst;
    }

}
