/*
 * Shows a pickable list of camera types or camera models, depending on the "Type" extra ("Type" or
 * "Model") and, for models, the "Which" extra. onCreate reads the extras and builds the header
 * with initComponent. It then builds the rows with getTxPowerModeList and pre-selects the row
 * whose index is stored as a decimal string in SecuRemoteSmart.cameraType or cameraModel. Pressing
 * Save writes the adapter's current position back into that same static field and returns
 * RESULT_OK with the "isallowchanges" flag. Leaving any other way keeps RESULT_CANCELED.
 */
package com.pelmeren.securemotesmartapp.main;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.adapter.TxPowerValueAdapter;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.model.DevKitModel;

import java.util.ArrayList;

public class HelpCameraSettingsActivity extends BaseActivity implements View.OnClickListener {
	
	private ListView txPowerList;
	private SecuRemoteSmartApp appStorage;
	private TxPowerValueAdapter txPowerValueAdapter;
	public boolean allowChanges = false; 
	private ArrayList<DevKitModel> arrayList;
	
	private TextView txtDone;
	
	private String type = "";
	private int whichType = 0;
	
	/**
	 * Builds fresh rows on each call. "Type" yields two rows, and "Model" yields two rows for
	 * whichType 0 or four for whichType 1. Any other combination yields an empty list, which
	 * onCreate treats as nothing to show. A new DevKitModel is made before each add, because
	 * reusing addDT would put the same object in the list twice.
	 */
	private ArrayList<DevKitModel> getTxPowerModeList(String types) {
		ArrayList<DevKitModel> arrayListLocal = new ArrayList<DevKitModel>();
		
		DevKitModel addDT = new DevKitModel();
		
		if(types.equals("Type")){
			addDT.setName("Foscam"); 
			arrayListLocal.add(addDT); 
			
			addDT = new DevKitModel();
			addDT.setName("Dlink");  
			arrayListLocal.add(addDT);
		}else if(types.equals("Model")){
			
			if(whichType == 0){
				addDT.setName("FI8910W"); 
				arrayListLocal.add(addDT); 
				
				addDT = new DevKitModel();
				addDT.setName("FI8918W");  
				arrayListLocal.add(addDT);
				
			}else if(whichType == 1){
				addDT.setName("DCS-930L"); 
				arrayListLocal.add(addDT); 
				
				addDT = new DevKitModel();
				addDT.setName("DCS-933L");   
				arrayListLocal.add(addDT);
				
				addDT = new DevKitModel();
				addDT.setName("DCS-942L");   
				arrayListLocal.add(addDT);
				
				addDT = new DevKitModel();
				addDT.setName("DCS-2132L");   
				arrayListLocal.add(addDT);
			}
		}
		
		return arrayListLocal;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.txpower_value_settings);
		// Sets cancel as the default result, so only the Save branch in onClick can report
		// RESULT_OK.
		setResult(RESULT_CANCELED);
		
		appStorage = (SecuRemoteSmartApp) getApplicationContext();
		if (getIntent().getExtras() != null) {
			type = getIntent().getStringExtra("Type");
			whichType = getIntent().getIntExtra("Which", 0);
		}
		
		// Must run after the extras are read, because initComponent chooses the header text from
		// type. It must also run before toggleSave, which uses txtDone.
		initComponent();
		arrayList = getTxPowerModeList(type);
		
