/*
 * Binds BottomChromaKeyFragment items to d_2 holders for a RecyclerView. Creation passes the
 * parent and the adapter's callback from getCallback to d_2.j, and binding hands the item to
 * holder.i.
 */
package app.ui.binders;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import binding.ItemBinder;

import app.chromakey.BottomChromaKeyFragment;

import me.ele.uetool.a_2.a_3.d_2;

public class AdapterItemBinder extends ItemBinder<BottomChromaKeyFragment, d_2>
{

    @Override
    public void onBindViewHolder(d_2 holder, BottomChromaKeyFragment item)
    {
        holder.i(item);
    }

    @Override
    public d_2 onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, RecyclerView.Adapter adapter)
    {
        return d_2.j(parent, getCallback(adapter));
    }
}
