/*
 * Binds LayerParam items to g_2 holders for a RecyclerView. Creation passes only the parent to
 * g_2.j, with no adapter callback, and binding hands the item to holder.i.
 */
package app.ui.binders;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import binding.ItemBinder;

import items.LayerParam;

import me.ele.uetool.a_2.a_3.g_2;

public class TertiaryItemBinder extends ItemBinder<LayerParam, g_2>
{
    @Override
    public void onBindViewHolder(g_2 holder, LayerParam item)
    {
        holder.i(item);
    }

    @Override
    public g_2 onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, RecyclerView.Adapter adapter)
    {
       return g_2.j(parent);
    }
}
