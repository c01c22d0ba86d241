/*
 * Shows database query results in a fragment. initialize opens the DBUtils handle with
 * transactions and debug output enabled. The two click handlers read Employee rows through that
 * handle and write them into the result text view: one loads every row, the other filters by home
 * address. Both depend on initialize having run, since db is assigned only there.
 */
package com.almetor.platform.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.almetor.platform.R;
import com.almetor.platform.entity.Employee;
import com.master.mtutils.DBUtils;
import com.master.mtutils.db.sqlite.Selector;
import com.master.mtutils.view.annotation.ViewInject;
import com.master.mtutils.view.annotation.event.OnClick;

import java.util.List;

public class FragmentDB extends com.master.mtutils.fragment.BaseFragment {
	
	@ViewInject(R.id.db_test_btn)
	private Button testBtn;
	@ViewInject(R.id.db_test_txt)
	private TextView testTxt;
	
   private DBUtils db;
   private Employee emp;


	@OnClick(R.id.btn_db_query)
	public void queryBJ(View view){
		// Matches only rows whose homeAddr column equals the fixed literal exactly.
		List<Employee> emp_list = db.findAll(Selector.from(Employee.class)
				 .where("homeAddr", "=", "北京"));
		
		StringBuilder sb = new StringBuilder();	
		 // A null result leaves the text view unchanged. An empty list still sets the text,
		 // showing only the prefix. Entries are joined with no separator between them.
		 if(null != emp_list){
		   int len = emp_list.size();
		 
		   for(int i=0; i<len; i++){
			   sb.append(emp_list.get(i).toString());
		   }
		   testTxt.setText("查询数据:"+sb.toString());
		 }
	}
	@OnClick(R.id.db_test_btn)
	public void test(View view){
		List<Employee> emps = db.findAll(Employee.class);
		
		StringBuilder sb = new StringBuilder();
		 if(null != emps){
		   int len = emps.size();
		 
		   for(int i=0; i<len; i++){
			   sb.append(emps.get(i).toString());
		   }
		   testTxt.setText("查询数据:"+sb.toString());
		 }
		
		
	}
	
	@Override
	public int Layout() {
		return R.layout.fragemnt_layout_two;
	}

	@Override
	public void initialize() {
		db = DBUtils.create(getActivity());
		db.configAllowTransaction(true);
		db.configDebug(true);	
	}

}
