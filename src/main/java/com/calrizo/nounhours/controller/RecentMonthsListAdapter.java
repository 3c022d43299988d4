/*
 * Shows a list of Month objects in a RecyclerView, each row giving the month name and its total
 * worked time formatted by DateHelper.millisecondsToHHMM, with the row's balance view hidden. The
 * adapter works directly on the list it is given, so add, remove and empty change the caller's
 * list too and then notify the view. Row clicks go to the OnItemClicked set through
 * setOnItemClicked, which has to be set before a row can be clicked. A string set through
 * setBalance fills the balance row type.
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
import com.calrizo.nounhours.model.Month;

import java.util.List;

public class RecentMonthsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept by reference, not copied; the newest month sits at index 0 because add inserts there.
     */
    private List<Month> recentMonthsList;
    private Context context;
    private OnItemClicked onItemClicked;
    /**
     * View-type codes returned by getItemViewType and checked in onCreateViewHolder and
     * onBindViewHolder; both sides must agree or the holder casts fail.
     */
    private final int MONTH_ROW = 0;
    private final int BALANCE_ROW = 1;

    public RecentMonthsListAdapter(Context context, List<Month> recentMonthsList) {
        this.context = context;
        this.recentMonthsList = recentMonthsList;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // Switches on the holder's own view type, so each cast below matches the class that
        // onCreateViewHolder built for that type.
        switch (holder.getItemViewType()) {
            case MONTH_ROW:
                final Month recentMonth = recentMonthsList.get(position);
                ((RecentViewHolder) holder).monthName.setText(recentMonth.displayMonthName());
                ((RecentViewHolder) holder).monthDuration.setText(DateHelper.millisecondsToHHMM(recentMonth.getTotalDuration()));
                ((RecentViewHolder) holder).monthBalance.setVisibility(View.GONE);
                break;
            case BALANCE_ROW:
                ((BalanceViewHolder) holder).balanceTime.setText(balance);
                break;
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        // Any type other than BALANCE_ROW becomes a month row.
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

    @Override
    public int getItemCount() {
        return recentMonthsList.size();
    }

    public void add(Month recentMonth) {
        // Index 0 puts the new month at the top of the list.
        recentMonthsList.add(0, recentMonth);
        // Update the adapter and notify data set changed
        notifyItemInserted(0);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        recentMonthsList.remove(position);
        // Update the adapter and notify data set changed
        notifyItemRemoved(position);
        notifyDataSetChanged();
    }

    public void empty() {
        this.recentMonthsList.clear();
        // Update the adapter and notify data set changed
        notifyDataSetChanged();
    }

    public void setOnItemClicked(OnItemClicked onItemClicked) {
        this.onItemClicked = onItemClicked;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports MONTH_ROW, so each holder is a RecentViewHolder.
        return MONTH_ROW;
    }

    public interface OnItemClicked {
        void onMonthItemClick(int position);
    }

    public class RecentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView monthDuration;
        TextView monthName;
        TextView monthBalance;

        private RecentViewHolder(View itemView) {
            super(itemView);
            this.monthBalance = itemView.findViewById(R.id.recent_period_list_row_balance);
            this.monthName = itemView.findViewById(R.id.recent_period_list_row_period);
            this.monthDuration = itemView.findViewById(R.id.recent_period_list_row_duration);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION while the row is being removed or
            // laid out; it is passed on unchanged.
            onItemClicked.onMonthItemClick(getAdapterPosition());
        }
    }

    private String balance;

    public void setBalance(String balance) {
        this.balance = balance;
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
