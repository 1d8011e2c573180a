/*
 * Feeds an expandable list of users. Each group row shows a user's combined name, an enable
 * toggle, an expand toggle and a swipe-revealed delete action, and each child row shows one of
 * that user's devices. Every action goes back to the owning UserListScreen: the expand toggle
 * calls expandGroup or collapseGroup, while name taps, delete, enable changes and device removal
 * go through checkValidationFor with an action key and the user or device. Counts read listUsers
 * and each user's device list directly, so setListUsers must be called first. Admin users can't be
 * disabled or swiped, and admin devices hide their remove icon.
 */
package com.pelmeren.securemotesmartapp.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.main.UserListScreen;
import com.pelmeren.securemotesmartapp.wrappers.UserDeviceInformation;
import com.pelmeren.securemotesmartapp.wrappers.UserInformation;
import com.daimajia.swipe.SwipeLayout;

import java.util.List;

public class UserAdapter extends BaseExpandableListAdapter {

    /**
     * Group rows map to indexes in this list one to one, and each user's device list supplies that
     * group's children.
     */
    private List<UserInformation> listUsers;
    private LayoutInflater layoutInflater;
    private UserListScreen activity;
    private Resources resources;

    public List<UserInformation> getListUsers() {
        return listUsers;
    }

    public void setListUsers(List<UserInformation> listUsers) {

        this.listUsers = listUsers;
    }

