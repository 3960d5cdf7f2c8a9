/*
 * Tracks one medicine's accumulated raw quantity and derives a billed quantity and amount from it;
 * compareTo orders beans by descending amount.
 */
package com.garvitro.rxtab.model.rep;

import com.garvitro.android.model.BasicBean;
import com.garvitro.rxtab.model.MedicineType;

public class MedPrescVolumeBean extends BasicBean implements Comparable<MedPrescVolumeBean> {
    private final double avgRate;
    private final int medicineId;
    private final String medicineName;
    private final int pack;
    private int qty;
    private final MedicineType type;

    public MedPrescVolumeBean(int medicineId, String medicineName, MedicineType type, int pack, double avgRate) {
        this.qty = 0;
        this.medicineId = medicineId;
        this.medicineName = medicineName;
        this.type = type;
        // A pack of 0 becomes 1 so getQty never divides by zero.
        this.pack = (pack == 0 ? 1 : pack);
        this.avgRate = avgRate;
    }

    public int getMedicineId() {
        return this.medicineId;
    }

    public void updateQty(int qty) {
        this.qty += qty;
    }

    public int getQty() {
        // Unit-type medicines count whole packs rounded up, e.g. 25 units with pack 10 give 3.
        return this.type.isUnitType() ? (int) Math.ceil((double) this.qty / pack) : this.qty;
    }

    public double getAmount() {
        // Rounds up, e.g. 3 packs at 2.5 give 8.
        return Math.ceil(getQty() * this.avgRate);
    }

    public String getMedicineName() {
        return this.medicineName;
    }

    public MedicineType getType() {
        return this.type;
    }

    public int compareTo(MedPrescVolumeBean another) {
        // Arguments are swapped so sorting puts the largest amount first.
        return Double.valueOf(another.getAmount()).compareTo(Double.valueOf(this.getAmount()));
    }
}
