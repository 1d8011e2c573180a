/*
 * Shows a list of users as single-choice rows: each row has a combined name, and the row whose
 * index equals currentPosition shows a tick image. The caller must supply the list through
 * setArrayList before the list view asks for counts, because getCount and getItem read it
 * directly. When the hosting context is a SelectUserScreen, the constructor keeps it as the
 * SelectUser listener, and each tapped user is reported to it. Any tap then moves currentPosition
 * to that row and calls notifyDataSetChanged, so every visible row redraws its tick.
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
import com.pelmeren.securemotesmartapp.main.SelectUserScreen;
import com.pelmeren.securemotesmartapp.wrappers.UserInformation;

import java.util.List;

public class SelectUserAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private List<UserInformation> arrayList;
    /**
     * Index of the ticked row. It starts at 0, so the first row is ticked until a tap or
     * setCurrentPosition changes it.
     */
    private int currentPosition = 0;
    private int previousPosition = 0;
    private Resources resources;


    /**
     * Stays null unless the constructor's context is a SelectUserScreen; the click handler checks
     * the same condition before calling it.
     */
    SelectUser selectUserListener;

    public SelectUserAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);

        // Contexts of any other type leave the listener null instead of being cast.
        if (context instanceof SelectUserScreen) {
            selectUserListener = (SelectUserAdapter.SelectUser) context;
        }

        resources = context.getResources();
    }

    public void setArrayList(List<UserInformation> arrayList) {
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
        // Throws NullPointerException if setArrayList has not been called yet.
        return arrayList.size();
    }

    @Override
    public UserInformation getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids follow row order, not the user.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A null convertView means a fresh row: inflate it and cache its two children in a holder.
        // Recycled rows get their holder back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.txpower_value_settings_row, parent, false);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.textView);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final UserInformation userModel = getItem(position);
        if (userModel != null) {
            String combinedName = makeCombinedName(userModel);
            viewHolder.textView.setText(combinedName);
            if (getCurrentPosition() == position) {
                viewHolder.imageView.setImageDrawable(resources.getDrawable(R.drawable.tick));
            } else {
                // Clearing the image is needed because a recycled row may still show the tick it
                // had at another position.
                viewHolder.imageView.setImageDrawable(null);
            }
            // A new listener replaces any earlier one on a recycled view, so it always reports the
            // user and position this row now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View views) {
                    if (context instanceof SelectUserScreen) {
                        selectUserListener.onUserSelect(userModel);
                    }
                    setCurrentPosition(position);
                    // Redrawing all rows moves the tick: the old row takes the null branch and the
                    // tapped row takes the tick branch.
                    notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }

    /**
     * Joins the non-empty name parts with single spaces. For example, first Ann, middle Q, last
     * Lee gives "Ann Q Lee", and first Ann with only last Lee gives "Ann Lee". Null and empty
     * parts are skipped.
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

    public interface SelectUser {
        void onUserSelect(UserInformation model);
    }

    static class ViewHolder {
        TextView textView;
        ImageView imageView;
    }
}