    /**
     * The screen serves as inflater source, resource source and the target of every row action.
     */
    public UserAdapter(UserListScreen activity) {
        this.activity = activity;
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getGroupCount() {
        return listUsers.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count is the size of the user's device list. A null device list throws here.
        return listUsers.get(groupPosition).getListUserDevices().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        // Ids here are all 0, and false tells the list view not to rely on them across data
        // changes.
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View view, ViewGroup viewGroup) {
        final HolderParent holderParent;
        // A fresh group row caches its five child views in a HolderParent. A recycled row gets its
        // holder back from the tag.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.layout_list_expandable_parent, null);
            holderParent = new HolderParent();
            holderParent.swipeLayout = view.findViewById(R.id.swipe_view);
            holderParent.tvName = view.findViewById(R.id.tv_name);
            holderParent.tglExpand = (ToggleButton) view.findViewById(R.id.tgl_expanded);
            holderParent.switchEnable = (ToggleButton) view.findViewById(R.id.switch_user_enabled);
            holderParent.txtDelete = view.findViewById(R.id.txt_delete);
            view.setTag(holderParent);
        } else {
            holderParent = (HolderParent) view.getTag();
        }

        // setting the values
        final UserInformation userInformation = listUsers.get(groupPosition);
        if (userInformation != null) {
            // The expand toggle is shown only for more than one device. With one device it is
            // hidden, and with two or more it is shown and enabled.
            if (userInformation.getListUserDevices() != null && userInformation.getListUserDevices().size() > 1) {
                holderParent.tglExpand.setVisibility(View.VISIBLE);
                holderParent.tglExpand.setAlpha(1.0f);
                holderParent.tglExpand.setEnabled(true);
                // The old listener is removed before syncing the checked state to isExpanded, so
                // that sync can't fire a callback that expands or collapses the group again.
                holderParent.tglExpand.setOnCheckedChangeListener(null);
                holderParent.tglExpand.setChecked(isExpanded);
                holderParent.tglExpand.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        if (isChecked) {
                            activity.expandGroup(groupPosition);
                        } else {
                            activity.collapseGroup(groupPosition);
                        }
                    }
                });
            } else {
                // A recycled row that showed the toggle gets it hidden again here. The other
                // branch sets it back to visible, full alpha and enabled.
                holderParent.tglExpand.setVisibility(View.GONE);
            }
            // The switch is on unless isDisabled, trimmed and compared ignoring case, equals
            // "True". For example, " true " turns it off and "False" turns it on. A null
            // isDisabled throws.
            holderParent.switchEnable.setChecked(!userInformation.getIsDisabled().trim().equalsIgnoreCase("True"));
            holderParent.switchEnable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The toggle has already flipped when onClick runs. Its new state goes to the
                    // screen, then the userEnableDisable check runs for this user.
                    activity.setUserEnabled(holderParent.switchEnable.isChecked());
                    activity.checkValidationFor("userEnableDisable", userInformation, null);
                }
            });
            // Admin users get a dimmed, disabled switch and no swipe, so the delete action can't
            // be revealed.
            if (userInformation.isAdmin()) {
                holderParent.switchEnable.setEnabled(false);
                holderParent.switchEnable.setAlpha(0.4f);
                holderParent.swipeLayout.setSwipeEnabled(false);
            } else {
                // Restores full state because this view may be recycled from an admin row.
                holderParent.switchEnable.setEnabled(true);
                holderParent.switchEnable.setAlpha(1.0f);
                holderParent.swipeLayout.setSwipeEnabled(true);
            }
            String fullName = makeCombinedName(userInformation);
            holderParent.tvName.setText(fullName);
            holderParent.tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ApacheUtils.printDebugLog(Log.WARN, "User name pressed");
                    activity.checkValidationFor("updateUser", userInformation, null);
                }
            });
            holderParent.txtDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The swipe is closed before the deleteUser check runs, so the row does not
                    // stay open.
                    holderParent.swipeLayout.close();
                    ApacheUtils.printDebugLog(Log.WARN, "User delete pressed");
                    activity.checkValidationFor("deleteUser", userInformation, null);
                }
            });
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        final HolderChild holderChild;
        // A fresh child row caches its text and image views in a HolderChild. A recycled row
        // reuses the one from its tag.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.layout_list_expandable_child, null);
            holderChild = new HolderChild();
            holderChild.tvDeviceName = (TextView) view.findViewById(R.id.tv_device_name);
            holderChild.tvPhoneType = (TextView) view.findViewById(R.id.tv_phone_type);
            holderChild.tvManufacturer = (TextView) view.findViewById(R.id.tv_manufacturer);
            holderChild.tvPhoneName = (TextView) view.findViewById(R.id.tv_phone_name);
            holderChild.tvVersion = (TextView) view.findViewById(R.id.tv_version);
            holderChild.ivDeviceIcon = (ImageView) view.findViewById(R.id.iv_device_icon);
            holderChild.ivRemove = (ImageView) view.findViewById(R.id.iv_remove);
            view.setTag(holderChild);
        } else {
            holderChild = (HolderChild) view.getTag();
        }

        if (listUsers.get(groupPosition) != null) {
            UserInformation userInformation = listUsers.get(groupPosition);
            final List<UserDeviceInformation> listDevices = userInformation.getListUserDevices();
            // Guards against a null or empty device list and against a childPosition beyond its
            // end. In those cases the recycled view is returned with its old values.
            if (listDevices != null && listDevices.size() > 0 && childPosition < listDevices.size()) {
                final UserDeviceInformation deviceInformation = listDevices.get(childPosition);
                if (deviceInformation != null) {
                    // setting the values
                    holderChild.tvDeviceName.setText(deviceInformation.getName());
                    holderChild.tvPhoneType.setText(deviceInformation.getType());
                    holderChild.tvManufacturer.setText(deviceInformation.getManufacturer());
                    holderChild.tvPhoneName.setText(deviceInformation.getModelNumber());
                    holderChild.tvVersion.setText(deviceInformation.getDescription());

                    // Only a type equal to "keyfob", in any case, gets the keyfob icon. Other
                    // types, including null, get the phone icon.
                    if (deviceInformation.getType() != null && deviceInformation.getType().equalsIgnoreCase("keyfob")) {
                        holderChild.ivDeviceIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_keyfob));
                    } else {
                        holderChild.ivDeviceIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_phone));
                    }
                    // Admin devices hide the remove icon. Others show it again, which also resets
                    // rows recycled from an admin device.
                    if (deviceInformation.isAdmin()) {
                        holderChild.ivRemove.setVisibility(View.GONE);
                    } else {
                        holderChild.ivRemove.setVisibility(View.VISIBLE);
                    }
                    holderChild.ivRemove.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ApacheUtils.printDebugLog(Log.WARN, "User Device delete pressed");
                            // The user argument is null here. Only the device identifies the
                            // target of deleteUserDevice.
                            activity.checkValidationFor("deleteUserDevice", null, deviceInformation);
                        }
                    });
                }
            }
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are not selectable. Taps on them are handled only by the remove icon's
        // listener.
        return false;
    }

    static class HolderParent {
        SwipeLayout swipeLayout;
        AppCompatTextView tvName;
        TextView txtDelete;
        ToggleButton tglExpand, switchEnable;
    }

    static class HolderChild {
        TextView tvDeviceName, tvPhoneType, tvManufacturer, tvPhoneName, tvVersion;
        ImageView ivDeviceIcon, ivRemove;
    }

    /**
     * Joins the non-empty name parts with single spaces, as SelectUserAdapter does. For example,
     * first Ann, middle Q, last Lee gives "Ann Q Lee", and an empty middle gives "Ann Lee".
     */
    private String makeCombinedName(UserInformation model) {
        String combinedName = "";
        if (model.getFirstName() != null && model.getFirstName().length() > 0) {
            combinedName = model.getFirstName();
        }
        if (model.getMiddleInitial() != null && model.getMiddleInitial().length() > 0) {
            combinedName = combinedName + " " + model.getMiddleInitial();
        }
        if (model.getLastName() != null && model.getLastName().length() > 0) {
            combinedName = combinedName + " " + model.getLastName();
        }
        return combinedName;
    }
}
