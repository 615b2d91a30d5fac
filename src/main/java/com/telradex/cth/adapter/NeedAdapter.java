/*
 * Binds Need records of one fixed type, given as a numeric string, to rows of the needs_item
 * layout. When a row is first inflated, its views are cached in a holder kept as the row's tag,
 * and type 7 or type 3 hides or relabels fields; later binds reuse both. On each bind, type 7
 * fills title, time line, address and contact using the user-photo image options. Every other type
 * fills title, ratio, money, industry and contact using the list image options. setData supplies,
 * replaces or extends the records and notifies the view.
 */
package com.telradex.cth.adapter;

import android.content.Context;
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
import com.telradex.cth.utils.StringUtils;
import com.telradex.cth.utils.ViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NeedAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Null until the first setData; getCount reports 0 until then.
     */
    private List<Need> needList;
    private Context context;
    /**
     * Parsed with Integer.parseInt when a row is inflated and on every bind, so it must be a
     * decimal integer string or getView throws.
     */
    private String type;

    /**
     * When isRefresh is true the old list is emptied in place and replaced; otherwise data is
     * appended to the list passed earlier, which the caller also sees grow.
     */
    public void setData(List<Need> data, boolean isRefresh) {
        // The first call adopts the given list whatever isRefresh says.
        if (needList == null) {
            needList = data;
            notifyDataSetChanged();
        } else {
            if (isRefresh) {
                needList.clear();
                needList = data;
            } else {
                // Inserting at size() appends: with 20 records held and 10 new ones, the new
                // records take positions 20 to 29.
                needList.addAll(needList.size(), data);
            }
            notifyDataSetChanged();
        }

    }

    public NeedAdapter(Context context, LayoutInflater inflater, String type) {
        this.inflater = inflater;
        this.context = context;
        this.type = type;
    }

    @Override
    public int getCount() {
        return needList == null ? 0 : needList.size();
    }

    @Override
    public Need getItem(int position) {
        return needList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow slots, not records.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // New rows get a fresh holder filled below; recycled rows bring back the holder stored in
        // their tag.
        ViewHodler viewHodler = null;
        if (convertView == null)
            viewHodler = new ViewHodler();
        else
            viewHodler = (ViewHodler) convertView.getTag();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.needs_item, null);

            viewHodler.need_item_photo = (ImageView) convertView
                    .findViewById(R.id.need_item_photo);
            viewHodler.need_item_titile = (TextView) convertView
                    .findViewById(R.id.need_item_titile);
            viewHodler.need_item_ratio = (TextView) convertView
                    .findViewById(R.id.need_item_ratio);
            viewHodler.need_item_money = (TextView) convertView
                    .findViewById(R.id.need_item_money);
            viewHodler.need_item_industry = (TextView) convertView
                    .findViewById(R.id.need_item_industry);
            viewHodler.need_item_contact = (TextView) convertView
                    .findViewById(R.id.need_item_contact);
            viewHodler.item1 = (TextView) convertView
                    .findViewById(R.id.need_item1);
            viewHodler.item2 = (TextView) convertView
                    .findViewById(R.id.need_item2);
            viewHodler.item3 = (TextView) convertView
                    .findViewById(R.id.need_item3);
            viewHodler.item4 = (TextView) convertView
                    .findViewById(R.id.need_item4);
            viewHodler.item5 = (TextView) convertView
                    .findViewById(R.id.need_item5);
            viewHodler.ll = (LinearLayout) convertView.findViewById(R.id.need_item_ll);
            viewHodler.feitime = (LinearLayout) convertView
                    .findViewById(R.id.feitime);
            viewHodler.time_tv = (TextView) convertView
                    .findViewById(R.id.time_tv);
            ViewGroup.LayoutParams linearParams = viewHodler.ll.getLayoutParams();
            // Truncating integer arithmetic: a 1280-pixel screen height gives 256.
            linearParams.height = ViewUtil.getScreenHeight(context) * 1 / 5;
            viewHodler.ll.requestLayout();

            // Hiding and relabelling happen only at inflation; since every row in this adapter has
            // the same type, recycled rows already carry these changes.
            switch (Integer.parseInt(type)) {
                // Activities hide item3 together with the money and ratio fields, and relabel
                // item1, item2 and item4 with the activity strings.
                case 7:
                    //活动
                    viewHodler.item3.setVisibility(View.GONE);
                    viewHodler.need_item_money.setVisibility(View.GONE);
                    viewHodler.need_item_ratio.setVisibility(View.GONE);
                    viewHodler.item1.setText(context
                            .getString(R.string.activity_title1));
                    viewHodler.item2.setText(context
                            .getString(R.string.activity_time1));
                    viewHodler.item4.setText(context
                            .getString(R.string.activity_address1));

                    break;
                // Type 3 hides item3, money and item2 and gives item4 a literal label; with no
                // break it continues into default, which only breaks.
                case 3:
                    //孵化园
                    viewHodler.item3.setVisibility(View.GONE);
                    viewHodler.need_item_money.setVisibility(View.GONE);
                    viewHodler.item3.setText(context.getString(R.string.need_item_address));
                    viewHodler.item2.setVisibility(View.GONE);
                    viewHodler.item4.setText("地区:");
                default:
                    break;
            }
            convertView.setTag(viewHodler);
        } else {
            viewHodler = (ViewHodler) convertView.getTag();
        }
        Need need = getItem(position);
        // Activities show a time line in place of the fee block; time_tv holds the activity_time1
        // string, two spaces, then the value of getTime.
        if (Integer.parseInt(type) == 7) {
            viewHodler.feitime.setVisibility(View.GONE);
            viewHodler.time_tv.setVisibility(View.VISIBLE);
            // Only the first comma-separated photo is shown; a null photo counts as empty.
            ImageLoader.getInstance().displayImage(
                    PublicParam.photoUrl + (need.getPhoto() == null ? "" : need.getPhoto()).split(",")[0],
                    viewHodler.need_item_photo, StringUtils.getUserPhotoOptions());
            viewHodler.need_item_titile.setText(need.getTitle());
            viewHodler.time_tv.setText(context
                    .getString(R.string.activity_time1)+"  "+need.getTime());
            // The industry slot carries the address for activities.
            viewHodler.need_item_industry.setText(need.getAddress());
            viewHodler.need_item_contact.setText(need.getContact());
        } else {
            // Every non-activity type restores the fee block and hides the time line, so these
            // visibility calls run on each bind.
            viewHodler.time_tv.setVisibility(View.GONE);
            viewHodler.feitime.setVisibility(View.VISIBLE);
            // Uses the list image options, unlike the user-photo options of the activity branch.
            ImageLoader.getInstance().displayImage(
                    PublicParam.photoUrl + (need.getPhoto() == null ? "" : need.getPhoto()).split(",")[0],
                    viewHodler.need_item_photo, StringUtils.getListOptions());
            viewHodler.need_item_titile.setText(need.getTitle());
            viewHodler.need_item_ratio.setText(need.getRatio());
            viewHodler.need_item_money.setText(need.getMoney());
            viewHodler.need_item_industry.setText(need.getIndustry());
            viewHodler.need_item_contact.setText(need.getContact());
        }
        return convertView;
    }

    /**
     * Cached row views; one instance per inflated row, kept as that row's tag.
     */
    class ViewHodler {
        private ImageView need_item_photo;
        private TextView need_item_titile, need_item_ratio, need_item_money,
                need_item_industry, need_item_contact, item1, item2, item3, item4,
                item5, time_tv;
        private LinearLayout ll, feitime;
    }

}
