/*
 * Holds a fee amount with the location it applies to and whether it is the default, and binds them
 * to the Fees table.
 */
package com.garvitro.rxtab.model;

import com.garvitro.android.db.invoker.ContentHolder;
import com.garvitro.android.model.BasicBean;

public class FeesBean extends BasicBean {

    private Integer fees;

    private boolean defaulted;

    private Integer locationId;

    public Integer getFees() {
        return fees;
    }

    public void setFees(Integer fees) {
        this.fees = fees;
    }

    public boolean isDefaulted() {
        return defaulted;
    }

    public void setDefaulted(boolean defaulted) {
        this.defaulted = defaulted;
    }

    public Integer getLocationId() {
        return locationId;
    }

    public void setLocationId(Integer locationId) {
        this.locationId = locationId;
    }

    @Override
    public void dbBinding(ContentHolder holder) {
        holder.setTable("Fees");
        holder.getValues().put("fees", getFees());
        holder.getValues().put("location_id", getLocationId());
        // The default flag is stored as 1 or 0.
        holder.getValues().put("is_default",isDefaulted()?1:0);
        // The superclass binding runs after the columns above, so if it puts a key with the same
        // name its value wins, as ContentValues.put overwrites.
        super.dbBinding(holder);
    }
}
