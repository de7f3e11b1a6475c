/*
 * Binds MarketBeanProvider items to e_2 holders for a RecyclerView. Creation passes only the
 * parent to e_2.k, with no adapter callback, and binding hands the item to holder.j.
 */
package app.ui.binders;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import binding.ItemBinder;

import com.soldaza.phone.business.resourcedata.MarketBeanProvider;

import me.ele.uetool.a_2.a_3.e_2;

public class GenericItemBinder extends ItemBinder<MarketBeanProvider, e_2<MarketBeanProvider>>
{
    @Override
    public void onBindViewHolder(e_2<MarketBeanProvider> holder, MarketBeanProvider item)
    {
        holder.j(item);
    }

    @Override
    public e_2<MarketBeanProvider> onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, RecyclerView.Adapter adapter)
    {
       return e_2.k(parent);
    }
}
