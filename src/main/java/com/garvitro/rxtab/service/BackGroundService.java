/*
 * Keeps the AbstractActivity passed to its constructor and reaches the database only through it,
 * so getDbService asks the activity on each call and needs a non-null context.
 */
package com.garvitro.rxtab.service;

import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.db.invoker.PasDbService;

public class BackGroundService {

    /**
     * These keys are not final, so any code can reassign them.
     */
    public static String LOCATION_SUMMARY = "l_summary";
    public static String ACC_SUMMARY = "acc_summary";


    AbstractActivity context;

    public BackGroundService(AbstractActivity context) {
        this.context = context;
    }

    public void   calculateAccBal(){

    }
    public void   calculateAccBal(Integer accId){


    }

    public void   generatePatientFile(){

    }

    public void   generateMedicineUsage(){


    }

    public void   generateReferral(){

    }





    public PasDbService getDbService() {
        return context.getDbService();
    }


}
