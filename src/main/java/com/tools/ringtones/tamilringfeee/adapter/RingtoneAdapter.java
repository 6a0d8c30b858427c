/*
 * Binds Ringtone rows that show a title, either a mm:ss duration or a description, a type label,
 * and a meter view. One row at a time can be selected, and playing decides how the selected row's
 * meter is set up. A tap stores the position, rebinds every row and then tells the listener.
 * setSelectedPosition and setPlaying only store the new value, so the caller has to trigger a
 * rebind before the rows show it.
 */
package com.tools.ringtones.tamilringfeee.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tools.ringtones.tamilringfeee.R;
import com.tools.ringtones.tamilringfeee.listener.OnPositionClickListener;
import com.tools.ringtones.tamilringfeee.model.Ringtone;

import io.gresse.hugo.vumeterlibrary.VuMeterView;

import java.util.List;

public class RingtoneAdapter extends RecyclerView.Adapter {
    protected Context context;
    protected List<Ringtone> tracks;
    private OnPositionClickListener listener;
    /**
     * -1 selects no row, because adapter positions start at 0.
     */
    private int selectedPosition = -1;
    private boolean playing = false;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRingtoneViewHolder((RingtoneViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRingtoneViewHolder(parent, viewType);
    }

    public static class RingtoneViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView durationView;
        public VuMeterView vuMeter;
        public CardView cardView;
        public TextView typeView;

        public RingtoneViewHolder(View itemView, int viewType) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.myTextViewTitle);
            durationView = (TextView) itemView.findViewById(R.id.myTextViewDuration);
            cardView = (CardView) itemView.findViewById(R.id.cardView);
            vuMeter = (VuMeterView) itemView.findViewById(R.id.vumeter);
            typeView = (TextView) itemView.findViewById(R.id.type);
        }
    }

    public RingtoneAdapter(Context context, List<Ringtone> tracks, OnPositionClickListener listener) {
        this.context = context;
        this.tracks = tracks;
        this.listener = listener;
    }

    public RingtoneViewHolder createRingtoneViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ringtone, parent, false);
        return new RingtoneViewHolder(view, viewType);
    }

    public void bindRingtoneViewHolder(final RingtoneViewHolder holder, final int position) {
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                // Rebinding every row is what hides the meter on the row that was selected before;
                // refreshing only the tapped row would leave two meters visible.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onPositionClick(position);
                }
            }
        });
        holder.titleView.setText(tracks.get(position).name);
        // The duration is split into minutes and seconds; 125 gives 125/60 = 2 and 125%60 = 5,
        // shown as "02:05".
        if (tracks.get(position).showDuration) {
            holder.durationView.setText(String.format("%02d", tracks.get(position).duration / 60) + ":"
                    + String.format("%02d", tracks.get(position).duration % 60));
        } else {
            // When showDuration is false, a zero duration shows the description in place of a
            // time; a nonzero duration still uses the mm:ss format.
            if (tracks.get(position).duration == 0) {
                holder.durationView.setText(tracks.get(position).description);
            } else {
                holder.durationView.setText(String.format("%02d", tracks.get(position).duration / 60) + ":" +
                        String.format("%02d", tracks.get(position).duration % 60));
            }
        }

        // Rows are recycled, so every branch sets the meter's visibility. Rows that are not
        // selected are hidden, and the selected row is always visible with playing choosing which
        // meter call runs.
        if (selectedPosition != position) {
            holder.vuMeter.a(true);
            holder.vuMeter.setVisibility(View.GONE);
        } else {
            if (playing) {
                holder.vuMeter.b(true);
                holder.vuMeter.setVisibility(View.VISIBLE);
            } else {
                holder.vuMeter.a(true);
                holder.vuMeter.setVisibility(View.VISIBLE);
            }
        }
        // Known type keys map to fixed labels, and any other non-null value becomes "Ringtone". A
        // null type clears the label so a recycled row does not keep its old text.
        if (tracks.get(position).type != null) {
            if (tracks.get(position).type.equals("is_alarm")) {
                holder.typeView.setText("Alarm");
            } else if (tracks.get(position).type.equals("is_notification")) {
                holder.typeView.setText("Notification");
            } else if (tracks.get(position).type.equals("is_music")) {
                holder.typeView.setText("Music");
            } else {
                holder.typeView.setText("Ringtone");
            }
        } else {
            holder.typeView.setText("");
        }
    }

    /**
     * Returns the adapter's own list reference, so changes made through it show up after the next
     * notify call.
     */
    public List<Ringtone> getTracks() {
        return tracks;
    }

    @Override
    public int getItemCount() {
        return tracks != null ? tracks.size() : 0;
    }

    /**
     * Does not notify the adapter; call notifyDataSetChanged afterwards for the meter to move.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Like setSelectedPosition, this only stores the flag; the selected row changes once it is
     * rebound.
     */
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
