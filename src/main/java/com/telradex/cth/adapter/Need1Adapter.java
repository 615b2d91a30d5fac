/*
 * Binds Need records of one fixed type to rows of the needs_zsj layout, each showing a photo,
 * title, industry and contact. The type string given to the constructor picks the field labels
 * once per inflated row. getView then reloads the first listed photo through Universal Image
 * Loader, using options built once in the constructor. Rows are recycled through a view holder
 * stored as the row's tag, and getCount reports zero until setData supplies records.
 */
package com.telradex.cth.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telradex.cth.R;
import com.telradex.cth.entity.Need;
import com.telradex.cth.utils.PublicParam;
import com.telradex.cth.utils.ViewUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class Need1Adapter extends BaseAdapter{

	private LayoutInflater inflater;
	private List<Need> needList;
	private Context context;
	/**
	 * Numeric string fixed for the adapter's life; getView parses it on every call, so a
	 * non-numeric value makes the first row throw NumberFormatException.
	 */
	private String type;

	/**
	 * When isRefresh is true the old list is emptied in place and replaced; otherwise data is
	 * appended to the list passed earlier. The first call keeps the given reference.
	 */
	public void setData(List<Need> data, boolean isRefresh) {
		if (needList == null) {
			needList = data;
			notifyDataSetChanged();
		} else {
			if (isRefresh) {
				needList.clear();
				needList = data;
			} else {
				// Appends at the end: with 8 records held and 4 new ones, the new records take
				// positions 8 to 11.
				needList.addAll(needList.size(), data);
			}
			notifyDataSetChanged();
		}

	}

	public Need1Adapter(Context context, LayoutInflater inflater,String type) {
		this.inflater = inflater;
		this.context = context;
		this.type=type;
		// Options shared by every row: the need_item_iv placeholder while loading and for an empty
		// URI, memory caching, EXIF orientation, RGB_565 decoding, and a reset before each load so
		// a recycled row does not briefly keep the previous image.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.need_item_iv).cacheInMemory(true)
				.showImageOnLoading(R.mipmap.need_item_iv)
				.considerExifParams(true)
				.imageScaleType(
						ImageScaleType.EXACTLY_STRETCHED)
						.bitmapConfig(Bitmap. Config.RGB_565)
						.resetViewBeforeLoading(true)
						.showImageOnLoading(R.mipmap.need_item_iv)
				.build();
	}
	@Override
	public int getCount() {
		// Returns 0 until the first setData, so the list asks for no rows before data exists.
		return needList==null ? 0 : needList.size();
	}

	@Override
	public Need getItem(int position) {
		return needList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means a new row: a holder is built, the layout inflated and the views
        // looked up; otherwise the holder comes from the tag stored when that row was inflated.
        ViewHodler viewHodler = null;
        if (convertView == null)
            viewHodler = new ViewHodler();
        else
            viewHodler= (ViewHodler) convertView.getTag();
        if (convertView == null) {
			convertView = inflater.inflate(R.layout.needs_zsj, null);

			viewHodler.need_item_photo = (ImageView) convertView
					.findViewById(R.id.need_item_photo);
			viewHodler.need_item_1tv = (TextView) convertView
					.findViewById(R.id.need_item_1tv);
			viewHodler.need_item_2tv = (TextView) convertView
					.findViewById(R.id.need_item_2tv);
			viewHodler.need_item_contact = (TextView) convertView
					.findViewById(R.id.need_item_contact);
			viewHodler.item1 = (TextView) convertView
					.findViewById(R.id.need_item1);
			viewHodler.item2 = (TextView) convertView
					.findViewById(R.id.need_item2);
			viewHodler.item3 = (TextView) convertView
					.findViewById(R.id.need_item3);
            viewHodler.ll = (LinearLayout) convertView.findViewById(R.id.need_item_ll);
            ViewGroup.LayoutParams linearParams = viewHodler.ll.getLayoutParams();
            // A fifth of the screen height with truncation, e.g. 1921 pixels gives 384.
            linearParams.height= ViewUtil.getScreenHeight(context)*1/5;
            viewHodler.ll.requestLayout();

            // Labels depend only on the adapter's type, so they are set once per inflated row and
            // stay through recycling; 3 uses literal labels, 5 and 6 string resources, and any
            // other type keeps the layout text.
            switch (Integer.parseInt(type)) {
                case 3:
                    viewHodler.item1.setText("孵化器:");
                    viewHodler.item2.setText("地区：");
                    break;
               case 5:
                   //人力资源
                   viewHodler.item1.setText(context
                           .getString(R.string.zw));
                   viewHodler.item2.setText(context
                           .getString(R.string.rs));
                   break;
                case 6:
                    viewHodler.item1.setText(context
                            .getString(R.string.tzs));
                    viewHodler.item2.setText(context
                            .getString(R.string.tgje));
                    break;
                default:
                    break;
            }
            // Storing the holder as the tag lets later binds of this row skip every findViewById.
            convertView.setTag(viewHodler);
        }else{
            viewHodler= (ViewHodler) convertView.getTag();
        }
		Need need = getItem(position);
        // This runs on every bind and shows only the first comma-separated photo; a null photo
        // counts as empty.
        ImageLoader.getInstance().displayImage(PublicParam.photoUrl+(need.getPhoto() == null ? "" : need.getPhoto()).split(",")[0],viewHodler.need_item_photo,options);
        if (Integer.parseInt(type)==3){
            viewHodler.need_item_1tv.setText(need.getTitle());
            viewHodler.need_item_2tv.setText(need.getIndustry());
        }else {
            viewHodler.need_item_1tv.setText(need.getTitle());
            viewHodler.need_item_2tv.setText(need.getIndustry());
        }
		viewHodler.need_item_contact.setText(need.getContact());
		return convertView;
	}
    /**
     * Built once in the constructor and passed to every displayImage call in getView.
     */
    DisplayImageOptions options;
    class ViewHodler {
        private ImageView need_item_photo;
		private TextView need_item_1tv, need_item_2tv,
				 need_item_contact, item1, item2, item3;
        private LinearLayout ll;
	}

}
