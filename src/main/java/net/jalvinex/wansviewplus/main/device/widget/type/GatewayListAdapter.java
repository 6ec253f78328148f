/*
 * Binds gateway devices, held as Camera objects, into cards and opens the gateway settings screen
 * when a card is tapped. Each card shows the name, a child-device count, a connection status badge
 * and a firmware update dot. BaseDeviceAdapter calls onCreateViewHolder to inflate each card and
 * onBindViewHolder to fill it from the camera's refreshStatus, onlineStatus, slaves list and
 * firmware flag.
 */
package net.jalvinex.wansviewplus.main.device.widget.type;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import java.util.List;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.device.GSeriesGateway.setting.GatewaySettingActivity;
import net.jalvinex.wansviewplus.main.device.widget.BaseDeviceAdapter;
import net.jalvinex.wansviewplus.support.core.device.Camera;

public class GatewayListAdapter extends BaseDeviceAdapter<Camera> {

    private Activity activity;
    private LayoutInflater inflater;

    /**
     * Caches the card's child views once per inflated card, including the Lottie animation shown
     * while upgrading, so binds avoid repeated lookups.
     */
    class GatewayViewHolder extends RecyclerView.ViewHolder {

        private LottieAnimationView animationView;
        private TextView titleText;
        private TextView statusText;
        private TextView noteText;
        private ImageView settingIcon;
        private View dotView;
        private CardView rootCard;
        public GatewayViewHolder(View itemView) {
            super(itemView);
            noteText = itemView.findViewById(R.id.tv_gateway_note_item);
            titleText = itemView.findViewById(R.id.tv_gateway_title_item);
            rootCard  = itemView.findViewById(R.id.cv_gateway_root);
            settingIcon = itemView.findViewById(R.id.iv_gateway_setting);
            dotView = itemView.findViewById(R.id.view_dot);
            statusText = itemView.findViewById(R.id.tv_device_status);
            animationView = (LottieAnimationView)itemView.findViewById(R.id.lav_animation);
        }
    }

    /**
     * Keeps the activity for strings, resources and starting the settings screen.
     */
    public GatewayListAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new GatewayViewHolder(inflater.inflate(R.layout.item_gateway_g_list, parent, false));
    }

    /**
     * Refills the card from the camera each time a recycled holder is bound.
     */
    @Override
    protected void onBindViewHolder(@NonNull Camera camera, int position, @NonNull RecyclerView.ViewHolder holder) {
        GatewayViewHolder viewHolder = (GatewayViewHolder) holder;
        // A null alias falls back to the device ID; an empty alias is shown as it is.
        if(camera.aliasName!=null)
            viewHolder.titleText.setText(camera.aliasName);
        else
            viewHolder.titleText.setText(camera.deviceId);

        // The note is the child-device label, a colon, the slave count and "/4": three slaves give
        // "label:3/4", while a null or empty list gives "label:0/4".
        List<String> slaves = camera.slaves;
        // A gateway holds at most four child devices
        if(slaves!=null&&slaves.size()>0)
            viewHolder.noteText.setText(String.format("%s:%s/4",activity.getString(R.string.set_child_device),camera.slaves.size()));
        else
            viewHolder.noteText.setText(String.format("%s:0/4",activity.getString(R.string.set_child_device)));

        // The whole card opens settings whatever the device status.
        viewHolder.rootCard.setOnClickListener(view -> onSettingClick(camera, view));
        // The settings icon is light while refreshStatus is 0 and mid otherwise.
        if(camera.refreshStatus==0){
            viewHolder.settingIcon.setImageResource(R.mipmap.ic_setting_light);
        }else{
            viewHolder.settingIcon.setImageResource(R.mipmap.ic_setting_mid);
        }
        // refreshStatus 0 overrides onlineStatus with the gray connecting badge and a visible
        // note.
        if (camera.refreshStatus == 0) {
            viewHolder.animationView.setVisibility(View.GONE);
            viewHolder.statusText.setText(activity.getResources().getString(R.string.home_connecting));
            viewHolder.noteText.setVisibility(View.VISIBLE);
            viewHolder.statusText.setBackgroundResource(R.drawable.shape_gray_thrid_fill_t80);
        } else {
            // onlineStatus 1 shows the offline badge; 2 shows yellow connecting for refreshStatus
            // 1 and blue online for 2.
            if (camera.onlineStatus == 1) {
                viewHolder.animationView.setVisibility(View.GONE);
                viewHolder.noteText.setVisibility(View.VISIBLE);
                viewHolder.statusText.setText(activity.getResources().getString(R.string.home_offline));
                viewHolder.statusText.setBackgroundResource(R.drawable.shape_gray_thrid_fill_t80);
            } else if (camera.onlineStatus == 2) {
                if (camera.refreshStatus == 1) {
                    viewHolder.noteText.setVisibility(View.VISIBLE);
                    viewHolder.animationView.setVisibility(View.GONE);
                    viewHolder.statusText.setText(activity.getResources().getString(R.string.home_connecting));
                    viewHolder.statusText.setBackgroundResource(R.drawable.shape_yellow_first_fill_t80);
                } else if (camera.refreshStatus == 2) {
                    viewHolder.noteText.setVisibility(View.VISIBLE);
                    viewHolder.animationView.setVisibility(View.GONE);
                    viewHolder.statusText.setText(activity.getResources().getString(R.string.home_online));
                    viewHolder.statusText.setBackgroundResource(R.drawable.shape_blue_fill_t80);
                }
            } else if (camera.onlineStatus == 4) {
                // While upgrading, the animation takes the place of the child-count note.
                viewHolder.animationView.setVisibility(View.VISIBLE);
                viewHolder.noteText.setVisibility(View.GONE);
                viewHolder.statusText.setText(activity.getResources().getString(R.string.set_upgrading));
                viewHolder.statusText.setBackgroundResource(R.drawable.shape_yellow_first_fill_t80);
            }
        }

        // The dot is shown only when hasFwNewVersion reports newer firmware.
        if(camera.hasFwNewVersion())
            viewHolder.dotView.setVisibility(View.VISIBLE);
        else
            viewHolder.dotView.setVisibility(View.GONE);
    }

    /**
     * Starts the gateway settings screen for the tapped camera's device ID.
     */
    private void onSettingClick(Camera camera, View view) {
        GatewaySettingActivity.start(activity, camera.deviceId);
    }
}
