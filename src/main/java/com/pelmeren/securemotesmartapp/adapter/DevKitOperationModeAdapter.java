/*
 * Shows one row per DevKitModel with an image, a name and a three-option radio group for the
 * operating mode, and writes the user's choice back into the model. getView checks the radio that
 * matches the model's checked id, or none. The listener it then attaches enables the save button
 * on the hosting DevKitOperationModeActivity and stores the chosen button's index through setItem.
 * Null or invisible models collapse their row to GONE. The adapter keeps the list reference from
 * setArrayList, so the caller's own list holds the updated models.
 */
package com.pelmeren.securemotesmartapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.main.DevKitOperationModeActivity;
import com.pelmeren.securemotesmartapp.model.DevKitModel;

import java.util.ArrayList;

/**
 * This Adapter Is Used To Adapt List Devices
 * Devices For Holding The Current Operating Mode Of The Devkit
 */
public class DevKitOperationModeAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private ArrayList<DevKitModel> arrayList;
    /**
     * Must be a DevKitOperationModeActivity, because the radio listener casts it to reach
     * enableSaveButton.
     */
    private Context context;

    public DevKitOperationModeAdapter(final Context context) {

        layoutInflater = LayoutInflater.from(context);
        this.context = context;

    }

    public void setArrayList(ArrayList<DevKitModel> arrayList) {

        this.arrayList = arrayList;

    }

    @Override
    public int getCount() {

        return arrayList.size();

    }

    @Override
    public DevKitModel getItem(int position) {

        return arrayList.get(position);

    }

    /**
     * Stores a radio index in the model at that position and redraws the list. The list slot is
     * set back to the same object, so the change lives in the model itself.
     */
    private void setItem(int position, int value) {

        DevKitModel devKitModel = getItem(position);
        devKitModel.setCheckedId(value);
        arrayList.set(position, devKitModel);
        notifyDataSetChanged();

    }

    @Override
    public long getItemId(int position) {

        return position;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {

            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.devkit_operation_mode_settings_row, parent, false);
            viewHolder.rootView = (LinearLayout) convertView.findViewById(R.id.rootView);
            viewHolder.stateView = (LinearLayout) convertView.findViewById(R.id.stateView);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.textView);
            viewHolder.radioGroup = (RadioGroup) convertView.findViewById(R.id.radioGrp);
            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) convertView.getTag();

        }

        DevKitModel devKitModel = getItem(position);

        if (devKitModel != null && devKitModel.isVisible()) {

            convertView.setVisibility(View.VISIBLE);
            viewHolder.rootView.setVisibility(View.VISIBLE);
            viewHolder.stateView.setVisibility(View.VISIBLE);
            viewHolder.imageView.setVisibility(View.VISIBLE);
            viewHolder.textView.setVisibility(View.VISIBLE);
            viewHolder.radioGroup.setVisibility(View.VISIBLE);
            viewHolder.imageView.setImageResource(devKitModel.getImageResource());
            viewHolder.textView.setText(devKitModel.getName());

            // The old listener is removed before a button is checked. Otherwise, restoring the
            // saved state on a recycled row would fire it, enable saving and write into the model
            // of the row this view showed before.
            viewHolder.radioGroup.setOnCheckedChangeListener(null);

            // Checked id 0, 1 and 2 select the local, remote and authorization buttons; any other
            // value clears the group with -1.
            if (devKitModel.getCheckedId() == 0) {

                viewHolder.radioGroup.check(R.id.radioLocal);

            } else if (devKitModel.getCheckedId() == 1) {

                viewHolder.radioGroup.check(R.id.radioRemote);

            } else if (devKitModel.getCheckedId() == 2) {

                viewHolder.radioGroup.check(R.id.radioAuthorization);

            } else {

                viewHolder.radioGroup.check(- 1);

            }

            viewHolder.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    // A cleared group reports -1, which is ignored.
                    if (checkedId > - 1) {

                        ((DevKitOperationModeActivity) context).enableSaveButton();


                        RadioButton radioButton = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
                        // The stored value is the button's child index in the group, not its view
                        // id. It matches the 0/1/2 read above only while the three buttons are the
                        // group's children in that order; e.g. picking the second child stores 1.
                        int checkedRadioPos = group.indexOfChild(radioButton);
                        setItem(position, checkedRadioPos);
                    }
                }
            });


        } else {

            // Hides every part and the row itself for null or invisible models; such rows still
            // count in getCount.
            viewHolder.rootView.setVisibility(View.GONE);
            viewHolder.stateView.setVisibility(View.GONE);
            viewHolder.imageView.setVisibility(View.GONE);
            viewHolder.textView.setVisibility(View.GONE);
            viewHolder.radioGroup.setVisibility(View.GONE);
            convertView.setVisibility(View.GONE);

        }

        return convertView;

    }

    /**
     * Caches the row's views so recycled rows skip findViewById.
     */
    static class ViewHolder {

        LinearLayout rootView;
        LinearLayout stateView;
        ImageView imageView;
        TextView textView;
        RadioGroup radioGroup;

    }
}
