/*
 * Each row shows the track's name and a fixed phone icon. onCreateViewHolder and onBindViewHolder
 * hand off to the public createContactViewHolder and bindContact, so a subclass can override them.
 * The position given to the listener is the one captured when the row was bound. The listener may
 * be null, and then taps do nothing.
 */
package com.tools.ringtones.tamilringfeee.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tools.ringtones.tamilringfeee.R;
import com.tools.ringtones.tamilringfeee.listener.OnItemCheckedListener;
import com.tools.ringtones.tamilringfeee.model.Track;

import java.util.List;

/**
 * Adapter listing contacts, one row per Track, titled by the contact's name; a tap reports the row
 * position as checked.
 */
public class ContactAdapter extends RecyclerView.Adapter {
    /**
     * Each of these fields is set once in the constructor; tracks backs both the titles and the
     * row count.
     */
    protected Context context;
    protected List<Track> tracks;
    protected OnItemCheckedListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns ContactViewHolder instances.
        bindContact((ContactViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createContactViewHolder(parent, viewType);
    }


    /**
     * Looks up the row's views by id once per inflated row, so binding does not have to search the
     * view tree again.
     */
    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView actionImage;
        public View cardView;

        public ContactViewHolder(View itemView, int viewType) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.myTextViewTitle);
            cardView = itemView.findViewById(R.id.cardView);
            actionImage = (ImageView) itemView.findViewById(R.id.myImageViewAction);
        }
    }

    public ContactAdapter(Context context, List<Track> tracks, OnItemCheckedListener listener) {
        this.context = context;
        this.tracks = tracks;
        this.listener = listener;
    }

    public ContactViewHolder createContactViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with the parent but not attached to it, so its layout params
        // resolve against the parent while the RecyclerView stays in charge of adding the row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact, parent, false);
        return new ContactViewHolder(view, viewType);
    }

    public void bindContact(final ContactViewHolder holder, final int position) {
        holder.titleView.setText(tracks.get(position).name);
        holder.actionImage.setImageResource(R.drawable.ic_phone_dark);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is always reported as checked (true); there is no path here that reports
                // unchecking.
                if (listener != null)
                    listener.onItemChecked(position, true);
            }
        });
    }


    @Override
    public int getItemCount() {
        // A null list is treated as empty, so an adapter built without data shows zero rows
        // instead of throwing.
        return tracks != null ? tracks.size() : 0;
    }


}
