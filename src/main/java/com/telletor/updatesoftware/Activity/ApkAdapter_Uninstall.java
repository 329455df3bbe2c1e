/*
 * Binds a list of PackageInfo entries to ListView rows in the same way as ApkAdapter, but inflates
 * the apklist_item layout. Each row shows the icon, label, package name, install time, last update
 * time and version name. Rows are recycled through a ViewHolder stored as the view's tag. Icon and
 * label are fetched from the PackageManager again on every bind, while count and items come
 * straight from the list given to the constructor.
 */
package com.telletor.updatesoftware.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telletor.updatesoftware.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class ApkAdapter_Uninstall extends BaseAdapter {
	/**
	 * Supplies the LayoutInflater used for new rows.
	 */
	Activity activity;
	List<PackageInfo> packages;
	PackageManager packageManager;
	public ApkAdapter_Uninstall(Activity activity, List<PackageInfo> packages, PackageManager packageManager) {
		this.activity = activity;
		this.packages = packages;
		this.packageManager = packageManager;
	}
	@SuppressLint("SimpleDateFormat")
	private String formatDate(long time) {
		// Uses a fresh formatter per call; epoch milliseconds become year-month-day with 24-hour
		// hours and minutes, in the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}
	@Override
	public int getCount() {
		return this.packages.size();
	}
	@Override
	public Object getItem(int position) {
		return this.packages.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids carry no identity.
		return 0;
	}
	@Override
	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater layoutInflater = this.activity.getLayoutInflater();
		ViewHolder viewHolder=null;
		if(convertView==null) {
			// A null parent means the root's layout_width and layout_height attributes are not
			// applied.
			convertView = layoutInflater.inflate(R.layout.apklist_item,null);
			viewHolder = new ViewHolder();
			viewHolder.appNameView = convertView.findViewById(R.id.appname);
			viewHolder.packageView = convertView.findViewById(R.id.package_tv);
			viewHolder.iconView = convertView.findViewById(R.id.icon_iv);
			viewHolder.installView = convertView.findViewById(R.id.install_tv);
			viewHolder.lastModifyView = convertView.findViewById(R.id.lastmodify);
			viewHolder.versionView = convertView.findViewById(R.id.version_tv);
			// The stored holder lets recycled rows reuse their six view references without
			// searching again.
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		PackageInfo pack = (PackageInfo) getItem(position);
		Drawable icon = this.packageManager.getApplicationIcon(pack.applicationInfo);
		String appName = this.packageManager.getApplicationLabel(pack.applicationInfo).toString();
		String packageName = pack.packageName;
		viewHolder.iconView.setImageDrawable(icon);
		viewHolder.appNameView.setText(appName);
		viewHolder.packageView.setText(packageName);
		// Both timestamps are epoch milliseconds, the unit formatDate expects.
		viewHolder.installView.setText("Installed:"+formatDate(pack.firstInstallTime));
		viewHolder.lastModifyView.setText("Last Modified:"+formatDate(pack.lastUpdateTime));
		viewHolder.versionView.setText("Version:"+pack.versionName);
		return convertView;
	}
	private class ViewHolder {
		TextView appNameView;
		TextView packageView;
		TextView lastModifyView;
		TextView installView;
		TextView versionView;
		ImageView iconView;
	}
}
