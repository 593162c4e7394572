/*
 * Binds a list of strings to rows holding one text view each, and reports taps to a listener
 * supplied by the caller, passing the row's text and its position.
 */
package com.elvitix.hlkradartool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvitix.hlkradartool.R;

import java.util.List;

public class BottomDialogAdapter extends RecyclerView.Adapter<BottomDialogAdapter.ViewHolder> {

    Context context;
    List<String> dataList;
    ClickListener listener;
    public BottomDialogAdapter(Context context, List<String> dataList, ClickListener listener){
        this.context = context;
        this.dataList = dataList;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_bottom_dialog, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The click handler is attached again on each bind. It sends the text shown at the moment
        // of the tap and the position captured at bind time. With a null listener, taps do
        // nothing.
        holder.textView.setText(dataList.get(position));
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener){
                    listener.onClick(holder.textView.getText().toString(),position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown.
        return null!= dataList? dataList.size(): 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        TextView textView;
        public ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView)itemView.findViewById(R.id.text);
        }
    }
    /**
     * Implemented by the caller to receive the tapped row's text and index.
     */
    public interface ClickListener {
        public void onClick(String data, int position);
    }
}
