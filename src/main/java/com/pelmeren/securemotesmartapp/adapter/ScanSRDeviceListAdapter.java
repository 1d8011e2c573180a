/*
 * Shows scanned devices as one flat list with a header row above each group of devices that share
 * the first six characters of their serial. addItem files each device into a hashtable keyed by
 * that prefix, then rebuilds mData as a header pseudo-row followed by its devices, for every key.
 * getView inflates a header or item layout according to the itemType stamped on each entry. Group
 * order follows Hashtable key iteration, so headers may reorder as new prefixes arrive.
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
import com.pelmeren.securemotesmartapp.model.ScanDeviceModel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

public class ScanSRDeviceListAdapter extends BaseAdapter {

	/**
	 * These values become both each model's itemType and the adapter's view types, so they must
	 * stay within 0 to getViewTypeCount() - 1.
	 */
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_HEADER = 1;

	private ArrayList<ScanDeviceModel> mData = new ArrayList<ScanDeviceModel>();
	private LayoutInflater mInflater;
	private Hashtable<String, ArrayList<ScanDeviceModel>> hashtable;

	public ScanSRDeviceListAdapter(Context context) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		hashtable = new Hashtable<String, ArrayList<ScanDeviceModel>>();
	}

	public void addItem(final ScanDeviceModel item) {
		// A serial shorter than six characters makes substring throw. For example, "SRB-44A1"
		// gives key "SRB-44". The same device added twice is listed twice.
		String key = item.getSerialNumber().substring(0, 6);
		if (hashtable.containsKey(key)) {
			ArrayList<ScanDeviceModel> arrayList = hashtable.get(key);
			arrayList.add(item);
		} else {
			ArrayList<ScanDeviceModel> arrayList = new ArrayList<ScanDeviceModel>();
			arrayList.add(item);
			hashtable.put(key, arrayList);
		}

		// mData is rebuilt from scratch on each add. Each header is a new model whose serial holds
		// only the six-character key.
		mData.clear();
		Set<String> keys = hashtable.keySet();
		for (String headerName : keys) {
			ScanDeviceModel header = new ScanDeviceModel();
			header.setSerialNumber(headerName);
			header.setItemType(TYPE_HEADER);
			mData.add(header);

			ArrayList<ScanDeviceModel> arrayList = hashtable.get(headerName);
			for (ScanDeviceModel scanDeviceModel : arrayList) {
				scanDeviceModel.setItemType(TYPE_ITEM);
				mData.add(scanDeviceModel);
			}
		}

		// Signals that the whole list is invalid rather than changed, because rows can move
		// between groups.
		notifyDataSetInvalidated();
	}

	public void clearScanDeviceList() {
		mData.clear();
		// Both structures must be cleared together, or the next addItem would rebuild old groups
		// from the hashtable.
		hashtable.clear();
		notifyDataSetChanged();
	}

	public ArrayList<ScanDeviceModel> getData() {
		return mData;
	}

	@Override
	public int getItemViewType(int position) {
		return mData.get(position).getItemType() == TYPE_HEADER ? TYPE_HEADER
				: TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public ScanDeviceModel getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Holders are reused safely only because getViewTypeCount returns 2, so a recycled view
		// always has the same row type as the position.
		ViewHolder holder = null;
		int rowType = getItemViewType(position);

		if (convertView == null) {
			holder = new ViewHolder();
			switch (rowType) {
			case TYPE_ITEM:
				convertView = mInflater.inflate(R.layout.row_scan_item,
						null);
				holder.textView = (TextView) convertView
						.findViewById(R.id.txtName);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.imgDevice);
				break;
			case TYPE_HEADER:
				convertView = mInflater
						.inflate(R.layout.header_item, null);
				holder.textView = (TextView) convertView
						.findViewById(R.id.txttitle);
				break;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (rowType == TYPE_ITEM) {
			holder.textView.setText(mData.get(position).getSerialNumber());
			// Header rows never set imageView, so only item rows reach this call.
			setDeviceTypeImage(getItem(position).DeviceType, holder.imageView);
		} else if (rowType == TYPE_HEADER) {
			// Header text is derived from the six-character key. For example, "SRS-01" gives "SR
			// Dimmer List".
			String name = getDeviceHeader(mData.get(position)
					.getSerialNumber());
			holder.textView.setText(name);
		}

		return convertView;
	}

	public static class ViewHolder {
		public TextView textView;
		public ImageView imageView;
	}

	/**
	 * Same type-to-icon mapping as the device list: 1, 2 and 3 get specific icons, and everything
	 * else gets doorlock.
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

	/**
	 * The first matching prefix wins. For example, "SRD-22" gives "SR Electronic Keypad Lock
	 * List", and an unknown prefix gives "SR Device List".
	 */
	public String getDeviceHeader(String serial) {
		return serial.startsWith("RAS") ? "SR Ras List"
				: serial.startsWith("DOOR-33") ? "SR Keeler List"
				: (serial.startsWith("SRB-44") || serial.startsWith("SRG-01")) ? "SR Garage Door Opener List"
				: serial.startsWith("DEVKIT") ? "SR Devkit List"
				: serial.startsWith("PAD") ? "SR PadLock List"
				: serial.startsWith("SRS-01") ? "SR Dimmer List"
				: serial.startsWith("SRP-01") ? "SR SmartPlug List"
				: serial.startsWith("SRP-00") ? "SR Plug List"
				: serial.startsWith("SRS-00") ? "SR Switch List"
				: serial.startsWith("SRL-01") ? "SR Lit List"
				: serial.startsWith("PDQ-00") ? "SR PDQ List"
				: serial.startsWith("SRB-33") ? "SR Bridge List"
				: serial.startsWith("SRD-01") ? "SR DoorGuard List"
				: serial.startsWith("SRE-01") ? "SR Repeater List"
				: serial.startsWith("SRD-11") ? "SR Electronic Keypad Lock List"
				: serial.startsWith("SRD-22") ? "SR Electronic Keypad Lock List"
				: serial.startsWith("SRD-33") ? "SR FirstWatch Lock List"
				: serial.startsWith("SRE-02") ? "SR Proxy List"
				: serial.startsWith("SAF-11") ? "SR Safe Lock With LCD"
				: serial.startsWith("SAF-22") ? "SR Safe Lock Without LCD"
				: "SR Device List";
	}

}
