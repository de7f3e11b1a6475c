package giphy.smartlist;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import sp.j_2;

public abstract class SmartViewHolder extends RecyclerView.ViewHolder {

    public SmartViewHolder(View view) {
        super(view);
    }

    public abstract void bind(Object payload);

    public boolean loadMore(eq.a_2<j_2> onLoad) {
        return false;
    }

    public abstract void release();
}
