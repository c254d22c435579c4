/*
 * Fills a grid with one cell per device, showing its name, a connected or disconnected label and a
 * picture loaded asynchronously. Cells reuse their views through a holder stored in the row tag.
 * addDevicesToAdapter replaces the contents and appends a placeholder device whose picture id
 * marks it as the add button. getView draws that entry with its own image and no status text.
 */
package com.fentedex.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.android.R;
import com.fentedex.android.model.Device;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import utils.PrefManager;

public class CustomGridViewAdapter extends ArrayAdapter<Device> {
    private Context context;
    private int layoutResourceId;
    /**
     * Same list as the one passed to ArrayAdapter, so clearing and refilling it in
     * addDevicesToAdapter also changes what the superclass sees.
     */
    private List<Device> data;
    private ImageLoader imageLoader;


    public CustomGridViewAdapter(Context context, int layoutResourceId, List<Device> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        imageLoader = ImageLoader.getInstance();
    }

    public List<Device> getData(){
        return data;
    }

    @Override
    public int getCount() {
        // Counts the placeholder entry too, so after addDevicesToAdapter with three devices this
        // returns four.
        return data.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RecordHolder holder;

        if (row == null) {
            // Casts context to Activity, so the adapter must be built with an Activity context.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new RecordHolder();
            // The font is loaded from assets once per inflated row and reused while the row is
            // recycled.
            holder.font = Typeface.createFromAsset(getContext().getAssets(), "OpenSans-Regular.ttf");
            holder.txtTitle = (TextView) row.findViewById(R.id.item_text);
            holder.txtTitleConnect = (TextView) row.findViewById(R.id.item_connection_text);
            holder.imageItem = (ImageView) row.findViewById(R.id.item_image);
            row.setTag(holder);
        } else {
            holder = (RecordHolder) row.getTag();
        }

        Device item = data.get(position);
        holder.txtTitle.setText(item.getName());
        holder.txtTitle.setTypeface(holder.font);
        if (item.getIs_connected()) {
            holder.txtTitleConnect.setText("Connecté");
            holder.txtTitleConnect.setTextColor(context.getResources().getColor(R.color.color_menu));
        } else {
            holder.txtTitleConnect.setText("Deconnecté");
            holder.txtTitleConnect.setTextColor(context.getResources().getColor(R.color.red));
        }
        // The add-button entry has no connection state, so its status text is emptied.
        if (item.getPicture_id() == Device.ID_PICTURE_ADD_DEVICE) {
            imageLoader.displayImage("drawable://" + R.drawable.btn_ajouter_beeping, holder.imageItem);
            holder.imageItem.setImageResource(R.drawable.btn_ajouter_beeping);
            holder.txtTitleConnect.setText("");
            holder.txtTitleConnect.setTypeface(holder.font);
        } else {
            // The placeholder is set first, and the recycled row's pending load cancelled, so a
            // recycled row does not show the previous device's picture. A stored non-empty URI is
            // used first, then the thumbnail of the picture id.
            imageLoader.cancelDisplayTask(holder.imageItem);
            holder.imageItem.setImageResource(R.drawable.btn_ajouter_beeping_no);
            // A stored entry with an empty URI keeps the placeholder and does not fall back to the
            // thumbnail. A picture id of -1 with no stored entry also keeps the placeholder.
            if (PrefManager.getInstance(context).getDeviceImage(item.getId()) != null) {
                String image = PrefManager.getInstance(context).getDeviceImage(item.getId()).getUri();
                if (!TextUtils.isEmpty(image)) {
                    imageLoader.displayImage(image, holder.imageItem);
                }
            } else {
                if (item.getPicture_id() != -1) {
                    String url = "https://pictures-service.example/api/pictures/" + item.getPicture_id() + "?type=thumbnail&access_token=" + PrefManager.getInstance(context).getToken();
                    imageLoader.displayImage(url, holder.imageItem);
                    // the access token is left out of the log
                    Log.d("CustomGridViewAdapter", "https://pictures-service.example/api/pictures/" + item.getPicture_id());
                }
            }
        }
        return row;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list is refilled.
        return position;
    }

    @Nullable
    @Override
    public Device getItem(int position) {
        return data.get(position);
    }

    /**
     * Caches a row's views and font through setTag so recycled rows skip the view lookups.
     */
    static class RecordHolder {
        TextView txtTitle;
        TextView txtTitleConnect;
        ImageView imageItem;
        Typeface font;

    }

    public void addDevicesToAdapter(List<Device> devices){
        data.clear();
        data.addAll(devices);
        // The placeholder has an empty name and lands last, after the real devices.
        data.add(new Device("", Device.ID_PICTURE_ADD_DEVICE));
        notifyDataSetChanged();
    }
}
