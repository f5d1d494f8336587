/*
 * Lists the name and MAC address of each Bluetooth device in a list it shares with its creator.
 * Tapping a row passes that device to the listener. Because the list is held by reference, items
 * the creator adds show up once it calls notifyDataSetChanged.
 */
package pl.com.jaldetra.stocksurvey.adapter;

import android.bluetooth.BluetoothDevice;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import pl.com.jaldetra.stocksurvey.R;
import pl.com.jaldetra.stocksurvey.listener.OnDeviceItemClickListener;

public class DevicesAdapter extends RecyclerView.Adapter<DevicesAdapter.DeviceHolder> {

    private ArrayList<BluetoothDevice> data;
    private OnDeviceItemClickListener listener;

    public DevicesAdapter(ArrayList<BluetoothDevice> data, OnDeviceItemClickListener listener) {
        this.data = data;
        this.listener = listener;
    }

    @Override
    public DeviceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_device, parent, false);
        return new DeviceHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DeviceHolder holder, int position) {
        BluetoothDevice item = data.get(position);
        holder.nameTxt.setText(item.getName());
        holder.addressTxt.setText(item.getAddress());

        holder.bindListener(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class DeviceHolder extends RecyclerView.ViewHolder {
        TextView nameTxt, addressTxt;

        public DeviceHolder(View itemView) {
            super(itemView);
            this.nameTxt = (TextView) itemView.findViewById(R.id.device_name_txt);
            this.addressTxt = (TextView) itemView.findViewById(R.id.device_mac_txt);
        }

        /**
         * The position is fixed at bind time, but the device is looked up at click time. The
         * shared list must still hold that index when the row is tapped.
         */
        public void bindListener(final int position) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDeviceItemClick(data.get(position));
                }
            });
        }
    }
}
