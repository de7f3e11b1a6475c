/*
 * Row holder for one resource group; it only carries the ResourceGroupDispatcher that the group
 * adapter uses to bind and recycle the row.
 */
package app.download.item;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.soldaza.phone.business.resourcedata.ResourceGroupDispatcher;

public final class ResourceGroupViewHolder extends RecyclerView.ViewHolder
{
    public ResourceGroupDispatcher dispatcher;

    public ResourceGroupViewHolder(View itemView, ResourceGroupDispatcher dispatcherCallback)
    {
        super(itemView);
        dispatcher = dispatcherCallback;
    }

    public final ResourceGroupDispatcher getDispatcher()
    {
        return this.dispatcher;
    }
}
