/*
 * Binds each AuditClass to a recycled row through a ViewHolder and fills the user, operation,
 * status and time views. The only derived value is the status text, which joins the operation
 * status with the operation result. A null list counts as empty, so the adapter can be attached
 * before setArrayList.
 */
package com.pelmeren.securemotesmartapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.model.AuditClass;

import java.util.ArrayList;

/**
 * Audit records of one device: who, which operation, its status and result, and when. Fields that
 * were never set (as in the "no audit found" placeholder row) show nothing.
 */
public class AuditTrailAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private ArrayList<AuditClass> arrayList;

    public AuditTrailAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    public void setArrayList(ArrayList<AuditClass> arrayList) {
        this.arrayList = arrayList;
    }

    @Override
    public int getCount() {
        return arrayList == null ? 0 : arrayList.size();
    }

    @Override
    public AuditClass getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.adapter_audit_trail_row, parent, false);
            holder.txtUser = (TextView) convertView.findViewById(R.id.txtAuditUser);
            holder.txtOperation = (TextView) convertView.findViewById(R.id.txtAuditOperation);
            holder.txtStatus = (TextView) convertView.findViewById(R.id.txtAuditStatus);
            holder.txtTime = (TextView) convertView.findViewById(R.id.txtAuditTime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AuditClass audit = getItem(position);
        holder.txtUser.setText(audit.getAud_username());
        holder.txtOperation.setText(audit.getAud_optReq());
        // Status and result are joined as "status - result": "Success" with "Door unlocked" gives
        // "Success - Door unlocked", a null status with "Door unlocked" gives "Door unlocked", and
        // a null or empty result leaves the status as it is, null included.
        String status = audit.getAud_optstaus();
        if (audit.getAud_optresult() != null && audit.getAud_optresult().length() > 0) {
            status = status == null ? audit.getAud_optresult() : status + " - " + audit.getAud_optresult();
        }
        // Every view is set on each bind, null included, so a recycled row never keeps text from
        // the record it showed before.
        holder.txtStatus.setText(status);
        holder.txtTime.setText(audit.getAud_optime());
        return convertView;
    }

    static class ViewHolder {
        TextView txtUser;
        TextView txtOperation;
        TextView txtStatus;
        TextView txtTime;
    }
}
