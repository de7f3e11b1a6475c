/*
 * Pairs a featured-home view type with the data items shown for it.
 */
package app.market4

import com.soldaza.phone.ui.market.featured.MarketFeaturedDataItem

class MarketFeatureHomeViewInfo constructor(@JvmField var viewType: Int, @JvmField var dataItems: List<MarketFeaturedDataItem>){
    fun getDataItems(): List<MarketFeaturedDataItem>{
        return dataItems
    }

    fun getViewType(): Int{
        return viewType
    }

    /**
     * Equality and hash use viewType only, so two instances with the same type but different items
     * are equal.
     */
    override fun equals(other: Any?): Boolean {
        if(this === other) return true
        if(other == null || javaClass != other.javaClass) return false
        val that = other as MarketFeatureHomeViewInfo
        return viewType == that.viewType
    }

    override fun hashCode(): Int {
        return viewType
    }
}
