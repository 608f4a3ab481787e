/*
 * Feeds the side menu's list from NavDrawerItem objects, one row per item. Recycled row views are
 * reused, and each title is styled with the theme's menu item font.
 */
package com.velverel.VTRENDSVicunha2.Telas.Banca;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velverel.VTRENDSVicunha2.R;
import com.velverel.VTRENDSVicunha2.Temas.TemplateDefinition;

import java.util.ArrayList;

/**
 * Rows of the side menu; it reads the live list, so items added later show after
 * notifyDataSetChanged.
 */
public class NavDrawerListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<NavDrawerItem> navDrawerItems;

	public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
		this.context = context;
		this.navDrawerItems = navDrawerItems;
	}

	@Override
	public int getCount() {
		return navDrawerItems.size();
	}

	@Override
	public Object getItem(int position) {
		return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow the list order rather than the items
		// themselves.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is. The icon and title are set again below, so no content
		// from the row's earlier item remains.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.drawer_list_item, parent, false);

		ImageView icone = (ImageView) convertView.findViewById(R.id.icon);
		TextView titulo = (TextView) convertView.findViewById(R.id.title);
		icone.setImageResource(navDrawerItems.get(position).getIcon());
		titulo.setText(navDrawerItems.get(position).getTitle());

		// The theme is looked up on every row bind. With no menu item or no font defined, the
		// layout's own font stays.
		TemplateDefinition.Item item = TemplateDefinition.instance().MenuElements.Item;
		if (item != null && item.font != null)
			item.font.apply(titulo);
		return convertView;
	}
}
