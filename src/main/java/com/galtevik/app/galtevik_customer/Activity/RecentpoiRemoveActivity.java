/*
 * Lets the user mark entries in the recent start or arrival list, chosen by the DataMgr mode, and
 * delete the marked ones. Each item's homepageURL field holds its mark. setRemoveListView resets
 * every mark to "0", and taps or select-all change marks afterwards. isCheckAllRemove and
 * isCheckRemove read the marks back, and checkCBRemove uses them to drive the select-all box and
 * whether the remove button is activated. Removing deletes the marked items through DataMgr and
 * then closes the screen.
 */
package com.galtevik.app.galtevik_customer.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.galtevik.app.galtevik_customer.Adapter.TmapPoiRemoveAdapter;
import com.galtevik.app.galtevik_customer.DataMgr;
import com.galtevik.app.galtevik_customer.R;
import com.cysanix.Tmap.TMapPOIItem;

import java.util.ArrayList;

public class RecentpoiRemoveActivity extends Activity {

	private TextView tvRRTitle;
	private CheckBox cbRRAllRemove;
	private Button btnRRRemove;
	private ListView lvRRRemove;

	/**
	 * Built in setRemoveListView. Every other method reads items only through this adapter, so
	 * they all depend on onCreate having set it.
	 */
	private TmapPoiRemoveAdapter adapterRemove; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_recentpoi_remove);

		// Without an application context in DataMgr the screen closes at once, and no view or
		// adapter is set up.
		if( DataMgr.getInstance().getApplicationContext() == null )
			finish();
		else {

			tvRRTitle      = (TextView)findViewById(R.id.tvRRTitle); 
			cbRRAllRemove  = (CheckBox)findViewById(R.id.cbRRAllRemove); 
			btnRRRemove    = (Button)findViewById(R.id.btnRRRemove); 
			lvRRRemove     = (ListView)findViewById(R.id.lvRRRemove); 

			// The mode decides both the title and which DataMgr list is shown for editing.
			if( DataMgr.MODE_START == DataMgr.getInstance().getModeType() ) {
				tvRRTitle.setText("내 출발지 편집");
				setRemoveListView(lvRRRemove, DataMgr.getInstance().getStart());
			} else {
				tvRRTitle.setText("내 도착지 편집");
				setRemoveListView(lvRRRemove, DataMgr.getInstance().getArrive());
			}

			// Right after the reset no item is marked, so this leaves select-all unchecked and the
			// remove button inactive.
			checkCBRemove();
			lvRRRemove.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					TMapPOIItem tPoiitem = (TMapPOIItem)parent.getItemAtPosition(position);

					// homepageURL is used as the selection flag: "1" selected, "0" not selected
					if( tPoiitem.homepageURL != null && ( "0" != tPoiitem.homepageURL ) )
						tPoiitem.homepageURL = "0";
					else
						tPoiitem.homepageURL = "1";

					// Redraws the rows first, then brings the select-all box and the remove button
					// in line with the new marks.
					notifyRemoveListView();
					checkCBRemove();
				}
			});
		}
	}

	/**
	 * Only ever unchecks the select-all box; checking it happens in onClick. The button is
	 * activated as soon as at least one item is marked.
	 */
	public void checkCBRemove() {

		if( !isCheckAllRemove() )
			cbRRAllRemove.setChecked(false);
		
		if( true == isCheckRemove() ) {
			btnRRRemove.setActivated(true);
		}
		else
			btnRRRemove.setActivated(false);
	}
	
	/**
	 * Dispatches on view id. Tapping the select-all row or its label can only turn select-all on.
	 * Tapping the box marks all items when it becomes checked. Unchecking it leaves the item marks
	 * as they are.
	 */
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.llRRAllRemove:
		case R.id.tvRRAllRemove:
			if( !cbRRAllRemove.isChecked() ) {
				cbRRAllRemove.setChecked(true);
				setCheckAllRemove();
			}
			checkCBRemove();
			break;
		case R.id.cbRRAllRemove:
			if( true == cbRRAllRemove.isChecked() ) {
				setCheckAllRemove();
			}
			checkCBRemove();
			break;
		case R.id.btnRRRemove:
			// The remove button does nothing unless checkCBRemove activated it, which needs at
			// least one marked item.
			if( true == btnRRRemove.isActivated() ) {
				runRemove();
				finish();
			}
			break;
		case R.id.llRRListback:
		case R.id.btnRRListback:
			finish();
			break;
		}
	}
	
	/**
	 * Writes the "0" mark into the items of the passed list before wrapping them, so every row
	 * starts unmarked.
	 */
	public void setRemoveListView(ListView lvPoi, ArrayList<TMapPOIItem> arrPoiItem) {

		for( int i=0; i<arrPoiItem.size(); i++)
			arrPoiItem.get(i).homepageURL = "0";

		adapterRemove = new TmapPoiRemoveAdapter(arrPoiItem);
		lvPoi.setAdapter(adapterRemove);
	}
	
	public void notifyRemoveListView() {
		adapterRemove.notifyDataSetChanged();
	}
	
	/**
	 * Deletes each marked item by name, address, noorLon and noorLat. The mode is read again for
	 * each item to pick the start or arrival list.
	 */
	public void runRemove() {
		
		for (int i=0; i<adapterRemove.getCount(); i++) {
			TMapPOIItem poiitem = (TMapPOIItem)adapterRemove.getItem(i);
			if( poiitem.homepageURL != null && ( "1" == poiitem.homepageURL ) ) {

				if( DataMgr.MODE_START == DataMgr.getInstance().getModeType() )
					DataMgr.getInstance().deleteStart(poiitem.name, poiitem.address, poiitem.noorLon, poiitem.noorLat);
				else
					DataMgr.getInstance().deleteArrive(poiitem.name, poiitem.address, poiitem.noorLon, poiitem.noorLat);
			}
		}
	}

	public void setCheckAllRemove() {
		for (int i=0; i<adapterRemove.getCount(); i++)
			((TMapPOIItem)adapterRemove.getItem(i)).homepageURL = "1";

		notifyRemoveListView();
	}

	/**
	 * With an empty list the loop never runs and the method returns true.
	 */
	public boolean isCheckAllRemove() {

		boolean bCheck = true;
		for (int i=0; i<adapterRemove.getCount(); i++) {
			TMapPOIItem poiitem = (TMapPOIItem)adapterRemove.getItem(i);
			if( poiitem.homepageURL == null || ( "0" == poiitem.homepageURL ) ) {
				bCheck = false;
				break;
			}
		}
		return bCheck;
	}

	/**
	 * With an empty list the method returns false, so the remove button stays inactive.
	 */
	public boolean isCheckRemove() {

		boolean bCheck = false;
		for (int i=0; i<adapterRemove.getCount(); i++) {
			TMapPOIItem poiitem = (TMapPOIItem)adapterRemove.getItem(i);
			if( poiitem.homepageURL != null && ( "1" == poiitem.homepageURL ) ) {
				bCheck = true;
				break;
			}
		}
		return bCheck;
	}
}
