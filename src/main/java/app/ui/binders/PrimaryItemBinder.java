/*
 * Binds PrimaryItem items to a_4 holders for a RecyclerView. Creation passes only the parent to
 * a_4.m, with no adapter callback, and binding hands the item to holder.j.
 */
package app.ui.binders;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import binding.ItemBinder;

import items.PrimaryItem;

import me.ele.uetool.a_2.a_3.a_4;

public class PrimaryItemBinder extends ItemBinder<PrimaryItem, a_4>
{
    @Override
    public void onBindViewHolder(a_4 holder, PrimaryItem item)
    {
        holder.j(item);
    }

    @Override
    public a_4 onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, RecyclerView.Adapter adapter)
    {
       return a_4.m(parent);
    }
}
