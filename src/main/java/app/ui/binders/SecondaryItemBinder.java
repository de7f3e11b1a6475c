/*
 * Binds ChromaKeyGuide items to c_2 holders for a RecyclerView. Creation passes only the parent to
 * c_2.j, with no adapter callback, and binding hands the item to holder.i.
 */
package app.ui.binders;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import binding.ItemBinder;

import items.ChromaKeyGuide;

import me.ele.uetool.a_2.a_3.c_2;

public class SecondaryItemBinder extends ItemBinder<ChromaKeyGuide, c_2>
{
    @Override
    public void onBindViewHolder(c_2 holder, ChromaKeyGuide item)
    {
        holder.i(item);
    }

    @Override
    public c_2 onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, RecyclerView.Adapter adapter)
    {
       return c_2.j(parent);
    }
}
