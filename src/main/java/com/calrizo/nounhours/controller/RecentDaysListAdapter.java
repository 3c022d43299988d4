package com.calrizo.nounhours.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrizo.nounhours.R;
import com.calrizo.nounhours.helper.DateHelper;
import com.calrizo.nounhours.model.Day;

import java.util.List;

/**
 * Adapter for the recent days list; one row a day, with its times, duration and balance, or
 * "pending" while the pickup is missing.
 */
public class RecentDaysListAdapter extends RecyclerView.Adapter<RecentDaysListAdapter.RecentViewHolder> {

    private List<Day> recentDaysList;
    private Context context;
    private OnDayClick onDayClick;

    /**
     * The list is kept by reference, so the caller's changes show after notifyDataSetChanged.
     */
    public RecentDaysListAdapter(Context context, List<Day> recentDaysList) {
        this.context = context;
        this.recentDaysList = recentDaysList;
    }

    @Override
    public void onBindViewHolder(@NonNull RecentViewHolder holder, int position) {
        final Day recentDay = recentDaysList.get(position);
        holder.dayDate.setText(recentDay.displayLongDateFormat());
        // An open day shows "pending" for the pick-up time and leaves the balance blank. The
        // duration is still shown from getDuration.
        String pickup = recentDay.isDayComplete()
                ? DateHelper.formatDate(recentDay.getPickup(), "HH:mm")
                : context.getString(R.string.pending);
        holder.dayTimes.setText(DateHelper.formatDate(recentDay.getDropoff(), "HH:mm") + " - " + pickup);
        // For example, 08:00 to 18:30 shows "10h30".
        holder.dayDuration.setText(DateHelper.millisecondsToHHMM(recentDay.getDuration()));
        holder.dayBalance.setText(recentDay.isDayComplete() ? recentDay.displayFormattedBalance() : "");
    }

    @Override
    @NonNull
    public RecentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recent_day_row, parent, false);
        return new RecentViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return recentDaysList.size();
    }

    /**
     * Replaces the listed day that equals the given one, that is the day of the same date.
     */
    public void updateDay(Day recentDay) {
        for (int i = 0; i < recentDaysList.size(); i++) {
            // Days are matched by Day.equals, and only the first match is replaced. A day not
            // found in the list is ignored, not added.
            if (recentDay.equals(recentDaysList.get(i))) {
                recentDaysList.set(i, recentDay);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * This clears the caller's list too, since the adapter shares it by reference.
     */
    public void empty() {
        this.recentDaysList.clear();
        // Update the adapter and notify data set changed
        notifyDataSetChanged();
    }

    public void setOnDayClick(OnDayClick onDayClick) {
        this.onDayClick = onDayClick;
    }

    public interface OnDayClick {
        void onDayItemClick(int position);
    }

    /**
     * Row holder for one day; a tap reports the adapter position to the registered listener.
     */
    public class RecentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView dayDate;
        TextView dayTimes;
        TextView dayDuration;
        TextView dayBalance;

        private RecentViewHolder(View itemView) {
            super(itemView);
            this.dayDate = itemView.findViewById(R.id.recent_day_row_date);
            this.dayTimes = itemView.findViewById(R.id.recent_day_row_times);
            this.dayDuration = itemView.findViewById(R.id.recent_day_row_duration);
            this.dayBalance = itemView.findViewById(R.id.recent_day_row_balance);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is the adapter's current one, so it can be NO_POSITION (-1) while a
            // layout change is pending.
            onDayClick.onDayItemClick(getAdapterPosition());
        }
    }
}
