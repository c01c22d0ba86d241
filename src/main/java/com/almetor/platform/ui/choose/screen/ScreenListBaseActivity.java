/*
 * Shows a single-choice list of string-array entries and returns the tapped entry to the caller.
 * The int extra TYPENAME selects both the title text and the array resource, which initialize
 * loads into strdate before the adapter is attached. On a tap, the activity returns the entry as
 * extra "datastr", uses the type as the result code, and finishes. A type that no case matches
 * gives an empty list and an unchanged title.
 */
package com.almetor.platform.ui.choose.screen;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.almetor.platform.R;
import com.almetor.platform.ui.common.TitleView;
import com.almetor.platform.ui.home.HomeBaseFragment;
import com.almetor.platform.ui.version.VersionActivityManager;
import com.master.mtutils.activity.BaseFragmentActivity;
import com.master.mtutils.activity.annotation.ActivityFeature;
import com.master.mtutils.view.annotation.ViewInject;
import com.master.mtutils.view.annotation.event.OnItemClick;

@ActivityFeature(layout = R.layout.activity_screenlistbase)
public class ScreenListBaseActivity extends BaseFragmentActivity {
	/**
	 * Entries for the chosen type; it stays null when no case in setDate matches, and the adapter
	 * then reports zero rows.
	 */
	private String[] strdate;
    /**
     * These constants travel in the TYPENAME extra and come back as the result code, so callers
     * use them both to launch this screen and to tell which list answered.
     */
    public  static final int TYEP_ADVANCECHARGE=1;
    public  static final int TYEP_SUPPLIER =2;
	public  static final int TYEP_authenticate =3;
	public  static final int TYEP_qualitymargin=4;
	public  static final int TYEP_price=5;
	public  static final int TYEP_paix=6;
	public  static final String TYPENAME="typename";
	@ViewInject(R.id.screenlistbase_list)
    private ListView screenlistbase_list;
	
	private MyAdapter myAdapter;
	private int type;
	@Override
	public void initialize() {
		VersionActivityManager.getInstance().addActivity(this);
		// A missing extra falls back to TYEP_ADVANCECHARGE.
		type=getIntent().getIntExtra(TYPENAME, TYEP_ADVANCECHARGE);
        setTitleView(type);
        setDate(type);
		// The adapter reads strdate directly, so setDate must run before it is attached.
		myAdapter=new MyAdapter();
		screenlistbase_list.setAdapter(myAdapter);
	}
	
	@OnItemClick(R.id.screenlistbase_list)
    public void onItemClicks(AdapterView<?> parent, View view, int position, long id){
	    // The item is strdate[position], the same string shown on the row.
	    String dateStr=(String) parent.getAdapter().getItem(position);
	    Intent intent=new Intent(this,HomeBaseFragment.class);
	    intent.putExtra("datastr", dateStr);
	    // The result code is the list type, not a standard OK code; for example, launching with
	    // type 5 returns code 5 with a price entry in "datastr".
	    setResult(type, intent);
	    finish();
    }
	private void setTitleView(int type){
		// TitleView finds its views in this activity's layout, so the layout must contain the
		// title bar ids; its left button finishes this activity.
		TitleView title=new TitleView(this);
		 switch (type){
		 case TYEP_SUPPLIER:
		        title.getTitleContentTV().setText(R.string.thesuppliertype);
		        break;
		 case TYEP_authenticate:
			    title.getTitleContentTV().setText("认证状态");
		 	    break;
		 case TYEP_qualitymargin:
			    title.getTitleContentTV().setText("品质保证金");
		 	   break;
		 case TYEP_price:
			    title.getTitleContentTV().setText("价格筛选");
		 	   break;
		 case TYEP_paix:
			    title.getTitleContentTV().setText("排序方式");
		      break;
		 // TYEP_ADVANCECHARGE has no case here, so that list keeps whatever title text the layout
		 // supplies.
		 default:
			 break;
		 }
		
	}
	
	private void setDate(int type){
		 Resources res = getResources();
		 switch (type) {
			case TYEP_ADVANCECHARGE:
				strdate = res.getStringArray(R.array.array_advancecharge);
				break;
            case TYEP_SUPPLIER:
			    strdate = res.getStringArray(R.array.array_supplytype);
		    	break;
            case TYEP_authenticate:
		    	 strdate = res.getStringArray(R.array.array_authenticate);
		    	break;
            case TYEP_qualitymargin:
		    	 strdate = res.getStringArray(R.array.array_qualitymargin);
		    	break;
            case TYEP_price:
		    	 strdate = res.getStringArray(R.array.array_price);
		    	break;
            case TYEP_paix:
		    	 strdate = res.getStringArray(R.array.array_paixu);
		    	break;
	
			// An unmatched type leaves strdate untouched, null on first use.
			default:
				break;
			}
	}
	
	
	private class MyAdapter extends BaseAdapter {

		/**
		 * The inflater is built once, when the adapter is constructed in initialize.
		 */
		private final LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public MyAdapter() {
		}

		@Override
		public int getCount() {
			// A null array counts as an empty list, so getItem and getView are never asked for a
			// row.
			return strdate==null?0:strdate.length;
		}

		@Override
		public Object getItem(int position) {
			return strdate[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row already holds its ViewHolder in the tag, which saves a findViewById
			// call for each row shown.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_screenlistbase, null);
				viewHolder = new ViewHolder();
				viewHolder.textView = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.textView.setText(strdate[position]);
			return convertView;
		}

	}

	private class ViewHolder {
		public TextView textView;
	}
}
