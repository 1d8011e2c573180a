package com.pelmeren.securemotesmartapp.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.adapter.AddDeviceGroupAdaper;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.model.DevKitModel;

import java.util.ArrayList;
import java.util.List;

/**
 * @file AddDeviceGroup.java
 * @brief This class used to add devices to creating group.
 */
public class AddDeviceGroup extends Activity implements View.OnClickListener, AddDeviceGroupAdaper.SelectAllListner {
    /**
     * List view showing the devices that can be added in group.
     */
    private ListView dListView;
    /**
     * List of devices to be added in group.
     */
    private ArrayList<DevKitModel> devicelist;
    /**
     * Text view to back to existed screen.
     */
    private TextView txtBack;
    /**
     * Text view to save selected devices in group.
     */
    private TextView txtSave;
    /**
     * Text view to select all device and unselect all devices.
     */
    private TextView txtSelectAll;
    /**
     * Instance for List adapter for list of device.
     */
    private AddDeviceGroupAdaper listAdater;
    /**
     * Instance for application.
     */
    private SecuRemoteSmartApp appStorage;
    /**
     * Boolean to select all device and unselect all device.
     */
    private boolean isSelectAll = false;
    /**
     * Boolean to check for manage group screen.
     */
    private boolean isManageGroup = false;
    /**
     * ArrayList of dev kit serial numbers.
     */
    public ArrayList<String> indexList;
    /**
     * String to store group name.
     */
    private String grouName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_add_device_group);
        // Leaving by back reports no change. Only the done action replaces the result with
        // RESULT_OK.
        setResult(RESULT_CANCELED);
        initialization();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        appStorage.SRAppActive();
    }

    /**
     * This method is used to initialize all the resources , variables ,objects.
     *
     * @return Nothing.
     */
    private void initialization() {
        appStorage = (SecuRemoteSmartApp) getApplicationContext();
        indexList = new ArrayList<String>();
        // In manage-group mode select-all starts on. loadDeviceList turns it off as soon as one
        // listed device is not already in the group, so it stays on only when every listed device
        // is a member.
        isManageGroup = isSelectAll = getIntent().getBooleanExtra("ismanagegroup", false);
        // Without this extra the group name stays the empty string.
        if (getIntent().getExtras() != null && getIntent().getStringExtra("groupname") != null) {
            grouName = getIntent().getStringExtra("groupname");
        }
        TextView txtTitle = (TextView) findViewById(R.id.title_bar_header);
        txtTitle.setText(getString(R.string.smart_group_add_device));
        txtSelectAll = (TextView) findViewById(R.id.groupdevicelistscreen_selectall);
        txtSave = (TextView) findViewById(R.id.title_bar_help);
        txtSave.setText(getString(R.string.smart_done));
        txtBack = (TextView) findViewById(R.id.title_bar_back);
        txtBack.setText(getString(R.string.smart_back));
        dListView = (ListView) findViewById(R.id.device_list);
        listAdater = new AddDeviceGroupAdaper(AddDeviceGroup.this);
        loadDeviceList();
        // This must come after loadDeviceList, which may have cleared isSelectAll.
        if (isSelectAll) {
            txtSelectAll.setBackgroundResource(R.drawable.group_selected);
        }
        listAdater.setDeviceListData(devicelist);
        dListView.setAdapter(listAdater);
        listAdater.notifyDataSetChanged();
    }

    /**
     * This method is used to set click listeners on the save, back and select all views.
     *
     * @return Nothing.
     */
    private void setListener() {
        txtSave.setOnClickListener(AddDeviceGroup.this);
        txtBack.setOnClickListener(AddDeviceGroup.this);
        txtSelectAll.setOnClickListener(AddDeviceGroup.this);
    }

    /**
     * This method used to load added and not added device in the adapter for display in the list.
     *
     * @return Nothing.
     */
    private void loadDeviceList() {
        // The list is reused and emptied so the method can run again without duplicating rows.
        if (devicelist == null) {
            devicelist = new ArrayList<DevKitModel>();
        } else if (devicelist != null && devicelist.size() > 0) {
            devicelist.clear();
        }
        ArrayList<String> totalDevicesInGroup = new ArrayList<String>();
        // Existing members are read only in manage-group mode. Otherwise every device starts
        // unselected.
        if (isManageGroup && grouName !=null) {
            totalDevicesInGroup = appStorage.getDbhelper().getTotalDeviceInGroup(grouName);
        }

        List<String> existlist = appStorage.getDbhelper().existSRDevicesList(true);
        if (existlist != null && existlist.size() > 0) {
            for (String number : existlist) {
                // Rows with an empty serial or no alias are skipped, so they never reach
                // devicelist or indexList.
                if (number != null && number.length() > 0) {
                    String alias = appStorage.getDbhelper().getAliasName(number);
                    if (alias != null && alias.length() > 0) {
                        DevKitModel model = new DevKitModel();
                        if (totalDevicesInGroup != null && totalDevicesInGroup.size() > 0
                                && totalDevicesInGroup.contains(number)) {
                            model.setVisible(true);
                        } else {
                            isSelectAll = false;
                            model.setVisible(false);
                        }
                        // Only serials already in the group are recorded, so indexList starts
                        // with one entry per selected row.
                        if(indexList!=null&&!indexList.contains(number)&&totalDevicesInGroup != null
                                && totalDevicesInGroup.contains(number))
                        {
                            indexList.add(number);
                        }
                        model.setSerailNumber(number);
                        model.setName(alias);
                        devicelist.add(model);
                    }
                }
            }
        }

    }

    /**
     * This method is used to select all device or unselect all device.
     *
     * @return Nothing.
     */

    private void selectDiselectDevice() {
        // The same model objects are reused and only the wrapping list is replaced. The old list
        // is cleared after the copy, then the adapter is handed the new one.
        ArrayList<DevKitModel> devicelisttemp = new ArrayList<DevKitModel>();
        if (indexList != null) {
            indexList.clear();
        }
        for (DevKitModel model : devicelist) {
            if (isSelectAll && indexList != null) {
                indexList.add(model.getSerailNumber());
            }
            // This applies the current flag to every row, so onClick must set isSelectAll before
            // calling this method.
            model.setVisible(isSelectAll);
            devicelisttemp.add(model);
        }
        devicelist.clear();
        devicelist = devicelisttemp;
        listAdater.setDeviceListData(devicelist);
        dListView.setAdapter(listAdater);
        listAdater.notifyDataSetChanged();
    }

    /**
     * On click action for various views.
     *
     * @param v
     *            Instance of views.
     * @return Nothing.
     */

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.groupdevicelistscreen_selectall:
                if (isSelectAll) {
                    isSelectAll = false;
                    txtSelectAll.setBackgroundResource(R.drawable.group_select);
                    selectDiselectDevice();
                } else {
                    isSelectAll = true;
                    txtSelectAll.setBackgroundResource(R.drawable.group_selected);
                    selectDiselectDevice();
                }
                break;
            case R.id.title_bar_back:
                onBackPressed();
                break;
            case R.id.title_bar_help:
                Intent intent = new Intent();
                ArrayList<DevKitModel> devicesInGroup = listAdater.getDeviceListData();
                if (devicesInGroup != null && devicesInGroup.size() > 0) {
                    ArrayList<DevKitModel> tempList = new ArrayList<DevKitModel>();
                    for (DevKitModel model : devicesInGroup) {
                        // Only devices the database still reports as found are passed on. If none
                        // remain, nothing is inserted.
                        if (appStorage.getDbhelper().checkIsDeviceFound(model.getSerailNumber())) {
                            tempList.add(model);
                        }
                    }
                    if (tempList != null && tempList.size() > 0) {
                        appStorage.getDbhelper().insertSelectedDevicesInGroup(grouName, tempList);
                    }
                }
                int type = 0;
                // In manage-group mode the group name is returned to the caller. Otherwise the
                // group record is written here with type 0.
                if (isManageGroup) {
                    intent.putExtra("groupname", grouName);
                } else {
                    appStorage.getDbhelper().inserUpdateDeleteGroup(false, true, grouName,
                            null , type);
                }
                // Both modes finish with RESULT_OK and this flag, so the caller refreshes its
                // list.
                intent.putExtra("updatelist", true);
                setResult(RESULT_OK, intent);
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * This method is used to check dev kit device are selected or not.
     * @param isAllSeleted boolean true or false for select or unselect item.
     * @param serailNUmber String serial namber of the devkit.
     * @return  Nothing.
     */
    @Override
    public void isAllSelected(boolean isAllSeleted, String serailNUmber) {
        if (isAllSeleted) {
            if (indexList != null && !indexList.contains(serailNUmber)) {
                indexList.add(serailNUmber);
            }
        } else {
            if (indexList != null && indexList.contains(serailNUmber)) {
                indexList.remove(serailNUmber);
            }
        }
        // Select-all is shown as on only when indexList holds as many serials as the adapter has
        // rows. Only the counts are compared, not which serials. For example, 3 of 3 turns it on,
        // and removing one gives 2 of 3, which turns it off.
        if (indexList != null && listAdater.getDeviceListData() != null) {
            if (listAdater.getDeviceListData().size() == indexList.size()) {
                isSelectAll = true;
                txtSelectAll.setBackgroundResource(R.drawable.group_selected);
            } else {
                isSelectAll = false;
                txtSelectAll.setBackgroundResource(R.drawable.group_select);
            }
        } else {
            isSelectAll = false;
            txtSelectAll.setBackgroundResource(R.drawable.group_select);
        }
    }
}
