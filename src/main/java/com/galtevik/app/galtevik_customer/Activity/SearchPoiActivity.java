/*
 * Search screen for picking a start or arrival point, depending on the DataMgr mode. Four panels
 * share the screen and are switched by visibility: the recent list for the mode, autocomplete
 * while typing, and search results. Typing feeds TmapHelper.autoComplete. A search action, an
 * autocomplete pick or a recent pick moves to the result panel through changeSetPoiMode. onCreate
 * registers searchHandler with DataMgr and the views with TmapHelper, and onDestroy clears both.
 * Confirming a point calls setMainTmapPOIItem and closes the screen.
 */
package com.galtevik.app.galtevik_customer.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.net.Uri;
import android.provider.Settings;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galtevik.app.galtevik_customer.Adapter.TmapPoiAdapter;
import com.galtevik.app.galtevik_customer.DataMgr;
import com.galtevik.app.galtevik_customer.HardwareMgr;
import com.galtevik.app.galtevik_customer.GalteVikDefine;
import com.galtevik.app.galtevik_customer.GalteVikLog;
import com.galtevik.app.galtevik_customer.R;
import com.galtevik.app.galtevik_customer.Tmap.TmapHelper;
import com.cysanix.Tmap.TMapPOIItem;

public class SearchPoiActivity extends Activity {

	private EditText etSearch;
	private ListView lvAutoComplete;
	private ListView lvPoi;
	private LinearLayout llRecentStart;
	private LinearLayout llAutoComplete;
	private LinearLayout llPoi;
	private LinearLayout llRecentArrive;

	private TextView tvFindName;
	private ImageButton btnCurPointSearch;
	private ImageView ivStartmap;
	private ImageView ivArrivemap;

	private ImageView ivSearch;

	private Button btnSetPoi;
	private Button btnCurPos;

	private ListView lvRecentStart;
	private ListView lvRecentArrive;
	private Button btnEditRecentStart;
	private Button btnEditRecentArrive;

