/*
 * Binds BeautyRepository items to f_2 holders for a RecyclerView. Creation passes the parent and
 * the adapter's callback from getCallback to f_2.j, and binding hands the item to holder.i.
 */
package app.ui.binders;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import binding.ItemBinder;

import beauty.BeautyRepository;

import me.ele.uetool.a_2.a_3.f_2;

public class GenericAdapterItemBinder extends ItemBinder<BeautyRepository, f_2>
{

    @Override
    public void onBindViewHolder(f_2 holder, BeautyRepository item)
    {
        holder.i(item);
    }

    @Override
    public f_2 onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, RecyclerView.Adapter adapter)
    {
        return f_2.j(parent, getCallback(adapter));
    }
}
