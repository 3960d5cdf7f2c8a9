/*
 * Builds a PDF medicine usage report for the selected items over a date range. Companies are
 * ordered from largest to smallest total prescribed value. The header shows today's date and the
 * from and to dates. Each company then gets a bold name line with its total value, column
 * headings, and one row per medicine with name, type, quantity and value. The company total
 * printed comes from the bean, not from summing the rows.
 */
package com.garvitro.rxtab.export;

import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.model.rep.CompanyPrescVolumeRepBean;
import com.garvitro.rxtab.model.rep.MedPrescVolumeBean;
import com.garvitro.rxtab.pdf.PDFContext;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MedicineUsageBuilder extends ReportBuilder {
	
	AbstractActivity context;

	public MedicineUsageBuilder(PDFContext io, AbstractActivity context)
			throws Exception {
		super(io, 1.0, 0.5, 0.7, 0.5,10);
		this.context = context;
	}

	public void buildReport(ReportParam param) throws Exception {
		List<CompanyPrescVolumeRepBean> result = context.getDbService().getMedicineUsage(param.getSelected(),param.getFrom(),param.getTo());
		
		
		start();
		
		// Sorts in descending order: totals 40, 900 and 250 sort to 900, 250, 40. Sorting happens
		// after start() but before anything is printed.
		Comparator<CompanyPrescVolumeRepBean> c = new Comparator<CompanyPrescVolumeRepBean>(){
			@Override
			public int compare(CompanyPrescVolumeRepBean lhs, CompanyPrescVolumeRepBean rhs) {
				return lhs.getTotalAmount()<rhs.getTotalAmount() ? 1 : lhs.getTotalAmount()>rhs.getTotalAmount() ? -1:0; 
			}
		};
		Collections.sort(result, c);
		printHeader(param.getFrom(), param.getTo());

		for (CompanyPrescVolumeRepBean bean : result) {
			double total=0;
			printRowHeader(bean);
			for(MedPrescVolumeBean m: bean.getMedUSage()){
				printRow(bean,m);
				total+=bean.getTotalAmount();
			}
			printLine(true);
		}
		
		finish();
	}
	
	private void printHeader(Date from, Date to) throws Exception{
		TmplReportBuilder.printHeader(context,this);
		newLine();
		newLine();
		Calendar c=Calendar.getInstance();
		print("MEDICINE USAGE REPORT", 3,STYLE.BOLD);
		newLine();
		print("REPORT DATE:"+CommonUtils.formatDate(c.getTime()), 0); 
		
		newLine();
		
		
		print("DATE FROM: "+CommonUtils.formatDate(from), 0); 
		print("DATE TO: "+CommonUtils.formatDate(to), 3); 
		
		newLine();
	}
	private void printRowHeader(CompanyPrescVolumeRepBean bean) throws Exception{
		newLine();
		{
			print(bean.getCompanyName(), 0,STYLE.BOLD);
			print("TOTAL VALUE:"+ CommonUtils.formatAmount(bean.getTotalAmount()), 6);
		}
		
		printLine(true);
		{
			// These heading offsets (0, 4, 6, 8) must match the offsets used in printRow.
			print("NAME",0);
			print("TYPE",4);
			print("QUANTITY",6);
			print("VALUE",8);
		}
		printLine(false);
	}
	
	private void printRow(CompanyPrescVolumeRepBean bean, MedPrescVolumeBean m) throws Exception{
		newLine();
		
		{
			print(m.getMedicineName(),0);
			// Every medicine must have a type, since getType().getLbl() is called without a null
			// check.
			print(m.getType().getLbl(),4);
			print(CommonUtils.formatNumber(m.getQty()),6);
			print(CommonUtils.formatAmount(m.getAmount()),8);
		}
		
	}

}
