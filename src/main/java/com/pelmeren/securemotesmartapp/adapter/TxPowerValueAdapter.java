/*
 * Shows DevKitModel names as a single-choice list with a tick on the row at currentPosition, and
 * reports each tap to the activity that hosts it. A tap first moves the tick and redraws, then
 * branches on the context type. HelpCameraSettingsActivity gets toggleSave(true) only when the
 * tapped row differs from previousPosition. TxPowerSettingsActivity gets the tapped index.
 * ChooseExistingAccountActivity, kept as the SelectAllListner in the constructor, gets the tapped
 * model's email. setArrayList must be called before the list is shown.
 */
package com.pelmeren.securemotesmartapp.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.main.ChooseExistingAccountActivity;
import com.pelmeren.securemotesmartapp.main.HelpCameraSettingsActivity;
import com.pelmeren.securemotesmartapp.main.TxPowerSettingsActivity;
import com.pelmeren.securemotesmartapp.model.DevKitModel;

import java.util.ArrayList;

public class TxPowerValueAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<DevKitModel> arrayList;
    private int currentPosition = 0;
    /**
     * Row index that taps are compared with for HelpCameraSettingsActivity. The host sets it
     * through setPreviousPosition.
     */
    private int previousPosition = 0;
    private Resources resources;

    /**
     * Null unless the constructor's context is a ChooseExistingAccountActivity. The click handler
     * checks the same type before using it.
     */
    SelectAllListner selectAllListener;

    public TxPowerValueAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);

        if (context instanceof ChooseExistingAccountActivity)
            selectAllListener = (SelectAllListner) context;
        resources = context.getResources();
    }

    public void setArrayList(ArrayList<DevKitModel> arrayList) {
        this.arrayList = arrayList;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public int getPreviousPosition() {
        return previousPosition;
    }

    public void setPreviousPosition(int previousPosition) {
        this.previousPosition = previousPosition;
    }

    @Override
    public int getCount() {
        // Throws NullPointerException if setArrayList has not been called.
        return arrayList.size();
    }

    @Override
    public DevKitModel getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A fresh row is inflated and its text and image views are cached in a holder. A recycled
        // row reuses the holder stored in its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.txpower_value_settings_row, parent, false);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.textView);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final DevKitModel devKitModel = getItem(position);
        if (devKitModel != null) {
            // getName must be non-null. The trim affects only the shown text, not the model.
            viewHolder.textView.setText(devKitModel.getName().trim());
            if (getCurrentPosition() == position) {
                viewHolder.imageView.setImageDrawable(resources.getDrawable(R.drawable.tick));
            } else {
                // Clearing the image removes a tick a recycled row may carry from another
                // position.
                viewHolder.imageView.setImageDrawable(null);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View views) {
                    // The tick moves and all rows redraw before the host is told, so the host sees
                    // currentPosition already updated.
                    setCurrentPosition(position);
                    notifyDataSetChanged();

                    if (context instanceof HelpCameraSettingsActivity) {
                        // For example, with previousPosition 2, tapping row 2 gives
                        // toggleSave(false) and tapping row 3 gives toggleSave(true).
                        if (position == getPreviousPosition()) {
                            ((HelpCameraSettingsActivity) context).toggleSave(false);
                        } else {
                            ((HelpCameraSettingsActivity) context).toggleSave(true);
                        }
                    } else if (context instanceof TxPowerSettingsActivity) {
                        ((TxPowerSettingsActivity) context).toggleSave(position);

                    }

                    // A separate check from the one above, using the same type test as the
                    // constructor, so the listener here is never null.
                    if (context instanceof ChooseExistingAccountActivity) {
                        selectAllListener.isAllSelected(devKitModel.getEmail());
                    }

                }
            });
        }
        return convertView;
    }

    public interface SelectAllListner {
        void isAllSelected(String email);
    }

    static class ViewHolder {
        TextView textView;
        ImageView imageView;
    }
}
