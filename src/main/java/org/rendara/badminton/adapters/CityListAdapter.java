/*
 * Feeds a city list that shows an alphabetical index header above the first city of each group and
 * highlights the current city. The section number of a row is the character code of the first
 * character of its sort string. getView shows the header only when the row's position equals the
 * first position that getPositionForSection finds for that section. Rows whose pinyin equals
 * currentCityPy get the highlight colours. Headers appear once per group only if the list is
 * already ordered by sort string.
 */
package org.rendara.badminton.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.valterel.tools.beans.SortCityInfo;

import java.util.ArrayList;

import org.rendara.badminton.R;

/**
 * 城市列表适配器<br/>
 */
public class CityListAdapter extends BaseAdapter implements SectionIndexer {
	private ArrayList<SortCityInfo> list = new ArrayList<SortCityInfo>();
	private Context context;
	private LayoutInflater inflater;
	/**
	 * The highlight key, compared with each city's pinyin; it is replaced through
	 * setCurrentCityPy.
	 */
	private String currentCityPy = "shenzhen";

	public CityListAdapter(Context context, ArrayList<SortCityInfo> list) {
		this.context = context;
		this.list = list;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * A null list is ignored, so the old rows stay on screen.
	 */
	public void refreshView(ArrayList<SortCityInfo> list) {
		if (list != null) {
			this.list = list;
			this.notifyDataSetChanged();
		}
	}
	public ArrayList<SortCityInfo> getList() {
		return list;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getCount() {
		return (null != list) ? list.size() : 0;
	}

	@Override
	public SortCityInfo getItem(int index) {

		return list.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TempView item = null;
		SortCityInfo city = list.get(position);
		View view = null;
		if (city != null) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_city_list_item, null);
				item = new TempView();
				item.indexTextView = (TextView) convertView.findViewById(R.id.indexTextView);
				item.cityTextView = (TextView) convertView.findViewById(R.id.cityTextView);
				item.cityPyTextView = (TextView) convertView.findViewById(R.id.cityPyTextView);
				convertView.setTag(item);
			} else {
				item = (TempView) convertView.getTag();
			}
			int section = getSectionForPosition(position);

			// Example: with sort strings "A","A","B", row 1 has section 65, but the first match is
			// row 0, so its header is hidden; row 2 gets section 66, matches itself and shows "B".
			if (position == getPositionForSection(section)) {
				item.indexTextView.setVisibility(View.VISIBLE);

				item.indexTextView.setText(city.getSortStr());
			} else {
				item.indexTextView.setVisibility(View.GONE);
			}
			// equals is called on the city's pinyin, so each city needs a non-null cityNamePinYin.
			if(city.cityNamePinYin.equals(currentCityPy)){
				//当前城市的颜色
				item.cityTextView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
				item.cityPyTextView.setTextColor(Color.parseColor("#5fef5088"));

			}else{

				item.cityTextView.setTextColor(context.getResources().getColor(R.color.color_666));
				item.cityPyTextView.setTextColor(Color.parseColor("#5f666666"));
			}
			item.cityTextView.setText(city.cityNameCn);
			item.cityPyTextView.setText(city.cityNamePinYin);
			view = convertView;
		}
		return view;
	}

	public void setCurrentCityPy(String str){
		this.currentCityPy = str;
	}

	/**
	 * 提取英文的首字母，非英文字母用#代替。
	 * 
	 * @param str
	 * @return
	 */
	private String getAlpha(String str) {
		// The string must not be empty after trimming, or substring(0, 1) throws. For example, "
		// beijing" gives "B", and "3D" gives "#".
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	@Override
	public int getSectionForPosition(int position) {
		return list.get(position).getSortStr().charAt(0);
	}

	@Override
	public int getPositionForSection(int section) {
		// Does a linear scan on each call, so every getView costs O(n) in the list size; returns
		// -1 when no row starts with the section character.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortStr();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	private class TempView {
		TextView indexTextView;
		TextView cityTextView;
		TextView cityPyTextView;

	}
}
