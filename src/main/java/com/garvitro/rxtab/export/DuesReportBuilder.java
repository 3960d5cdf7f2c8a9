/*
 * Builds a PDF dues report for the selected accounts. The accounts are ordered from largest to
 * smallest due. Each account gets a bold account and dues line, column headings, and one row per
 * detail record from getDuesDetail. A rule closes each account block. The header, all account
 * blocks and finish() must follow start().
 */
package com.garvitro.rxtab.export;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.model.DuesBean;
import com.garvitro.rxtab.pdf.PDFContext;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DuesReportBuilder extends ReportBuilder {
	
	AbstractActivity context;

	public DuesReportBuilder(PDFContext io, AbstractActivity context)
			throws Exception {
		super(io, 1.0, 0.5, 0.7, 0.5,10);
		this.context = context;
	}

	public void buildReport(ReportParam param) throws Exception {
		List<DuesBean> data = context.getDbService().getDues(param.getSelected());
		
		Comparator<DuesBean> c = new Comparator<DuesBean>(){
			@Override
			public int compare(DuesBean lhs, DuesBean rhs) {
				// Sorts in descending order: dues 50, 300 and 120 sort to 300, 120, 50.
				// Collections.sort is stable, so equal dues keep their query order.
				return lhs.getDue()<rhs.getDue() ? 1 : lhs.getDue()>rhs.getDue() ? -1:0; 
			}
		};
		
		Collections.sort(data, c);
		
		start();

		printHeader();

		for (DuesBean bean : data) {
			printRowHeader(bean);
			// Opens a separate cursor per account, closed right after that account's rows are
			// printed.
			Cursor rs=context.getDbService().getDuesDetail(bean.getId());
			
			while(rs.moveToNext()){
				printRow(bean,rs);
				
			}
			rs.close();
			printLine(true);
		}
		
		finish();
	}
	
	private void printHeader() throws Exception{
		TmplReportBuilder.printHeader(context,this);
		newLine();
		newLine();
		Calendar c=Calendar.getInstance();
		print("DUES REPORT", 4,STYLE.BOLD,12,0);
		newLine();
		print("REPORT DATE:"+CommonUtils.formatDate(c.getTime()), 0); 
		
		newLine();
		
	}
	private void printRowHeader(DuesBean bean) throws Exception{
		newLine();
		{
			print("ACCOUNT:"+ bean.getAccount(), 0,STYLE.BOLD);
			print("DUES:"+ CommonUtils.formatAmount(bean.getDue()), 6,STYLE.BOLD);
		}
		
		printLine(true);
		{
			print("DATE",0);
			print("PATIENT",2);
			print("FEES",5);
			print("DUES",6);
		}
		printLine(false);
	}
	
	private void printRow(DuesBean bean, Cursor rs) throws Exception{
		newLine();
		
		// Cursor columns 2, 3, 5 and 6 are read as date, patient, fees and dues, so they must
		// match the select list of getDuesDetail.
		double fees=DbMapper.getDouble(rs, 5,0);
		double due=DbMapper.getDouble(rs, 6, 0);
		
		{
			print(CommonUtils.formatDateForReport(DbMapper.getDate(rs, 2)),0);
			print(DbMapper.getString(rs, 3),2,12);
			print(CommonUtils.formatAmount(fees),5);
			print(CommonUtils.formatAmount(due),6);
		}
		
	}

}
