/*
 * Shows Week objects in a RecyclerView, with an accumulated-balance row at position 0 and a week
 * row at every other position. Week rows show the week label with its number, the total duration,
 * and the signed balance from Week.displayFormattedBalance. The top row shows the milliseconds
 * given to setBalance, followed by the accumulated label. The adapter edits the caller's list in
 * place and calls a notify method after each edit: add inserts at the top, updateWeek swaps a
 * matching week in place, and remove and empty delete.
 */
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
import com.calrizo.nounhours.model.Week;

import java.util.List;

public class RecentWeeksListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Week> recentWeeksList;
    private Context context;
    private final int WEEK_ROW = 0;
    private final int BALANCE_ROW = 1;
    /**
     * Milliseconds shown in the top row; setBalance doesn't notify, so a new value appears only
     * after the next rebind.
     */
    private long balance;

    public RecentWeeksListAdapter(Context context, List<Week> recentWeeksList) {
        this.context = context;
        this.recentWeeksList = recentWeeksList;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case WEEK_ROW:
                final Week recentWeek = recentWeeksList.get(position);
                RecentViewHolder recentViewHolder = (RecentViewHolder) holder;
                // Built from resource strings: the week_1stC text, a space, then the number, so
                // week 12 ends in " 12".
                recentViewHolder.weekName.setText(context.getString(R.string.week_1stC) + " " + String.valueOf(recentWeek.getWeekNumber()));
                recentViewHolder.weekDuration.setText(DateHelper.millisecondsToHHMM(recentWeek.getTotalDuration()));
                recentViewHolder.weekBalance.setText(
                        context.getString(R.string.balance) + " : " + recentWeek.displayFormattedBalance());

                break;
            case BALANCE_ROW:
                BalanceViewHolder balanceViewHolder = (BalanceViewHolder) holder;
                // E.g. a balance of 5,400,000 ms gives "01h30" followed by a space and the
                // accumulated string.
                String accumulatedBalance = DateHelper.millisecondsToHHMM(this.balance) + " " + context.getString(R.string.accumulated);
                balanceViewHolder.balanceTime.setText(accumulatedBalance);
                break;
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        // Anything other than BALANCE_ROW becomes a week row, using the same recent_period_row
        // layout as the months adapter.
        if (viewType == BALANCE_ROW) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.accumulated_balance_row, parent, false);
            return new BalanceViewHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recent_period_row, parent, false);
            return new RecentViewHolder(v);
        }
    }

    /**
     * Finds the first week equal to recentWeek, meaning the same week number and year, replaces it
     * at the same index and returns the replaced object. When no week matches it returns null and
     * leaves the list and view untouched.
     */
    public Week updateWeek(Week recentWeek){
        Week selectedWeek = null;
        for (Week week : recentWeeksList) {
            if (recentWeek.equals(week)){
                selectedWeek = week;
                break;
            }
        }
        if (selectedWeek != null) {
            // The new week takes the old one's place, so the list order stays.
            recentWeeksList.set(recentWeeksList.indexOf(selectedWeek), recentWeek);
            notifyDataSetChanged();
        }
        return selectedWeek;
    }

    @Override
    public int getItemCount() {
        return recentWeeksList.size();
    }

    public void add(Week recentWeek) {
        // Index 0 puts the newest week first.
        recentWeeksList.add(0, recentWeek);
        // Update the adapter and notify data set changed
        notifyItemInserted(0);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        recentWeeksList.remove(position);
        // Update the adapter and notify data set changed
        notifyItemRemoved(position);
        notifyDataSetChanged();
    }

    public void empty() {
        // Clears the list shared with the caller, not a copy.
        this.recentWeeksList.clear();
        // Update the adapter and notify data set changed
        notifyDataSetChanged();
    }

    public void setBalance(long balance){
        this.balance = balance;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the balance row whatever the list holds.
        if (position == 0) {
            return BALANCE_ROW;
        } else {
            return WEEK_ROW;
        }
    }

    /**
     * Holds the three text views of recent_period_row; week rows set no click listener.
     */
    class RecentViewHolder extends RecyclerView.ViewHolder {

        TextView weekName;
        TextView weekDuration;
        TextView weekBalance;

        RecentViewHolder(View itemView) {
            super(itemView);
            this.weekBalance = itemView.findViewById(R.id.recent_period_list_row_balance);
            this.weekName = itemView.findViewById(R.id.recent_period_list_row_period);
            this.weekDuration = itemView.findViewById(R.id.recent_period_list_row_duration);
        }
    }

    public class BalanceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView balanceText;
        TextView balanceTime;

        private BalanceViewHolder(View itemView) {
            super(itemView);
            this.balanceTime = itemView.findViewById(R.id.accumulated_balance_row_time);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
        }
    }
}
