/*
 * Binds a list of SampleDto entries to RecyclerView rows, and treats a null entry in the list as
 * the marker for a loading row. getItemViewType maps each position to the item or loading type.
 * onCreateViewHolder inflates the matching layout and holder for that type. onBindViewHolder fills
 * item rows with the entry's name, bitmap and body text and tints the card by position. The
 * adapter reads the caller's list directly, so changes to it show once the RecyclerView rebinds.
 */
package com.fenrirel.cardadapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrirel.dto.SampleDto;
import com.fenrirel.fenrirel.R;

import java.util.ArrayList;
import java.util.List;

public class CardAdapterHome extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Replaced by the constructor with the caller's list; getItemCount and every bind read it by
     * position.
     */
    List<SampleDto> list = new ArrayList<SampleDto>();
    Context context;
    /**
     * Holds the resource id R.integer.key itself, not the integer's value, and is used as the tag
     * key on each card image.
     */
    private static int ID_TAG = R.integer.key;
    /**
     * These are the only two values getItemViewType returns, and onCreateViewHolder has a branch
     * for each.
     */
    private final int VIEW_TYPE_ITEM = 0, VIEW_TYPE_LOADING = 1;



    public CardAdapterHome(List<SampleDto> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        System.out.println("Inside" + " getItemViewType" + " " + "position : " + position);
        // A null entry stands for a loading row: for a list [a, b, null], positions 0 and 1 give
        // VIEW_TYPE_ITEM and position 2 gives VIEW_TYPE_LOADING.
        return list.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        System.out.println("Inside" + " onCreateViewHolder" + " " + "viewType : " + viewType);
        RecyclerView.ViewHolder holder = null;
        if (viewType == VIEW_TYPE_ITEM) {
            View itemView = LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.card_view_home, parent, false);
            holder = new ViewHolder1(itemView);

        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            holder = new LoadingViewHolder(view);
        }
        return holder;

    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof ViewHolder1) {
            System.out.println("Inside" + " " + "onCreateViewHolder holder1 instanceof ViewHolder1");
            ViewHolder1 holder1 = (ViewHolder1) viewHolder;

            // Keeps the bound entry on the holder, so the holder can reach the row's data after
            // binding.
            holder1.dto = getItem(position);


            holder1.textName.setText(list.get(position).name);
            holder1.cardimage.setImageBitmap(list.get(position).userBitmapImage);
            holder1.bodyText.setText(list.get(position).bodyText);
            // The image id is stored as its decimal text under ID_TAG, so an imageId of 42 becomes
            // the tag "42".
            String value = String.format("%d", list.get(position).imageId);
            holder1.cardimage.setTag(ID_TAG, value);


            // The background alternates on the position, so a rebound row keeps its colour.
            cardView = (CardView) holder1.itemView;
            // Odd positions such as 1 and 3 get tab1, and even ones such as 0 and 2 get White.
            if (position % 2 == 1) {
                cardView.setCardBackgroundColor(context.getResources()
                        .getColor(R.color.tab1));
            } else {
                cardView.setCardBackgroundColor(context.getResources()
                        .getColor(R.color.White));
            }


        } else if (viewHolder instanceof LoadingViewHolder) {


            System.out.println("Inside" + " " + "onCreateViewHolder holder1 instanceof LoadingViewHolder");

            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) viewHolder;
            // Loading rows carry no data, so binding only sets the progress bar to indeterminate.
            loadingViewHolder.progressBar.setIndeterminate(true);

        }

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }


    /* VIEW HOLDER sub - CLASS */
    public class ViewHolder1 extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView cardimage;
        TextView textName, textReportIssue, bodyText;
        SampleDto dto;


        public ViewHolder1(View itemView) {
            super(itemView);

            cardimage = (ImageView) itemView.findViewById(R.id.cardimage);
            textName = (TextView) itemView.findViewById(R.id.textName);
            bodyText = (TextView) itemView.findViewById(R.id.bodyText);
            // Writes the card into the adapter's shared cardView field. onBindViewHolder later
            // reassigns that field from itemView before tinting.
            cardView = (CardView) itemView.findViewById(R.id.card_view);


        }

        @Override
        public void onClick(View v) {

            Toast.makeText(context, "Onclick called", Toast.LENGTH_LONG).show();
        }
    }
    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            System.out.println("Inside" + " " + "LoadingViewHolder class");
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        }
    }

    @Override
    public int getItemCount() {
        // Counts null loading markers too, so a trailing loading row takes a position like any
        // item.
        return list.size();
    }

    public SampleDto getItem(int i) {
        return list.get(i);
    }

    /**
     * Shared by every holder and every bind rather than kept per row, so it only holds the card
     * assigned most recently.
     */
    CardView cardView;
}
