/*
 * Backs an expandable list of devices grouped by type. It keeps two lists: deviceType is what the
 * view shows, and tempDeviceType keeps the full set so that filterData can rebuild deviceType from
 * it. Each child row is a swipe layout whose hidden delete, edit and hide buttons, plus an
 * optional firmware badge, report back to the owning SRDeviceListActivity. They do this through
 * small listener classes that capture group and child positions. Those listeners look the device
 * up in deviceType only at click time, so the positions refer to whatever the current filtered
 * list holds. Group headers carry a toggle that drives the activity's expandGroup and
 * collapseGroup.
 */
package com.pelmeren.securemotesmartapp.adapter;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.activity.SRDeviceListActivity;
import com.pelmeren.securemotesmartapp.common.BadgeView;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.listeners.CustomeSwipeListener;
import com.pelmeren.securemotesmartapp.model.DeviceListModel;
import com.pelmeren.securemotesmartapp.model.DeviceTypeOperable;
import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.List;

public class SRDeviceListAdapter extends BaseExpandableListAdapter
{
    /**
     * Activity used for inflating layouts, as the BadgeView context, and as the target of every
     * tap callback.
     */
    private SRDeviceListActivity mCotext;
    /**
     * Both lists hold the same DeviceTypeOperable references, but each is its own ArrayList.
     * Clearing deviceType during filtering therefore leaves tempDeviceType, and the caller's list,
     * intact.
     */
    private ArrayList<DeviceTypeOperable> deviceType, tempDeviceType;

    public SRDeviceListAdapter() {
    }

