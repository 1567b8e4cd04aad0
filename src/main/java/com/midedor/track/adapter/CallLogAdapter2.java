/*
 * Binds a list of call log entries to a RecyclerView. Each row shows the formatted date, the
 * number, the duration and an icon for the call type. The framework's create and bind callbacks
 * pass their work to createCallLogViewHolder and bindCallLog. updateCalls swaps in a new list and
 * redraws every row.
 */
package com.midedor.track.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.midedor.track.CustomViews.CustomTextView;
import com.midedor.track.R;
import com.midedor.track.calllog.CallLogItem;
import com.midedor.track.calllog.CallLogManager;

import java.util.ArrayList;

/**
 * The adapter is declared with the raw RecyclerView.Adapter type, so onCreateViewHolder returns
 * the base holder type and onBindViewHolder casts back to CallLogViewHolder.
 */
public class CallLogAdapter2 extends RecyclerView.Adapter {



    private Context context;

    private ArrayList<CallLogItem> calls;

    public CallLogAdapter2(Context context, ArrayList<CallLogItem> calls) {
        this.context = context;
        this.calls = calls;
    }

    /**
     * The given list is kept by reference, not merged. notifyDataSetChanged rebinds every visible
     * row because no finer change is reported.
     */
    public void updateCalls(ArrayList<CallLogItem> calls) {
        this.calls = calls;
        notifyDataSetChanged();
    }

    class CallLogViewHolder extends RecyclerView.ViewHolder {

        CustomTextView callTimeText;
        CustomTextView numberText;
        CustomTextView durationText;
        ImageView callTypeIcon;

        public CallLogViewHolder(View view) {
            super(view);

            callTimeText = (CustomTextView) view.findViewById(R.id.txtCallTime);
            numberText = (CustomTextView) view.findViewById(R.id.txtNumber);
            durationText = (CustomTextView) view.findViewById(R.id.txtCallDuration);
            callTypeIcon = (ImageView) view.findViewById(R.id.icnCallType);

        }
    }

    public CallLogViewHolder createCallLogViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false, so the RecyclerView adds the row itself. The parent is still
        // passed so the row's layout params are resolved against it.
        View itemView = LayoutInflater.from(context).inflate(R.layout.user_profile_calllog_item, parent, false);
        return new CallLogViewHolder(itemView);
    }

    public void bindCallLog(CallLogViewHolder viewHolder, int position) {
        CallLogItem call = calls.get(position);
        viewHolder.callTimeText.setText(CallLogManager.formatCallDate(call.getDate()));
        viewHolder.numberText.setText(call.getNumber());
        viewHolder.durationText.setText(call.getDurationText());

        // Only the exact, case-sensitive strings "Outgoing" and "Incoming" get their own icons.
        // Any other call type, e.g. "Missed" or "incoming", gets the missed-call icon.
        if (call.getCallType().equals("Outgoing")) {
            viewHolder.callTypeIcon.setImageResource(R.drawable.iv_outgoingcall);
        } else if (call.getCallType().equals("Incoming")) {
            viewHolder.callTypeIcon.setImageResource(R.drawable.iv_incomingcall);
        } else {
            viewHolder.callTypeIcon.setImageResource(R.drawable.iv_misscalled);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCallLogViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCallLog((CallLogViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // Reads whichever list is held now, which the caller can still change because it is kept
        // by reference.
        return calls.size();
    }
}
