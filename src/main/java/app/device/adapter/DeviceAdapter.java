/*
 * Builds device list rows from a DeviceInfo list that the caller can swap through setDevices,
 * which also asks the list to rebind. getView sets the name, an icon and type label chosen by
 * product code, the alias, and an online or offline look chosen by the countdown.
 */
package app.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalderen.app.R;

import java.util.List;

import scale.device.DeviceInfo;

/**
 * Rows of the device list; a null list shows no rows.
 */
public class DeviceAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Not copied: the adapter reads the caller's list directly, so edits to it appear at the next
     * rebind.
     */
    private List<DeviceInfo> devices;

    public DeviceAdapter(Context context, List<DeviceInfo> devices) {
        this.context = context;
        this.devices = devices;
    }

    public void setDevices(List<DeviceInfo> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With a null list the count is 0, so the list never asks getItem or getView for a row.
        return devices == null ? 0 : devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds the same way as DeviceListFragment.refreshVisibleRows: offline rows (countdown 0)
     * show the battery mark, white text and the dark background.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating with the parent but attachToRoot false applies the layout's params without
        // adding the row to the list.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_device, parent, false);
        DeviceInfo di = devices.get(position);
        TextView tvName = row.findViewById(R.id.tv_device_name);
        TextView tvType = row.findViewById(R.id.tv_location_name);
        TextView tvDistance = row.findViewById(R.id.tv_distance);
        ImageView imgLeft = row.findViewById(R.id.bg_item);
        ImageView tvIcon = row.findViewById(R.id.icon_left);
        ImageView battery = row.findViewById(R.id.battery_small);

        tvName.setText(di.getModel());
        // Status B of 1 picks the name colour and anything else picks white. The offline branch
        // below can still override it.
        tvName.setTextColor(context.getColor(di.getStatusB() == 1
                ? R.color.device_text_name : R.color.color_ffffff));

        // Codes 772 and 775 share the T icon, while 773 and 774 get their own icons. All three
        // show the same type label. Other codes leave both views as the inflated or reused row had
        // them.
        int code = di.getProductCode();
        if (code == 772 || code == 775) {
            tvIcon.setImageResource(R.drawable.ic_device_t);
            tvType.setText(context.getString(R.string.device_namet));
        } else if (code == 773) {
            tvIcon.setImageResource(R.drawable.ic_device_w);
            tvType.setText(context.getString(R.string.device_namet));
        } else if (code == 774) {
            tvIcon.setImageResource(R.drawable.ic_device_y);
            tvType.setText(context.getString(R.string.device_namet));
        }

        // Example: countdown 100 hides the battery mark and uses item_bg_2. Countdown 0 shows the
        // mark and forces white text even when status B is 1.
        if (di.getCountdown() != 0) {
            battery.setVisibility(View.GONE);
            imgLeft.setBackgroundResource(R.drawable.item_bg_2);
        } else {
            battery.setVisibility(View.VISIBLE);
            tvName.setTextColor(context.getColor(R.color.color_ffffff));
            imgLeft.setBackgroundResource(R.drawable.item_bg_5);
        }
        // The distance view shows the alias.
        tvDistance.setText(di.getAlias());
        return row;
    }
}
