/*
 * Accumulates one company's prescription volume per medicine name, creating an entry on first
 * sight and adding quantity on each later call, then sums the entries' amounts for a company
 * total.
 */
package com.garvitro.rxtab.model.rep;

import com.garvitro.android.model.BasicBean;
import com.garvitro.rxtab.model.MedicineType;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CompanyPrescVolumeRepBean extends BasicBean {
    private final Integer companyId;
    private final Map<String, MedPrescVolumeBean> preMedicines = new HashMap<String, MedPrescVolumeBean>();
    private String companyName;

    public CompanyPrescVolumeRepBean(Integer companyId) {
        this.companyId = companyId;
    }

    /**
     * Unboxes companyId, so a null id throws a NullPointerException here.
     */
    public int getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public double getTotalAmount() {
        double amount = 0;
        for (MedPrescVolumeBean m : preMedicines.values()) {
            amount += m.getAmount();
        }
        return amount;
    }

    /**
     * The first call for a name fixes id, type, pack and rate, and later calls only add qty:
     * adding 10 at rate 2.5 then 4 at rate 9.0 keeps rate 2.5 with qty 14.
     */
    public void add(int medicineId, String medicineName, MedicineType type, int qty, double avgRate, int pack) {
        MedPrescVolumeBean prBean = preMedicines.get(medicineName);
        if (prBean == null) {
            prBean = new MedPrescVolumeBean(medicineId, medicineName, type, pack, avgRate);
            preMedicines.put(medicineName, prBean);
        }
        prBean.updateQty(qty);
    }

    public Collection<MedPrescVolumeBean> getMedUSage() {
        return preMedicines.values();
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;

    }

    @Override
    public String toString() {
        return companyName;
    }
}
