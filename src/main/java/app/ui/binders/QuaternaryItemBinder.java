/*
 * Binds QuaternaryItem items to h_2 holders for a RecyclerView. Creation passes only the parent to
 * h_2.j, with no adapter callback, and binding hands the item to holder.i.
 */
package app.ui.binders;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import binding.ItemBinder;

import items.QuaternaryItem;

import me.ele.uetool.a_2.a_3.h_2;

public class QuaternaryItemBinder extends ItemBinder<QuaternaryItem, h_2>
{
    @Override
    public void onBindViewHolder(h_2 holder, QuaternaryItem item)
    {
        holder.i(item);
    }

    @Override
    public h_2 onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, RecyclerView.Adapter adapter)
    {
       return h_2.j(parent);
    }
}
