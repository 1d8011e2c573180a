/*
 * Lists devices by name, each with an add image whose tap reports the row's position to the
 * hosting context through the onItemAdd interface. The constructor casts the context to onItemAdd
 * without a check, so a host that does not implement it fails with ClassCastException at
 * construction. The list is set with setUserArrayList and read back with getUserArrayList.
 */
package com.pelmeren.securemotesmartapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.wrappers.UserDeviceInformation;

import java.util.List;

public class UnAssignUserDeviceListAdapter extends BaseAdapter {

    /**
     * The hosting context, seen as the onItemAdd callback. It is set once in the constructor.
     */
    onItemAdd onItemAddListner;
    List<UserDeviceInformation> userDeviceArrayList;
    private Context context;
    private android.view.LayoutInflater layoutInflater;

    public UnAssignUserDeviceListAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);

        onItemAddListner = (UnAssignUserDeviceListAdapter.onItemAdd) context;
    }

    public void setUserArrayList(List<UserDeviceInformation> userArrayList) {
        this.userDeviceArrayList = userArrayList;
    }

    public List<UserDeviceInformation> getUserArrayList() {
        return userDeviceArrayList;
    }

    @Override
    public int getCount() {
        // Throws NullPointerException until setUserArrayList has been given a list.
        return userDeviceArrayList.size();
    }

    @Override
    public UserDeviceInformation getItem(int i) {
        return userDeviceArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the row position.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final UnAssignUserDeviceListAdapter.ViewHolder holder;
        // A fresh row gets a holder caching the name text and add image. A recycled row reuses the
        // holder from its tag.
        if (view == null) {
            holder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.activity_list_item_unassign, viewGroup, false);
            holder.deviceName = (TextView) view.findViewById(R.id.txtdevicename);
            holder.ivadduser = (ImageView) view.findViewById(R.id.ivadduser);
            view.setTag(holder);
        } else {
            holder = (UnAssignUserDeviceListAdapter.ViewHolder) view.getTag();
        }

        // setting the values
        final UserDeviceInformation model = getItem(position);

        if (model != null) {
            holder.deviceName.setText(model.getName());
            // The listener sits on the add image, not the whole row. Each bind replaces it, so a
            // recycled row reports its current position, which the host maps back to a device in
            // the list.
            holder.ivadduser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemAddListner.onItemAdd(position);
                }
            });

        }
        return view;
    }

    public interface onItemAdd {
        void onItemAdd(int position);
    }

    static class ViewHolder {
        TextView deviceName;
        ImageView ivadduser;

    }

}