	/**
	 * Container handed to TmapHelper.initTmapPoi, which builds the map view for the result panel
	 * inside it.
	 */
	private LinearLayout llTmapViewPoi = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search_poi);

		// Without an application context in DataMgr the screen closes before any view or listener
		// is wired.
		if( DataMgr.getInstance().getApplicationContext() == null )
			finish();
		else {

			etSearch          = (EditText)findViewById(R.id.etSearch);
			lvAutoComplete    = (ListView)findViewById(R.id.lvAutoComplete);
			lvPoi             = (ListView)findViewById(R.id.lvPoi);
			llRecentStart     = (LinearLayout)findViewById(R.id.llRecentStart);
			llAutoComplete    = (LinearLayout)findViewById(R.id.llAutoComplete);
			llPoi             = (LinearLayout)findViewById(R.id.llPoi);
			llRecentArrive    = (LinearLayout)findViewById(R.id.llRecentArrive);

			tvFindName        = (TextView)findViewById(R.id.tvFindName);
			btnCurPointSearch = (ImageButton)findViewById(R.id.btnCurPointSearch); 
			ivStartmap        = (ImageView)findViewById(R.id.ivStartmap);
			ivArrivemap       = (ImageView)findViewById(R.id.ivArrivemap);
			ivSearch          = (ImageView)findViewById(R.id.ivSearch); 

			btnSetPoi         = (Button)findViewById(R.id.btnSetPoi); 
			btnCurPos         = (Button)findViewById(R.id.btnCurPos); 
			lvRecentStart     = (ListView)findViewById(R.id.lvRecentStart); 
			lvRecentArrive    = (ListView)findViewById(R.id.lvRecentArrive); 
			btnEditRecentStart = (Button)findViewById(R.id.btnEditRecentStart); 
			btnEditRecentArrive = (Button)findViewById(R.id.btnEditRecentArrive); 
			llTmapViewPoi     = (LinearLayout)findViewById(R.id.llTmapViewPoi);

			// 현재 위치 버튼 코드 처리
			String textString = "현재 위치를 출발지로 설정하기";     
			SpannableString sText = new SpannableString(textString);
			// Colors characters 0 to 4, the first five, with the orange resource. The result is
			// appended to whatever text the button already has.
			sText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.navicallorange)), 0, 5, 0);
			btnCurPos.append(sText);

			// All panels are hidden first, so only the recent list for the current mode is visible
			// at start.
			llRecentStart.setVisibility(View.INVISIBLE);
			llRecentArrive.setVisibility(View.INVISIBLE);
			llAutoComplete.setVisibility(View.INVISIBLE);
			llPoi.setVisibility(View.INVISIBLE);

			if( DataMgr.MODE_START == DataMgr.getInstance().getModeType() ) {
				llRecentStart.setVisibility(View.VISIBLE);
				ivSearch.setBackgroundResource(R.drawable.search);
				etSearch.setHint("출발지 검색");
				tvFindName.setText("출발지");
			} else {
				llRecentArrive.setVisibility(View.VISIBLE);
				ivSearch.setBackgroundResource(R.drawable.search_blue);
				etSearch.setHint("도착지 검색");
				tvFindName.setText("도착지");
			}

			// searchHandler is registered here so DataMgr can deliver MSG_END_SETPOI to this
			// screen. The views are handed to TmapHelper so it can fill the lists and the name
			// label. Any earlier map view is deleted before a new one is built in llTmapViewPoi.
			DataMgr.getInstance().setSearchHandler(searchHandler);
			TmapHelper.getInstance().setSearchView(lvAutoComplete, lvPoi, tvFindName);
			TmapHelper.getInstance().deleteTmapPoi();
			TmapHelper.getInstance().initTmapPoi(this, llTmapViewPoi);
		
			// Loads and shows only the recent list matching the current mode.
			loadRecent();

			etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

					boolean ret = false;

					// Only the keyboard's search action is handled. Returning false for any other
					// action leaves it to the default editor handling.
					switch (actionId) {         
					case EditorInfo.IME_ACTION_SEARCH:
						TmapHelper.getInstance().findAllPoi(etSearch.getText().toString());
						changeSetPoiMode();
						ret = true;
						break;
					default:
						ret = false;
						break;
					}
					return ret;
				}
			});

			etSearch.addTextChangedListener(new TextWatcher() {

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {}

				@Override
				public void afterTextChanged(Editable s) {

					// Any non-empty text shows the autocomplete panel and queries it. Clearing the
					// field goes back to the recent list for the mode.
					if( s.toString().length() > 0 ) {
						llRecentStart.setVisibility(View.INVISIBLE);
						llRecentArrive.setVisibility(View.INVISIBLE);
						llAutoComplete.setVisibility(View.VISIBLE);
						llPoi.setVisibility(View.INVISIBLE);
						TmapHelper.getInstance().autoComplete(s.toString());
					} else {
						llRecentStart.setVisibility(View.INVISIBLE);
						llRecentArrive.setVisibility(View.INVISIBLE);
						llAutoComplete.setVisibility(View.INVISIBLE);
						llPoi.setVisibility(View.INVISIBLE);
						if( DataMgr.MODE_START == DataMgr.getInstance().getModeType() )
							llRecentStart.setVisibility(View.VISIBLE);
						else
							llRecentArrive.setVisibility(View.VISIBLE);
					}
				}
			});

			lvAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					GalteVikLog.d( "lvAcStart onItemClick");
					// setText fires afterTextChanged, which shows the autocomplete panel and
					// queries again. changeSetPoiMode runs after it and hides that panel in favor
					// of the results, so this order must stay.
					etSearch.setText(parent.getItemAtPosition(position).toString());
					// Puts the cursor after the inserted suggestion.
					etSearch.setSelection(etSearch.length());
					TmapHelper.getInstance().findAllPoi(etSearch.getText().toString());
					changeSetPoiMode();
				}
			});

			lvPoi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					GalteVikLog.d( "lvPoi onItemClick");
					TMapPOIItem tPoiitem = (TMapPOIItem)parent.getItemAtPosition(position);
					// Only hands the tapped result to TmapHelper; the screen stays open until
					// btnSetPoi or MSG_END_SETPOI confirms.
					TmapHelper.getInstance().setSearchTmapPOIItem(tPoiitem);
				}
			});

			lvRecentStart.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					GalteVikLog.d( "lvRecentStart onItemClick");
					// Passes the whole recent start list with the tapped index, so TmapHelper can
					// show it as a result list with that entry selected.
					TmapHelper.getInstance().setPoiListView(DataMgr.getInstance().getStart(), position);
					changeSetPoiMode();
				}
			});

			lvRecentArrive.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					GalteVikLog.d( "lvRecentArrive onItemClick");
					TmapHelper.getInstance().setPoiListView(DataMgr.getInstance().getArrive(), position);
					changeSetPoiMode();
				}
			});

			// Returns false so the touch still reaches the list's own scrolling and click
			// handling.
			lvRecentStart.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideKeyboard();
					return false;
				}
			});

			lvRecentArrive.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideKeyboard();
					return false;
				}
			});

			lvAutoComplete.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideKeyboard();
					return false;
				}
			});
		}
	}

	public void hideKeyboard() {

		// Hides the soft keyboard attached to the search field's window. It is skipped if the
		// input service is unavailable.
		InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if( inputMethodManager != null )
			inputMethodManager.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
	}
	
	/**
	 * Switches to the result panel. In start mode it shows the current-point button and the start
	 * map marker. In arrival mode it hides that button and shows the arrival marker. It also sets
	 * the confirm button's label and color.
	 */
	public void changeSetPoiMode() {

		llRecentStart.setVisibility(View.INVISIBLE);
		llRecentArrive.setVisibility(View.INVISIBLE);
		llAutoComplete.setVisibility(View.INVISIBLE);
		llPoi.setVisibility(View.VISIBLE);

		if( DataMgr.MODE_START == DataMgr.getInstance().getModeType() ) {
			btnCurPointSearch.setVisibility(View.VISIBLE);
			ivStartmap.setVisibility(View.VISIBLE);
			ivArrivemap.setVisibility(View.INVISIBLE);
			btnSetPoi.setText("출발지로 설정하기");
			btnSetPoi.setBackgroundColor(getResources().getColor(R.color.navicallorange));
		}
		else {
			btnCurPointSearch.setVisibility(View.INVISIBLE);
			ivStartmap.setVisibility(View.INVISIBLE);
			ivArrivemap.setVisibility(View.VISIBLE);
			btnSetPoi.setText("도착지로 설정하기");
			btnSetPoi.setBackgroundColor(getResources().getColor(R.color.bluegreen));
		}

		hideKeyboard();
	}
	
	/**
	 * Before using the current location there are two checks. If the app's location permission
	 * flag is off, a dialog offers the app settings. If the device's location service is off, a
	 * dialog offers the location settings. Confirming either dialog posts its message to
	 * searchHandler. btnCurPos applies the location in MODE_MAIN and closes; btnCurPointSearch
	 * applies it in the current mode and keeps the screen open.
	 */
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnCurPointSearch:
		case R.id.btnCurPos:
			if( !DataMgr.getInstance().isUseGps() ) {
				AlertGalteVikDialog alertGalteVikDialog = new AlertGalteVikDialog(SearchPoiActivity.this, searchHandler, GalteVikDefine.MSG_RUN_APPLICATIONSETTING,
						"위치 서비스 사용권한을 켜주세요", "켜기", "취소");
				alertGalteVikDialog.show();
			} else if( !HardwareMgr.isGpsEnable(this) ) {
				AlertGalteVikDialog alertGalteVikDialog = new AlertGalteVikDialog(SearchPoiActivity.this, searchHandler, GalteVikDefine.MSG_RUN_LOCATIONSETTING,
						"위치 서비스를 켜주세요", "켜기", "취소");
				alertGalteVikDialog.show();				
			} else {
				if( R.id.btnCurPos == v.getId() ) {
					TmapHelper.getInstance().applyLocation(DataMgr.MODE_MAIN);
					finish();
				} else
					TmapHelper.getInstance().applyLocation(DataMgr.getInstance().getModeType());
			}
			break;
		case R.id.btnSetPoi:
			TmapHelper.getInstance().setMainTmapPOIItem();
			finish();
			break;
		// Editing starts only while loadRecent has the button activated, meaning the recent list
		// is not empty. The result comes back to onActivityResult, which reloads the list.
		case R.id.btnEditRecentStart:
			if( true == btnEditRecentStart.isActivated() ) {
				Intent intent = new Intent(this, RecentpoiRemoveActivity.class);
				startActivityForResult(intent, GalteVikDefine.ACTIVITY_REQUESTCODE_RECENTPOIREMOVE);
			}
			break;
		case R.id.btnEditRecentArrive:
			if( true == btnEditRecentArrive.isActivated() ) {
				Intent intent = new Intent(this, RecentpoiRemoveActivity.class);
				startActivityForResult(intent, GalteVikDefine.ACTIVITY_REQUESTCODE_RECENTPOIREMOVE);
			}
			break;
		}
	}

	/**
	 * Handles three message ids. MSG_END_SETPOI confirms the point and closes, like btnSetPoi. The
	 * other two open system settings under a request code, but onActivityResult takes no action
	 * for those codes.
	 */
	private Handler searchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if( msg.what == GalteVikDefine.MSG_END_SETPOI ) {
				TmapHelper.getInstance().setMainTmapPOIItem();
				finish();
			}
			else if( msg.what == GalteVikDefine.MSG_RUN_LOCATIONSETTING ) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivityForResult(intent, GalteVikDefine.ACTIVITY_REQUESTCODE_LOCATIONSETTING);
			} else if( msg.what == GalteVikDefine.MSG_RUN_APPLICATIONSETTING ) {
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
				startActivityForResult(intent, GalteVikDefine.ACTIVITY_REQUESTCODE_APPLICATIONSETTING);
			}
		}
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);
		// Only a return from the remove screen reloads, so deletions made there show up in the
		// recent list.
		if( requestCode == GalteVikDefine.ACTIVITY_REQUESTCODE_RECENTPOIREMOVE )
			loadRecent();
	}
	
	/**
	 * Reloads the recent list for the mode from DataMgr and sets a new adapter. The edit button is
	 * activated only for a non-empty list. For example, with zero entries it stays inactive, and
	 * onClick ignores it.
	 */
	public void loadRecent() {
		if ( DataMgr.MODE_START == DataMgr.getInstance().getModeType() ) {
			DataMgr.getInstance().loadStart();
			TmapPoiAdapter adapter = new TmapPoiAdapter(DataMgr.getInstance().getStart());
			lvRecentStart.setAdapter(adapter);

			if( adapter.getCount() > 0 )
				btnEditRecentStart.setActivated(true);
			else
				btnEditRecentStart.setActivated(false);
		} else {
			DataMgr.getInstance().loadArrive();
			TmapPoiAdapter adapter = new TmapPoiAdapter(DataMgr.getInstance().getArrive());
			lvRecentArrive.setAdapter(adapter);

			if( adapter.getCount() > 0 )
				btnEditRecentArrive.setActivated(true);
			else
				btnEditRecentArrive.setActivated(false);
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		GalteVikLog.d("SearchPoiActivity onDestroy");

		// Deletes the map view and undoes the handler and view registrations made in onCreate.
		TmapHelper.getInstance().deleteTmapPoi();

		DataMgr.getInstance().setSearchHandler(null);
		TmapHelper.getInstance().setSearchView(null, null, null);
	}
}