		if(arrayList != null && arrayList.size() > 0){
			
			txPowerValueAdapter = new TxPowerValueAdapter(this);
			if(type.equals("Type")){
				// cameraType holds a row index as a decimal string, for example "1" pre-selects
				// the second row. It must parse as an int or onCreate throws. The previous
				// position is set too, so the adapter starts with both positions on the same row.
				int pos = Integer.parseInt(SecuRemoteSmart.cameraType);
				txPowerValueAdapter.setCurrentPosition(Integer.parseInt(SecuRemoteSmart.cameraType));
				txPowerValueAdapter.setPreviousPosition(pos);
				
			}else if(type.equals("Model")){
				
				if(whichType == 0){
					// The whichType 0 list has only rows 0 and 1, so a stored index above 1 falls
					// back to row 0. For example, "3" left over from the four-row list selects row
					// 0. The whichType 1 list uses the stored index as it is.
					if(Integer.parseInt(SecuRemoteSmart.cameraModel) > 1){
						txPowerValueAdapter.setCurrentPosition(0);
						txPowerValueAdapter.setPreviousPosition(0);
					}else{
						int pos = Integer.parseInt(SecuRemoteSmart.cameraModel);
						txPowerValueAdapter.setCurrentPosition(Integer.parseInt(SecuRemoteSmart.cameraModel));
						txPowerValueAdapter.setPreviousPosition(pos);
					}
				}else if(whichType == 1){
					
					int pos = Integer.parseInt(SecuRemoteSmart.cameraModel);
					txPowerValueAdapter.setCurrentPosition(Integer.parseInt(SecuRemoteSmart.cameraModel));
					txPowerValueAdapter.setPreviousPosition(pos);
				}
			}
			
			txPowerValueAdapter.setArrayList(arrayList);
			txPowerList.setAdapter(txPowerValueAdapter);
			txPowerValueAdapter.notifyDataSetChanged();
		}
		
		// Save starts disabled with allowChanges false; only a toggleSave(true) call enables it.
		toggleSave(false);
	}
	
	private void initComponent() {
		
		TextView txtBack = (TextView) findViewById(R.id.txtBack);
		txtBack.setText(getString(R.string.smart_back));
		txtBack.setOnClickListener(this);
		
		TextView txtHeader = (TextView) findViewById(R.id.txtHeaderTitle);
		if(type.equals("Type")){
			txtHeader.setText(getString(R.string.smart_help_camera_type));
		}else if(type.equals("Model")){
			txtHeader.setText(getString(R.string.smart_help_camera_model));
		}
		
		txtDone = (TextView) findViewById(R.id.txtDone);
		txtDone.setText(getString(R.string.smart_save));
		txtDone.setOnClickListener(this);
		
		txPowerList = (ListView) findViewById(R.id.txPowerList); 
		TextView txtInfos = (TextView) findViewById(R.id.txtInfos);
		txtInfos.setText("");
	}
	
	/**
	 * This method is used to toggle the saved button.
	 */
	public void toggleSave(boolean visible) {
		// The visible flag drives three things together: allowChanges (later returned as
		// "isallowchanges"), whether Save is clickable, and its text colour.
		if(visible){
			allowChanges = true;
			txtDone.setEnabled(true);
			txtDone.setTextColor(getResources().getColor(R.color.lightgray));
		}else{
			allowChanges = false; 
			txtDone.setEnabled(false);
			txtDone.setTextColor(getResources().getColor(R.color.colorNewDark));
		}
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		appStorage.SRAppActive(); 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.txtBack:{
				onBackPressed();
				break;
			}	
			case R.id.txtDone:{
				
				Intent intent = new Intent();
				if(arrayList != null && arrayList.size() > 0){
					// Stores the chosen row as a decimal string, for example position 2 becomes
					// "2". The same field pre-selects the row the next time this screen opens.
					int pos = txPowerValueAdapter.getCurrentPosition();
					if(type.equals("Type")){
						SecuRemoteSmart.cameraType = String.valueOf(pos);
					}else if(type.equals("Model")){
						SecuRemoteSmart.cameraModel = String.valueOf(pos);
					}
				}
				
				// The flag is returned even when the list was empty and no static field was
				// written.
				intent.putExtra("isallowchanges", allowChanges);
				setResult(RESULT_OK,intent);
				finish();
				
				break;
			}
			default:
				break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Below ECLAIR the back key is routed to onBackPressed here. From ECLAIR on, the
		// superclass key handling reaches onBackPressed itself.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		// Finishes without setting a result, so the RESULT_CANCELED from onCreate stands and the
		// static camera fields stay unchanged.
		finish();
	}
}
