/*
 * Hosts AddEditRxTmplFragment as the whole content view and passes the launching intent's extras
 * to it as arguments.
 */
package com.garvitro.rxtab.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garvitro.rxtab.fragement.AddEditRxTmplFragment;

public class AddEditTemplateActivity extends AbstractActivity {
    
    @Override
    protected void doCreate(Bundle savedInstanceState) {
        
        FragmentManager fm = getSupportFragmentManager();
        Fragment frg = fm.findFragmentById(android.R.id.content);
        // The fragment is added only when none is present, because after recreation the fragment
        // manager restores the existing one, and adding again would stack a second copy.
        if (frg == null) {
            frg = new AddEditRxTmplFragment();
            frg.setArguments(getIntent().getExtras());
            fm.beginTransaction().add(android.R.id.content, frg).commit();
        }
    }
    
    @Override
    protected boolean enableHome() {
        return false;
    }
}
