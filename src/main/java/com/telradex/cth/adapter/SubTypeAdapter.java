/*
 * Shows subtype names in a list and highlights at most one row by switching its background between
 * two images. The constructor sizes a flag array to the list and selects the first entry. select
 * moves the highlight to a given index, and getView reads the flag for each position while
 * binding.
 */
package com.telradex.cth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telradex.cth.R;
import com.telradex.cth.entity.Subtype;

import java.util.List;

/**
 * Single-selection list. selected holds one highlight flag per position, and the first entry
 * starts selected.
 */
public class SubTypeAdapter extends BaseAdapter{
	
	private List<Subtype> subtypeList;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Boxed flags; selectFirst fills every entry in the constructor, so getView never unboxes a
	 * null.
	 */
	private Boolean selected[];

	public SubTypeAdapter(Context context, LayoutInflater inflater,
			List<Subtype> subtypeList) {
		this.inflater = inflater;
		this.context = context;
		this.subtypeList = subtypeList;
		// The flag array is sized once. The list must keep this size, or selected[position] runs out
		// of bounds.
		selected = new Boolean[subtypeList.size()];
		selectFirst();
	}

	@Override
	public int getCount() {
		return subtypeList.size();
	}

	/**
	 * Sets the flag at index and clears all others; an index outside 0 to length - 1 leaves no row
	 * highlighted. No notifyDataSetChanged is called here, so rows change only when they are next
	 * bound.
	 */
	public void select(int index) {
		for (int i = 0; i < selected.length; i++) {
			if (i == index) {
				selected[i] = true;
			} else {
				selected[i] = false;
			}
		}
	}
	/**
	 * Same effect as select(0); on an empty list the loop does nothing and no row is highlighted.
	 */
	public void selectFirst() {
		for (int i = 0; i < selected.length; i++) {
			if (i == 0) {
				selected[i] = true;
			} else {
				selected[i] = false;
			}
		}
	}

	@Override
	public Subtype getItem(int position) {
		return subtypeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler viewHodler = null;
        if (convertView == null)
            viewHodler = new ViewHodler();
        else
            viewHodler= (ViewHodler) convertView.getTag();
        // Only new rows are inflated and looked up; recycled rows keep the holder stored in their
        // tag.
        if (convertView == null) {
			convertView = inflater.inflate(R.layout.subtype_item, null);
			viewHodler.subtype_tv = (TextView) convertView
					.findViewById(R.id.subtype_tv);
			viewHodler.subtype_ll = (LinearLayout) convertView
                    .findViewById(R.id.subtype_ll);
            convertView.setTag(viewHodler);
		}
		   Subtype subtype=getItem(position);
        // Both branches set a background, so a recycled row never keeps the highlight of the
        // position it showed before.
        if (selected[position]){
            viewHodler.subtype_ll.setBackgroundResource(R.mipmap.item_btn_on);
        }
        else{
            viewHodler.subtype_ll.setBackgroundResource(R.mipmap.subtype_item_bg);
        }
		viewHodler.subtype_tv.setText(subtype.getName());
		return convertView;
	}
        class ViewHodler {
           private TextView subtype_tv;
            private LinearLayout subtype_ll;
       }
}
