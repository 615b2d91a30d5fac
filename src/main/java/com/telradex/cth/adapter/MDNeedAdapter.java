/*
 * Binds a list of Need records to ListView rows, choosing for each record one of two sections
 * inside a single row layout. getView parses the record's type string into a number. Types 2 and 7
 * show the first section, filled with a photo, a title and either activity details (7) or ratio,
 * money and industry (2). Every other number shows the second section, with title, industry and
 * contact plus type-specific labels. setData fills or replaces the backing list and notifies the
 * view, and getCount, getItem and getItemId read that list by position.
 */
package com.telradex.cth.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telradex.cth.R;
import com.telradex.cth.activity.MainActivity;
import com.telradex.cth.entity.Need;
import com.telradex.cth.utils.PublicParam;
import com.telradex.cth.utils.StringUtils;
import com.telradex.cth.utils.ViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MDNeedAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Backing list; null until the first setData, and getCount treats null as empty. After the
     * first setData(List, boolean) it is the caller's own list object, so later appends also show
     * in the caller's list.
     */
    private List<Need> needs;
    private Context context;
    private SharedPreferences sharedPreferences;

    public MDNeedAdapter(Context context, LayoutInflater inflater) {
        this.inflater = inflater;
        this.context = context;
        sharedPreferences = context.getSharedPreferences(PublicParam.FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * When isRefresh is true the list is replaced; otherwise data is appended to the end. The first
     * call just keeps the given list reference.
     */
    public void setData(List<Need> data, boolean isRefresh) {
        // With no list yet, isRefresh plays no part: the given list is adopted as is.
        if (needs == null) {
            needs = data;
            notifyDataSetChanged();
        } else {
            if (isRefresh) {
                // The previous list object is emptied before the reference moves, so any other
                // holder of that list sees it cleared.
                needs.clear();
                needs = data;
            } else {
                // Inserting at size() appends: with 10 records held and 5 new ones, the new
                // records take positions 10 to 14.
                needs.addAll(needs.size(), data);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the backing list without clearing the old one, unlike the refresh path above;
     * passing null makes getCount return 0.
     */
    public void setData(List<Need> data) {
        needs = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Null-safe so the view can query before data arrives; getItem has no such check and
        // relies on positions staying below this count.
        return needs == null ? 0 : needs.size();
    }

    @Override
    public Need getItem(int i) {
        return needs.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id names a slot, not a record, and can change
        // after setData.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Need need;
        // A fresh holder and a freshly inflated row are made on every call and the passed view is
        // not used, so the hiding and relabelling done for one type never reach another record's
        // row.
        ViewHodler viewHodler = new ViewHodler();
        view = inflater.inflate(R.layout.item_msneed, null);
        // Throws if i is not below the list size; the list view asks only for positions under
        // getCount.
        need = needs.get(i);
        viewHodler.layout1 = (LinearLayout) view.findViewById(R.id.layout1);
        viewHodler.layout2 = (LinearLayout) view.findViewById(R.id.layout2);

        viewHodler.need_item_photo = (ImageView) view
                .findViewById(R.id.need_item_photo);
        viewHodler.need_item_titile = (TextView) view
                .findViewById(R.id.need_item_titile);
        viewHodler.need_item_ratio = (TextView) view
                .findViewById(R.id.need_item_ratio);
        viewHodler.need_item_money = (TextView) view
                .findViewById(R.id.need_item_money);
        viewHodler.need_item_industry = (TextView) view
                .findViewById(R.id.need_item_industry);
        viewHodler.need_item_contact = (TextView) view
                .findViewById(R.id.need_item_contact);
        viewHodler.item1 = (TextView) view
                .findViewById(R.id.need_item1);
        viewHodler.item2 = (TextView) view
                .findViewById(R.id.need_item2);
        viewHodler.item3 = (TextView) view
                .findViewById(R.id.need_item3);
        viewHodler.item4 = (TextView) view
                .findViewById(R.id.need_item4);
        viewHodler.item5 = (TextView) view
                .findViewById(R.id.need_item5);
        viewHodler.ll = (LinearLayout) view.findViewById(R.id.need_item_ll);
        viewHodler.feitime = (LinearLayout) view
                .findViewById(R.id.feitime);
        viewHodler.time_tv = (TextView) view
                .findViewById(R.id.time_tv);
        ViewGroup.LayoutParams linearParams = viewHodler.ll
                .getLayoutParams();
        // Integer arithmetic truncates: a 1921-pixel screen height gives 1921 * 1 / 5 = 384 for
        // this section.
        linearParams.height = ViewUtil.getScreenHeight(context) * 1 / 5;
        // requestLayout makes the edited height take effect on the next layout pass.
        viewHodler.ll.requestLayout();

        viewHodler.need_item_photo1 = (ImageView) view
                .findViewById(R.id.need_item_photo11);
        viewHodler.need_item_1tv11 = (TextView) view
                .findViewById(R.id.need_item_1tv);
        viewHodler.need_item_2tv11 = (TextView) view
                .findViewById(R.id.need_item_2tv);
        viewHodler.need_item_contact11 = (TextView) view
                .findViewById(R.id.need_item_contact11);
        viewHodler.item11 = (TextView) view
                .findViewById(R.id.need_item11);
        viewHodler.item21 = (TextView) view
                .findViewById(R.id.need_item21);
        viewHodler.item31 = (TextView) view
                .findViewById(R.id.need_item31);
        viewHodler.ll11 = (LinearLayout) view.findViewById(R.id.need_item_ll11);
        ViewGroup.LayoutParams linearParams1 = viewHodler.ll11
                .getLayoutParams();
        // The second section gets the same fifth-of-screen height, since either section may be the
        // visible one.
        linearParams1.height = ViewUtil.getScreenHeight(context) * 1 / 5;
        viewHodler.ll11.requestLayout();

        // an unparsable type is shown as an activity
        int type = 7;
        try {
            // Catching Exception also covers a null type string, which likewise leaves the default
            // of 7.
            type = Integer.parseInt(need.getType());
        } catch (Exception e) {

        }

        // types 2 and 7 use the first layout, all others the second
        if (type == 2 || type == 7){
            viewHodler.layout1.setVisibility(View.VISIBLE);
            viewHodler.layout2.setVisibility(View.GONE);

            // Type 2 keeps the labels and visible fields the layout defines; type 7 hides item3,
            // money and ratio and relabels item1, item2 and item4 with the activity strings.
            switch (type) {
                case 2:
                    break;
                case 7:
                    // 活动
                    viewHodler.item3.setVisibility(View.GONE);
                    viewHodler.need_item_money.setVisibility(View.GONE);
                    viewHodler.need_item_ratio.setVisibility(View.GONE);
                    viewHodler.item1.setText(context
                            .getString(R.string.activity_title));
                    viewHodler.item2.setText(context
                            .getString(R.string.activity_time));
                    viewHodler.item4.setText(context
                            .getString(R.string.activity_address));
            }

            // Activity rows hide the fee block (feitime) and show one time line made of the
            // activity_time string, a colon, then the value of getTime.
            if (type == 7) {
                viewHodler.feitime.setVisibility(View.GONE);
                viewHodler.time_tv.setVisibility(View.VISIBLE);
                // Only the first entry of a comma-separated photo field is used; e.g.
                // "a.jpg,b.jpg" loads photoUrl + "a.jpg"; a null photo counts as empty.
                ImageLoader.getInstance().displayImage(
                        PublicParam.photoUrl + (need.getPhoto() == null ? "" : need.getPhoto()).split(",")[0],
                        viewHodler.need_item_photo, StringUtils.getUserPhotoOptions());
                viewHodler.need_item_titile.setText(need.getTitle());
                viewHodler.time_tv.setText(context
                        .getString(R.string.activity_time) + ":" + need.getTime());
                // For activities the industry slot carries the address, matching the address label
                // given to item4 above.
                viewHodler.need_item_industry.setText(need.getAddress());
                viewHodler.need_item_contact.setText(need.getContact());
                // An activity without a photo shows the user's photo in the same ImageView.
                if (!StringUtils.isNotEmpty(need.getPhoto())) ImageLoader.getInstance().displayImage(
                        PublicParam.photoUrl + MainActivity.photo,
                        viewHodler.need_item_photo, StringUtils.getUserPhotoOptions());
            } else {
                // Type 2 shows the fee block instead of the time line, and its photo uses the list
                // image options rather than the user-photo options.
                viewHodler.time_tv.setVisibility(View.GONE);
                viewHodler.feitime.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(
                        PublicParam.photoUrl + (need.getPhoto() == null ? "" : need.getPhoto()).split(",")[0],
                        viewHodler.need_item_photo, StringUtils.getListOptions());
                viewHodler.need_item_titile.setText(need.getTitle());
                viewHodler.need_item_ratio.setText(need.getRatio());
                viewHodler.need_item_money.setText(need.getMoney());
                viewHodler.need_item_industry.setText(need.getIndustry());
                viewHodler.need_item_contact.setText(need.getContact());
            }
        }
        else{
            // Every type other than 2 and 7, including types with no case below, lands here;
            // labels not set by a case keep the layout text.
            viewHodler.layout1.setVisibility(View.GONE);
            viewHodler.layout2.setVisibility(View.VISIBLE);

            switch (type) {
                case 5:
                    viewHodler.item11.setText(context.getString(R.string.zw));
                    viewHodler.item21.setText(context.getString(R.string.rs));
                    break;
                case 6:
                    viewHodler.item11.setText(context.getString(R.string.tzs));
                    viewHodler.item21.setText(context.getString(R.string.tgje));
                    break;
                default:
                    break;
            }

            // Title, industry and contact are filled the same way for every type in this section.
            viewHodler.need_item_1tv11.setText(need.getTitle());
            viewHodler.need_item_2tv11.setText(need.getIndustry());
            viewHodler.need_item_contact11.setText(need.getContact());
            // Runs after the switch, so type 3 gets a literal item11 label while item21 keeps its
            // layout text.
            if (type == 3){
                viewHodler.item11.setText("孵化器：");
            }
        }

        return view;
    }

    /**
     * Holds the views of both sections; it is never stored as the row's tag, so it lives only for
     * one getView call.
     */
    class ViewHodler {
        private ImageView need_item_photo;
        private TextView need_item_titile, need_item_ratio, need_item_money,
                need_item_industry, need_item_contact, item1, item2, item3, item4,
                item5, time_tv;
        private LinearLayout ll, feitime;

        private ImageView need_item_photo1;
        private TextView need_item_1tv11, need_item_2tv11,
                 need_item_contact11, item11, item21, item31;
        private LinearLayout ll11;

        private LinearLayout layout1,layout2;
    }
}
