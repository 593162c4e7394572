/*
 * Shows upgrade log lines from a list of LogModel, each with a status marker chosen by its state.
 * Success and fail rows show a fixed icon. A progress row adds a bar and percent text, and a doing
 * row hides the icon and spins a wait image instead. The list is stored as given, not copied.
 */
package com.elvitix.hlkradartool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.elvitix.hlkradartool.R;
import com.elvitix.hlkradartool.data.LogModel;

import java.util.List;

public class UpdateMessageAdapter extends RecyclerView.Adapter<UpdateMessageAdapter.MsgViewHolder> {
    private Context mContext;
    private List<LogModel> msgList;

    public UpdateMessageAdapter(Context context, List<LogModel> msgList) {
        this.mContext = context;
        this.msgList = msgList;
    }

    @Override
    public MsgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.message_item, parent, false);
        return new MsgViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MsgViewHolder holder, int position) {
        // 绑定数据
        LogModel msg = msgList.get(position);
        // A fresh rotation animation is loaded on every bind, but only the doing state starts it.
        Animation operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.rotate_anim);

        // Rows are recycled, so each handled state sets all four status views, and the states
        // other than doing clear any animation left from an earlier binding; without this, a
        // reused row could keep spinning.
        switch (msg.state) {
            case LogStateSuccess:
                holder.imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.success));
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageViewWait.setVisibility(View.GONE);
                holder.imageViewWait.clearAnimation();
                holder.progressBar.setVisibility(View.GONE);
                holder.tvProgress.setVisibility(View.GONE);
                break;
            case LogStateProgress:
                holder.imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.refresh));
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageViewWait.setVisibility(View.GONE);
                holder.imageViewWait.clearAnimation();
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.tvProgress.setVisibility(View.VISIBLE);
                // A negative iProgress leaves the bar and text as they were; for example, 42 sets
                // the bar to 42 and the text to "42%".
                if (msg.iProgress >= 0) {
                    holder.progressBar.setProgress(msg.iProgress);
                    holder.tvProgress.setText(msg.iProgress + "%");
                }
                break;
            case LogStateFail:
                holder.imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.fail));
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageViewWait.setVisibility(View.GONE);
                holder.imageViewWait.clearAnimation();
                holder.progressBar.setVisibility(View.GONE);
                holder.tvProgress.setVisibility(View.GONE);
                break;
            case LogStateDoing:
                // The doing state hides the result icon and the progress views and shows only the
                // spinning wait image.
                holder.imageView.setVisibility(View.GONE);
                holder.imageViewWait.setVisibility(View.VISIBLE);
                holder.imageViewWait.startAnimation(operatingAnim);
                holder.progressBar.setVisibility(View.GONE);
                holder.tvProgress.setVisibility(View.GONE);
                break;
        }
        // The message text is set for every row, whatever its state.
        holder.tvName.setText(msg.message);
    }

    @Override
    public int getItemCount() {
        // Reads the size on every call, so the list must not be null.
        return msgList.size();
    }

    /**
     * Holds a row's views, looked up once when the row is created, so binds do not repeat
     * findViewById.
     */
    public class MsgViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        AppCompatImageView imageView;
        AppCompatImageView imageViewWait;
        ProgressBar progressBar;
        TextView tvProgress;

        public MsgViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.text1);
            imageView = itemView.findViewById(R.id.imageView1);
            imageViewWait = itemView.findViewById(R.id.imageViewWait);
            progressBar = itemView.findViewById(R.id.progressBar);
            tvProgress = itemView.findViewById(R.id.tvProgress);
        }
    }
}