    public SRDeviceListAdapter(SRDeviceListActivity mContext,
            ArrayList<DeviceTypeOperable> dataArray) {
        this.mCotext = mContext;
        // Copies into two separate lists so that filterData can clear and refill deviceType and
        // still restore the full set from tempDeviceType.
        deviceType = new ArrayList<DeviceTypeOperable>();
        deviceType.addAll(dataArray);
        tempDeviceType = new ArrayList<DeviceTypeOperable>();
        tempDeviceType.addAll(dataArray);


    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, so every view below must be fully reset on each bind to
        // avoid showing the previous device's state.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) mCotext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.adapter_srdevice_child,
                    null);
        }
        // The swipe reveals bottom_wrapper from the left edge in LayDown mode, which places the
        // action buttons under the row.
        SwipeLayout swipeLayout = (SwipeLayout) convertView
                .findViewById(R.id.swipe_view);
        swipeLayout
                .setShowMode(SwipeLayout.ShowMode.LayDown);
        swipeLayout.addDrag(
                SwipeLayout.DragEdge.Left,
                convertView
                        .findViewById(R.id.bottom_wrapper));
        swipeLayout.addSwipeListener(new CustomeSwipeListener(groupPosition,
                childPosition));

        // The child comes from the possibly filtered deviceType, so positions match the rows the
        // list view is showing.
        DeviceListModel device = deviceType.get(groupPosition)
                .getDeviceList().get(childPosition);

        TextView txtListChild = (TextView) convertView
                .findViewById(R.id.devicelist_txt_name);
        txtListChild.setText(device.getLogicalName());

        ImageView imgIcon = (ImageView) convertView
                .findViewById(R.id.devicelist_img_device);
        // Utils.getDeviceType turns the serial into an int, which setDeviceTypeImage maps to an
        // icon.
        setDeviceTypeImage(Utils.getDeviceType(device.getSerialNo()), imgIcon);

        // Fresh listeners are attached on every bind because a recycled row may now show a
        // different group and child position.
        convertView.findViewById(R.id.devicelist_btn_delete)
                .setOnClickListener(
                        new CustomeOnClickDelete(groupPosition, childPosition,
                                swipeLayout));

        convertView.findViewById(R.id.devicelist_btn_edit).setOnClickListener(
                new CustomeOnClickEdit(groupPosition, childPosition,
                        swipeLayout));
        convertView.findViewById(R.id.devicelist_btn_hide).setOnClickListener(
                new CustomeOnClickHide(groupPosition, childPosition,
                        swipeLayout));

        LinearLayout llBagge = (LinearLayout) convertView.findViewById(R.id.llbadge);

        ImageView imgStatus = (ImageView) convertView.findViewById(R.id.devicelist_img_status);
        // When Messages reports this serial as a connected/disconnected-style device, the status
        // icon is hidden entirely. Otherwise setStatusImage picks it.
        if (Messages.isConnectedDisconnectedStatus(device.getSerialNo())){
        imgStatus.setVisibility(View.GONE);
        }else
        {
            imgStatus.setVisibility(View.VISIBLE);
            setStatusImage(device, imgStatus);
        }

        ImageView imgDummy = (ImageView) convertView.findViewById(R.id.imgDummy);
        // A new BadgeView anchored to imgDummy is created on every bind, whether or not it ends up
        // shown.
        BadgeView badge = new BadgeView(mCotext, imgDummy);

        // Any positive firmware badge count shows a fixed "!" rather than the number. A count of 0
        // or less hides the whole badge container.
        if (device.getFirmBadgeCount() > 0)
        {
            llBagge.setVisibility(View.VISIBLE);

            badge.setText("!");
            // centered on the anchor view
            badge.setBadgePosition(5);
            badge.setHeight(64);
            badge.setWidth(64);
            badge.setGravity(Gravity.CENTER);
            badge.show();

            // Tapping the badge hands the current device to the activity's onTapBadge.
            badge.setOnClickListener(new CustomeOnClickBadge(groupPosition, childPosition));

        } else
        {
            llBagge.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) mCotext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(
                    R.layout.adapter_srdevice_header, null);
        }
        DeviceTypeOperable type = deviceType.get(groupPosition);

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.devicelistscreen_header);
        lblListHeader.setText(type.getGroupName());

        ToggleButton toggleButton = (ToggleButton) convertView
                .findViewById(R.id.tgl_expanded);
        // A group with no devices gets a dimmed (alpha 0.2) and disabled toggle, so it cannot be
        // expanded.
        if (type.getDeviceList().size() > 0) {
            toggleButton.setAlpha(1f);
            toggleButton.setEnabled(true);
        } else {
            toggleButton.setAlpha(0.2f);
            toggleButton.setEnabled(false);
        }
         // The listener is detached before setChecked so that syncing the toggle to isExpanded
         // does not fire expandGroup/collapseGroup. It is then re-attached with this row's group
         // position.
         toggleButton.setOnCheckedChangeListener(null);
         toggleButton.setChecked(isExpanded);
        toggleButton
                .setOnCheckedChangeListener(
                        new CustomeToggleCheckListener(groupPosition));
        return convertView;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are just positions. They shift whenever filterData changes the list, which is why
        // hasStableIds returns false.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return deviceType.get(groupPosition).getDeviceList().size();
    }

    @Override
    public DeviceTypeOperable getGroup(int groupPosition) {
        return deviceType.get(groupPosition);
    }

    @Override
    public DeviceListModel getChild(int groupPosition, int childPosition) {
        return deviceType.get(groupPosition).getDeviceList().get(childPosition);
    }

    @Override
    public int getGroupCount() {
        return deviceType.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /*
     * This is the function which decides the status for device based on all
     * possible combinations
     */
    private void setStatusImage(DeviceListModel deviceListModel, ImageView imgStatus) {
        // When not rotating, any image and animation left over from a recycled row are cleared
        // first. Status 0 and 3 map to fixed icons, and 1 and 2 depend on the serial prefix. Any
        // other status leaves the icon blank.
        if (!deviceListModel.isRotating()) {
            imgStatus.setImageResource(0);
            imgStatus.setAnimation(null);

            if (deviceListModel.getStatus() == 0) {
                imgStatus.setImageResource(R.drawable.status_known_round);

            } else if (deviceListModel.getStatus() == 1) {

                // Prefixes are tested on the trimmed serial, in this order: garage opener icons
                // first, then DEVKIT/PAD/SRS-01/SRL-01, then switch/plug icons, then a lock icon
                // as the fallback. For example, status 1 with "SRP-01..." gives status_switch_off.
                if (deviceListModel.getSerialNo().trim().startsWith("SRB-44") ||
                        deviceListModel.getSerialNo().trim().startsWith("SRG-01")) {
                    imgStatus.setImageResource(R.drawable.gdo_status_open);

                }
                else if(deviceListModel.getSerialNo().trim().startsWith("DEVKIT") ||
		        deviceListModel.getSerialNo().trim().startsWith("PAD")  ||
		        deviceListModel.getSerialNo().trim().startsWith("SRS-01")
                || deviceListModel.getSerialNo().trim().startsWith("SRL-01"))
                {
                    imgStatus.setImageResource(R.drawable.status_connected);
                }
                else if(deviceListModel.getSerialNo().trim().startsWith("SRS-00") ||
		       deviceListModel.getSerialNo().trim().startsWith("SRP-00")||
		       deviceListModel.getSerialNo().trim().startsWith("SRP-01"))
                {
                    imgStatus.setImageResource(R.drawable.status_switch_off);
                }
                else {
                    imgStatus.setImageResource(R.drawable.home_door_unlocked);
                }

            } else if (deviceListModel.getStatus() == 2) {

                // Mirrors the status 1 branch with the opposite icons. For example, status 2 with
                // "SRS-00..." gives status_switch_on, and an unmatched serial gives
                // home_door_locked.
                if (deviceListModel.getSerialNo().trim().startsWith("SRB-44") ||
                        deviceListModel.getSerialNo().trim().startsWith("SRG-01")) {
                    imgStatus.setImageResource(R.drawable.gdo_status_close);
                }  else if(deviceListModel.getSerialNo().trim().startsWith("DEVKIT") ||
		        deviceListModel.getSerialNo().trim().startsWith("PAD")  ||
		        deviceListModel.getSerialNo().trim().startsWith("SRS-01")
		        || deviceListModel.getSerialNo().trim().startsWith("SRL-01"))
                {
                    imgStatus.setImageResource(R.drawable.status_connected);
                }
                else if(deviceListModel.getSerialNo().trim().startsWith("SRS-00") ||
		       deviceListModel.getSerialNo().trim().startsWith("SRP-00")||
		       deviceListModel.getSerialNo().trim().startsWith("SRP-01"))
                {
                    imgStatus.setImageResource(R.drawable.status_switch_on);
                }
                else {
                    imgStatus.setImageResource(R.drawable.home_door_locked);
                }
            } else if (deviceListModel.getStatus() == 3) {
                imgStatus.setImageResource(R.drawable.status_na);
            }
        } else {
            // The rotating state shows the operating icon spinning a full turn about its centre
            // every 1000 ms, repeating with no end.
            imgStatus.setImageResource(0);
            imgStatus.setImageResource(R.drawable.operating_animation_android_11);
            RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setDuration(1000);

            /*
			 * The devices listed here never show the rotating animation icon
			 */
            if (!(deviceListModel.getSerialNo().startsWith("SRB-33"))
                    && !(deviceListModel.getSerialNo().startsWith("SRD-01"))
                    && !(deviceListModel.getSerialNo().startsWith("SRE-01"))
                    && !(deviceListModel.getSerialNo().startsWith("SRE-02"))
                    && !(deviceListModel.getSerialNo().startsWith("DEVKIT"))
                    && !(deviceListModel.getSerialNo().trim().startsWith("SRS-01"))
                    && !(deviceListModel.getSerialNo().trim().startsWith("SRL-01"))
                    && !(deviceListModel.getSerialNo().trim().startsWith("PAD"))
                    && !(deviceListModel.getSerialNo().startsWith("PDQ-00"))
                    ) {
                // Only the SRS-01, SRL-01 and PAD checks above trim the serial. The other prefixes
                // are compared against the raw string.
                imgStatus.setAnimation(rotateAnimation);
                imgStatus.startAnimation(rotateAnimation);
            } else {
                // Devices in the excluded list end up with no icon at all while rotating, because
                // the operating image set above is cleared here.
                imgStatus.setImageResource(0);
                imgStatus.setAnimation(null);
            }
        }
    }

    /**
     * Caches the row's four views and stores itself as the row's tag.
     */
    class ViewHolder {
        TextView txtDeviceName;
        ImageView imgDevice, imgStatus, imgArrow;

        public ViewHolder(View rowView) {
            txtDeviceName = (TextView) rowView.findViewById(R.id.devicelist_txt_name);
            imgDevice = (ImageView) rowView.findViewById(R.id.devicelist_img_device);
            imgStatus = (ImageView) rowView.findViewById(R.id.devicelist_img_status);
            imgArrow = (ImageView) rowView.findViewById(R.id.devicelist_img_arrow);
            rowView.setTag(this);
        }
    }


    /**
     * Maps the int from Utils.getDeviceType to an icon: 1 is a bridge, 2 a garage opener, 3 the re
     * icon. Any other value, such as 0 or 7, falls back to doorlock.
     */
    private void setDeviceTypeImage(int DeviceType, ImageView imgStatus) {

        switch (DeviceType) {
            case 1:
                // bridge
                imgStatus.setImageResource(R.drawable.ic_sr_bridge);
                break;
            case 2:
                imgStatus.setImageResource(R.drawable.ic_sr_gdo);
                break;
            case 3:
                imgStatus.setImageResource(R.drawable.ic_sr_re);
                break;
            default:
                imgStatus.setImageResource(R.drawable.doorlock);
                break;
        }
    }


    class CustomeOnClickDelete implements View.OnClickListener {

        private int groupPosition = 0, childPosition = 0;
        private SwipeLayout swipeLayout;

        CustomeOnClickDelete(int groupPosition, int childPosition, SwipeLayout swipeLayout) {
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
            this.swipeLayout = swipeLayout;
        }

        @Override
        public void onClick(View v) {
            // The swipe is closed before calling the activity so the row does not stay open after
            // the action.
            swipeLayout.close();
            // The item is read at click time rather than captured. It is whatever now sits at
            // these positions in deviceType.
            DeviceListModel item = deviceType.get(groupPosition)
                    .getDeviceList().get(childPosition);
            mCotext.onTapDelete(item);
        }
    }

    class CustomeOnClickEdit implements View.OnClickListener {

        private int groupPosition = 0, childPosition = 0;
        private SwipeLayout swipeLayout;

        CustomeOnClickEdit(int groupPosition, int childPosition, SwipeLayout swipeLayout) {
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
            this.swipeLayout = swipeLayout;
        }

        @Override
        public void onClick(View v) {
            swipeLayout.close();
            DeviceListModel item = deviceType.get(groupPosition)
                    .getDeviceList().get(childPosition);

            mCotext.onTapEdit(item);
        }
    }

    class CustomeOnClickHide implements View.OnClickListener {

        private int groupPosition = 0, childPosition = 0;
        private SwipeLayout swipeLayout;

        CustomeOnClickHide(int groupPosition, int childPosition, SwipeLayout swipeLayout) {
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
            this.swipeLayout = swipeLayout;
        }

        @Override
        public void onClick(View v) {
            swipeLayout.close();
            DeviceListModel item = deviceType.get(groupPosition)
                    .getDeviceList().get(childPosition);
            // The hidden flag is set on the shared model before onTapHide runs, so the activity
            // already sees it. The same object is also referenced from tempDeviceType.
            item.setHidden(true);
            mCotext.onTapHide(item);
        }
    }

    class CustomeOnClickBadge implements View.OnClickListener {

        private int groupPosition = 0, childPosition = 0;

        CustomeOnClickBadge(int groupPosition, int childPosition) {
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }

        @Override
        public void onClick(View v)
        {
            // Badge taps do not close the swipe, because the badge sits outside the swipe's bottom
            // wrapper.
            DeviceListModel item = deviceType.get(groupPosition).getDeviceList().get(childPosition);
            mCotext.onTapBadge(item);
        }
    }

    class CustomeToggleCheckListener implements CompoundButton.OnCheckedChangeListener {
        private int groupId = 0;

        CustomeToggleCheckListener(int groupId) {
            this.groupId = groupId;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checking the toggle expands this group through the activity, and unchecking
            // collapses it.
            if (isChecked) {
                mCotext.expandGroup(groupId);
            } else {
                mCotext.collapseGroup(groupId);
            }

        }
    }

    // ----SEARCH

    public void filterData(String query)
    {

        // Matching is a case-insensitive substring test on the logical name. For example, query
        // "Front" matches "front door" and "Storefront".
        query = query.toLowerCase();
        // deviceType is rebuilt from tempDeviceType on every call. An empty query therefore
        // restores every group, including empty ones.
        deviceType.clear();

        if (query.isEmpty()) {
            deviceType.addAll(tempDeviceType);
        } else {

            for (DeviceTypeOperable type : tempDeviceType) {
                ArrayList<DeviceListModel> deviceList = type.getDeviceList();
                ArrayList<DeviceListModel> newDeviceList = new ArrayList<DeviceListModel>();
                for (DeviceListModel deviceModel : deviceList) {
                    if (deviceModel.getLogicalName()
                            .toLowerCase().contains(query)) {
                        newDeviceList.add(deviceModel);
                    }
                }
                // Groups with no matches are dropped. Matching groups are wrapped in a new
                // DeviceTypeOperable so the originals in tempDeviceType keep their full device
                // lists.
                if (newDeviceList.size() > 0) {
                    DeviceTypeOperable newType =
                            new DeviceTypeOperable(type.getGroupName(), newDeviceList);
                    deviceType.add(newType);
                }
            }
        }
        Log.v("MyListAdapter", String.valueOf(deviceType.size()));
        // Positions held by listeners on visible rows are only refreshed when the list rebinds
        // after this notification.
        notifyDataSetChanged();
    }

    // ----END

    public List<DeviceTypeOperable> getAllData() {
        // Returns the live displayed list, not a copy, so changes made by the caller alter what
        // the adapter shows.
        return deviceType;
    }

}
